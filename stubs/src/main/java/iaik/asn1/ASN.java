/*
 * Stand-in for IAIK-JCE iaik.asn1.ASN (IAIK-JCE is served by no registry): only createSetOf.
 */
package iaik.asn1;

/** Helpers for building ASN.1 objects. */
public final class ASN {

	private ASN() {
	}

	/** A SET OF the given objects; the DER encoding is always sorted, as DER requires. */
	public static SET createSetOf(ASN1Type[] objects, boolean sort) throws CodingException {
		SET set = new SET();
		for (ASN1Type o : objects) {
			set.addComponent(o.toASN1Object());
		}
		return set;
	}
}
