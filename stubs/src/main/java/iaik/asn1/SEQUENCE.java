/*
 * Stand-in for IAIK-JCE iaik.asn1.SEQUENCE (IAIK-JCE is served by no registry).
 */
package iaik.asn1;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERSequence;

/** ASN.1 SEQUENCE. */
public class SEQUENCE extends ConstructedASN1Object {

	public ASN1Primitive toPrimitive() {
		return new DERSequence(vector());
	}
}
