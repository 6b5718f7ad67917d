/*
 * Stand-in for IAIK-JCE iaik.asn1.INTEGER (IAIK-JCE is served by no registry).
 */
package iaik.asn1;

import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Primitive;

/** ASN.1 INTEGER; its value is a BigInteger. */
public class INTEGER extends ASN1Object {

	private final BigInteger value;

	public INTEGER(BigInteger value) {
		this.value = value;
	}

	public INTEGER(int value) {
		this(BigInteger.valueOf(value));
	}

	public Object getValue() {
		return value;
	}

	public ASN1Primitive toPrimitive() {
		return new ASN1Integer(value);
	}
}
