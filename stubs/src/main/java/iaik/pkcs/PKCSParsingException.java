/*
 * Stand-in for IAIK-JCE iaik.pkcs.PKCSParsingException (IAIK-JCE is served by no registry).
 */
package iaik.pkcs;

/** A PKCS structure could not be parsed. */
public class PKCSParsingException extends PKCSException {

	public PKCSParsingException(String message, Throwable cause) {
		super(message, cause);
	}
}
