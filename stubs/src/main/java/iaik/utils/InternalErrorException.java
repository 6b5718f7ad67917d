/*
 * Stand-in for IAIK-JCE iaik.utils.InternalErrorException (IAIK-JCE is served by no registry).
 */
package iaik.utils;

/** Something that should not fail failed. */
public class InternalErrorException extends RuntimeException {

	public InternalErrorException(String message, Throwable cause) {
		super(message, cause);
	}

	public InternalErrorException(Throwable cause) {
		super(cause);
	}
}
