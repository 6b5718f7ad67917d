/*
 * Stand-in for IAIK-JCE iaik.pkcs.pkcs12.PKCS12 (IAIK-JCE is served by no registry): only the members the
 * project calls. The structure is checked by BouncyCastle (Pfx), the contents read by the JDK's
 * KeyStore "PKCS12".
 */
package iaik.pkcs.pkcs12;

import iaik.pkcs.PKCSException;
import iaik.pkcs.PKCSParsingException;
import iaik.security.rsa.RSAPrivateKey;
import iaik.x509.X509Certificate;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.interfaces.RSAPrivateCrtKey;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bouncycastle.asn1.pkcs.Pfx;
import org.bouncycastle.util.io.Streams;

/** A PKCS#12 file (PFX) holding one private key and its certificates. */
public class PKCS12 {

	private final byte[] encoded;
	private KeyBag keyBag;
	private CertificateBag[] certificateBags;

	/** Reads the PFX; decrypt(password) opens it. */
	public PKCS12(InputStream in) throws PKCSParsingException, IOException {
		encoded = Streams.readAll(in);
		try {
			Pfx.getInstance(encoded);
		} catch (RuntimeException e) {
			throw new PKCSParsingException("not a PKCS#12 file: " + e, e);
		}
	}

	/**
	 * Opens the file with its password: the key bag holds the (first) private key, the certificate bags
	 * its chain, signer first, then the other certificates of the file.
	 */
	public void decrypt(char[] password) throws PKCSException {
		try {
			KeyStore store = KeyStore.getInstance("PKCS12");
			store.load(new ByteArrayInputStream(encoded), password);
			List<CertificateBag> bags = new ArrayList<CertificateBag>();
			List<String> others = new ArrayList<String>();
			for (String alias : Collections.list(store.aliases())) {
				Key key = store.isKeyEntry(alias) && keyBag == null ? store.getKey(alias, password) : null;
				if (key instanceof PrivateKey) {
					keyBag = new KeyBag(key instanceof RSAPrivateCrtKey ? new RSAPrivateKey((RSAPrivateCrtKey) key) : (PrivateKey) key);
					for (Certificate c : store.getCertificateChain(alias)) {
						bags.add(new CertificateBag(new X509Certificate(c.getEncoded())));
					}
				} else {
					others.add(alias);
				}
			}
			for (String alias : others) {
				if (store.getCertificate(alias) != null) {
					bags.add(new CertificateBag(new X509Certificate(store.getCertificate(alias).getEncoded())));
				}
			}
			certificateBags = bags.toArray(new CertificateBag[0]);
		} catch (Exception e) {
			throw new PKCSException("PKCS#12 file cannot be opened: " + e, e);
		}
	}

	public KeyBag getKeyBag() {
		return keyBag;
	}

	public CertificateBag[] getCertificateBags() {
		return certificateBags;
	}
}
