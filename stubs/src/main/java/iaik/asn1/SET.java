/*
 * Stand-in for IAIK-JCE iaik.asn1.SET (IAIK-JCE is served by no registry).
 */
package iaik.asn1;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERSet;

/** ASN.1 SET; its DER encoding sorts the components. */
public class SET extends ConstructedASN1Object {

	public ASN1Primitive toPrimitive() {
		return new DERSet(vector());
	}
}
