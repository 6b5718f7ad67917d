/*
 * Stand-in for IAIK-JCE iaik.asn1.CodingException (IAIK-JCE is served by no registry).
 */
package iaik.asn1;

/** ASN.1 encoding or decoding failed. */
public class CodingException extends Exception {

	public CodingException(String message) {
		super(message);
	}
}
