/*
 * Stand-in for IAIK-JCE iaik.asn1.OCTET_STRING (IAIK-JCE is served by no registry).
 */
package iaik.asn1;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DEROctetString;

/** ASN.1 OCTET STRING; its value is a byte[]. */
public class OCTET_STRING extends ASN1Object {

	private final byte[] value;

	public OCTET_STRING(byte[] value) {
		this.value = value.clone();
	}

	public Object getValue() {
		return value.clone();
	}

	public ASN1Primitive toPrimitive() {
		return new DEROctetString(value);
	}
}
