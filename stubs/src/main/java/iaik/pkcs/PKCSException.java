/*
 * Stand-in for IAIK-JCE iaik.pkcs.PKCSException (IAIK-JCE is served by no registry).
 */
package iaik.pkcs;

/** A PKCS#7 or PKCS#12 operation failed. Checked, and not an IOException. */
public class PKCSException extends Exception {

	public PKCSException(String message) {
		super(message);
	}

	public PKCSException(String message, Throwable cause) {
		super(message, cause);
	}
}
