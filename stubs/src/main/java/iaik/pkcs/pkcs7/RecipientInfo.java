/*
 * Stand-in for IAIK-JCE iaik.pkcs.pkcs7.RecipientInfo (IAIK-JCE is served by no registry): only the
 * members the project calls.
 */
package iaik.pkcs.pkcs7;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.structures.AlgorithmID;

import org.bouncycastle.asn1.cms.KeyTransRecipientInfo;

/** One recipient of an EnvelopedData (key transport): who, and the key encryption algorithm. */
public class RecipientInfo {

	private final IssuerAndSerialNumber issuerAndSerialNumber;
	private final AlgorithmID keyEncryptionAlgorithm;

	/** Decodes a KeyTransRecipientInfo SEQUENCE. */
	public RecipientInfo(ASN1Object recipientInfo) throws CodingException {
		try {
			KeyTransRecipientInfo ktri = KeyTransRecipientInfo.getInstance(recipientInfo.toPrimitive());
			org.bouncycastle.asn1.cms.IssuerAndSerialNumber isn = org.bouncycastle.asn1.cms.IssuerAndSerialNumber
					.getInstance(ktri.getRecipientIdentifier().getId());
			this.issuerAndSerialNumber = new IssuerAndSerialNumber(isn.getName(), isn.getSerialNumber().getValue());
			this.keyEncryptionAlgorithm = new AlgorithmID(ASN1Object.fromPrimitive(ktri.getKeyEncryptionAlgorithm()));
		} catch (IllegalArgumentException e) {
			throw new CodingException("not a KeyTransRecipientInfo with issuer and serial number: " + e.getMessage());
		}
	}

	public IssuerAndSerialNumber getIssuerAndSerialNumber() {
		return issuerAndSerialNumber;
	}

	public AlgorithmID getKeyEncryptionAlgorithm() {
		return keyEncryptionAlgorithm;
	}

	public String toString() {
		return "RecipientInfo: " + issuerAndSerialNumber + ", key encryption " + keyEncryptionAlgorithm;
	}
}
