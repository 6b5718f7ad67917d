/*
 * Stand-in for IAIK-JCE iaik.asn1.BIT_STRING (IAIK-JCE is served by no registry).
 */
package iaik.asn1;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERBitString;

/** ASN.1 BIT STRING of whole bytes; its value is a byte[]. */
public class BIT_STRING extends ASN1Object {

	private final byte[] value;

	public BIT_STRING(byte[] value) {
		this.value = value.clone();
	}

	public Object getValue() {
		return value.clone();
	}

	public ASN1Primitive toPrimitive() {
		return new DERBitString(value);
	}
}
