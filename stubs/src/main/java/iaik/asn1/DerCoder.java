/*
 * Stand-in for IAIK-JCE iaik.asn1.DerCoder (IAIK-JCE is served by no registry): DER through BouncyCastle.
 */
package iaik.asn1;

import org.bouncycastle.asn1.ASN1Primitive;

/** DER encoding and decoding. */
public final class DerCoder {

	private DerCoder() {
	}

	public static byte[] encode(ASN1Object object) {
		return object.toByteArray();
	}

	public static ASN1Object decode(byte[] der) throws CodingException {
		try {
			return ASN1Object.fromPrimitive(ASN1Primitive.fromByteArray(der));
		} catch (Exception e) {
			throw new CodingException("not valid DER: " + e);
		}
	}
}
