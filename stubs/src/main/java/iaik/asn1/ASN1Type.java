/*
 * Stand-in for IAIK-JCE iaik.asn1.ASN1Type (IAIK-JCE is served by no registry): only what the project calls.
 */
package iaik.asn1;

/** Something that has an ASN.1 form. */
public interface ASN1Type {

	ASN1Object toASN1Object() throws CodingException;
}
