/*
 * Stand-in for IAIK-JCE iaik.pkcs.pkcs12.CertificateBag (IAIK-JCE is served by no registry).
 */
package iaik.pkcs.pkcs12;

import iaik.x509.X509Certificate;

/** A certificate of a PKCS#12 file. */
public class CertificateBag {

	private final X509Certificate certificate;

	CertificateBag(X509Certificate certificate) {
		this.certificate = certificate;
	}

	public static X509Certificate[] getCertificates(CertificateBag[] bags) {
		X509Certificate[] certificates = new X509Certificate[bags.length];
		for (int i = 0; i < bags.length; i++) {
			certificates[i] = bags[i].certificate;
		}
		return certificates;
	}
}
