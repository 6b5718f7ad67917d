/*
 * Stand-in for IAIK-JCE iaik.pkcs.pkcs7.SignedData (IAIK-JCE is served by no registry): only the members
 * the project calls. Encoded by BouncyCastle (org.bouncycastle.asn1.cms.SignedData).
 */
package iaik.pkcs.pkcs7;

import iaik.asn1.ASN1Object;
import iaik.pkcs.PKCSException;
import iaik.x509.X509Certificate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Certificate;

/** PKCS#7 SignedData of some data, with the signers' certificates and signer infos. */
public class SignedData {

	/** The content goes inside the SignedData. */
	public static final int IMPLICIT = 1;
	/** The content is sent apart. */
	public static final int EXPLICIT = 2;

	private final byte[] content;
	private final int mode;
	private X509Certificate[] certificates = new X509Certificate[0];
	private final List<SignerInfo> signerInfos = new ArrayList<SignerInfo>();

	public SignedData(byte[] content, int mode) {
		this.content = content;
		this.mode = mode;
	}

	public void setCertificates(X509Certificate[] certificates) {
		this.certificates = certificates.clone();
	}

	public X509Certificate[] getCertificates() {
		return certificates.clone();
	}

	/** The certificate this issuer and serial number name. */
	public X509Certificate getCertificate(IssuerAndSerialNumber issuerAndSerialNumber) throws PKCSException {
		for (X509Certificate c : certificates) {
			if (new IssuerAndSerialNumber(c).equals(issuerAndSerialNumber)) {
				return c;
			}
		}
		throw new PKCSException("no certificate for " + issuerAndSerialNumber);
	}

	public void addSignerInfo(SignerInfo signerInfo) {
		signerInfos.add(signerInfo);
	}

	/** The SignedData SEQUENCE. */
	public ASN1Object toASN1Object() throws PKCSException {
		return ASN1Object.fromPrimitive(toBC());
	}

	/** DER of the whole PKCS#7 message: ContentInfo { signedData, this }. */
	public byte[] getEncoded() throws PKCSException {
		return new ContentInfo(this).toByteArray();
	}

	org.bouncycastle.asn1.cms.SignedData toBC() throws PKCSException {
		Set<AlgorithmIdentifier> digestAlgorithms = new LinkedHashSet<AlgorithmIdentifier>();
		ASN1EncodableVector signers = new ASN1EncodableVector();
		for (SignerInfo si : signerInfos) {
			signers.add(si.toBC(content));
			digestAlgorithms.add(si.getDigestAlgorithm().toAlgorithmIdentifier());
		}
		ASN1EncodableVector certs = new ASN1EncodableVector();
		try {
			for (X509Certificate c : certificates) {
				certs.add(Certificate.getInstance(c.getEncoded()));
			}
		} catch (java.security.cert.CertificateEncodingException e) {
			throw new PKCSException("certificate cannot be encoded: " + e, e);
		}
		org.bouncycastle.asn1.cms.ContentInfo encapsulated = new org.bouncycastle.asn1.cms.ContentInfo(
				CMSObjectIdentifiers.data, mode == IMPLICIT ? new DEROctetString(content) : null);
		// Certificates are written only when there are some, and the crls field is always left
		// out: this stub has no member for CRLs, while the IAIK class can also carry them.
		return new org.bouncycastle.asn1.cms.SignedData(new DERSet(digestAlgorithms.toArray(new AlgorithmIdentifier[0])), encapsulated,
				certs.size() > 0 ? new DERSet(certs) : null, null, new DERSet(signers));
	}

	static byte[] der(org.bouncycastle.asn1.ASN1Encodable o) {
		try {
			return o.toASN1Primitive().getEncoded(ASN1Encoding.DER);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
