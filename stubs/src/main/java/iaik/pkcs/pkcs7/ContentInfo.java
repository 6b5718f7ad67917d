/*
 * Stand-in for IAIK-JCE iaik.pkcs.pkcs7.ContentInfo (IAIK-JCE is served by no registry): only the members
 * the project calls.
 */
package iaik.pkcs.pkcs7;

import iaik.asn1.ASN1Object;
import iaik.asn1.ObjectID;
import iaik.pkcs.PKCSException;

import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;

/** ContentInfo ::= SEQUENCE { contentType OBJECT IDENTIFIER, content [0] EXPLICIT ANY }. */
public class ContentInfo {

	private final org.bouncycastle.asn1.cms.ContentInfo info;

	public ContentInfo(SignedData signedData) throws PKCSException {
		this.info = new org.bouncycastle.asn1.cms.ContentInfo(CMSObjectIdentifiers.signedData, signedData.toBC());
	}

	public ObjectID getContentType() {
		return new ObjectID(info.getContentType().getId());
	}

	public ASN1Object toASN1Object() {
		return ASN1Object.fromPrimitive(info);
	}

	public byte[] toByteArray() {
		return SignedData.der(info);
	}
}
