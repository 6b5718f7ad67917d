/*
 * Stand-in for IAIK-JCE iaik.pkcs.pkcs7.IssuerAndSerialNumber (IAIK-JCE is served by no registry).
 */
package iaik.pkcs.pkcs7;

import iaik.asn1.structures.Name;

import java.math.BigInteger;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.x500.X500Name;

/** IssuerAndSerialNumber ::= SEQUENCE { issuer Name, serialNumber INTEGER }: names a certificate. */
public class IssuerAndSerialNumber {

	private final X500Name issuer;
	private final BigInteger serialNumber;

	public IssuerAndSerialNumber(X509Certificate certificate) {
		this(X500Name.getInstance(certificate.getIssuerX500Principal().getEncoded()), certificate.getSerialNumber());
	}

	public IssuerAndSerialNumber(Name issuer, BigInteger serialNumber) {
		this(X500Name.getInstance(issuer.getEncoded()), serialNumber);
	}

	IssuerAndSerialNumber(X500Name issuer, BigInteger serialNumber) {
		this.issuer = issuer;
		this.serialNumber = serialNumber;
	}

	org.bouncycastle.asn1.cms.IssuerAndSerialNumber toBC() {
		return new org.bouncycastle.asn1.cms.IssuerAndSerialNumber(issuer, serialNumber);
	}

	public boolean equals(Object o) {
		return o instanceof IssuerAndSerialNumber && ((IssuerAndSerialNumber) o).issuer.equals(issuer)
				&& ((IssuerAndSerialNumber) o).serialNumber.equals(serialNumber);
	}

	public int hashCode() {
		return serialNumber.hashCode();
	}

	public String toString() {
		return "Issuer: " + issuer + ", serial number: " + serialNumber.toString(16);
	}
}
