/*
 * Stand-in for IAIK-JCE iaik.pkcs.pkcs12.KeyBag (IAIK-JCE is served by no registry).
 */
package iaik.pkcs.pkcs12;

import java.security.PrivateKey;

/** The private key of a PKCS#12 file. */
public class KeyBag {

	private final PrivateKey privateKey;

	KeyBag(PrivateKey privateKey) {
		this.privateKey = privateKey;
	}

	/** An RSA key is an iaik.security.rsa.RSAPrivateKey. */
	public PrivateKey getPrivateKey() {
		return privateKey;
	}
}
