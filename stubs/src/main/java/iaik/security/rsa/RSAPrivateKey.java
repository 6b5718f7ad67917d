/*
 * Stand-in for IAIK-JCE iaik.security.rsa.RSAPrivateKey (IAIK-JCE is served by no registry): an RSA
 * private key (with CRT values) taken from a JDK key; encoded as PKCS#8 by the JDK key.
 */
package iaik.security.rsa;

import java.math.BigInteger;
import java.security.interfaces.RSAPrivateCrtKey;

/** RSA private key in CRT form. */
public class RSAPrivateKey implements RSAPrivateCrtKey {

	private static final long serialVersionUID = 1L;

	private final RSAPrivateCrtKey key;

	public RSAPrivateKey(RSAPrivateCrtKey key) {
		this.key = key;
	}

	public BigInteger getModulus() {
		return key.getModulus();
	}

	public BigInteger getPrivateExponent() {
		return key.getPrivateExponent();
	}

	public BigInteger getPublicExponent() {
		return key.getPublicExponent();
	}

	public BigInteger getPrimeP() {
		return key.getPrimeP();
	}

	public BigInteger getPrimeQ() {
		return key.getPrimeQ();
	}

	public BigInteger getPrimeExponentP() {
		return key.getPrimeExponentP();
	}

	public BigInteger getPrimeExponentQ() {
		return key.getPrimeExponentQ();
	}

	public BigInteger getCrtCoefficient() {
		return key.getCrtCoefficient();
	}

	public String getAlgorithm() {
		return "RSA";
	}

	public String getFormat() {
		return key.getFormat();
	}

	public byte[] getEncoded() {
		return key.getEncoded();
	}
}
