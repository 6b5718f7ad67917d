/*
 * Stand-in for IAIK-JCE iaik.x509.X509ExtensionInitException (IAIK-JCE is served by no registry).
 */
package iaik.x509;

/** A certificate extension could not be read. */
public class X509ExtensionInitException extends Exception {

	public X509ExtensionInitException(String message) {
		super(message);
	}
}
