/*
 * Stand-in for IAIK-JCE iaik.asn1.ASN1 (IAIK-JCE is served by no registry): an ASN.1 object with its
 * DER encoding.
 */
package iaik.asn1;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** An ASN.1 object together with its DER encoding. */
public class ASN1 {

	private final ASN1Object object;
	private final byte[] encoding;

	public ASN1(byte[] der) throws CodingException {
		this.object = DerCoder.decode(der);
		this.encoding = object.toByteArray();
	}

	public ASN1(ASN1Object object) throws CodingException {
		this.object = object;
		this.encoding = object.toByteArray();
	}

	public ASN1Object toASN1Object() {
		return object;
	}

	public byte[] toByteArray() {
		return encoding.clone();
	}

	/** SHA-1 hash of the encoding. */
	public byte[] fingerprint() {
		try {
			return MessageDigest.getInstance("SHA-1").digest(encoding);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
