/*
 * Stand-in for IAIK's S/MIME library (iaik.security.smime.SMimeException; served by no registry): an
 * S/MIME message that cannot be processed.
 */
package iaik.security.smime;

import javax.mail.MessagingException;

public class SMimeException extends MessagingException {

	public SMimeException(String message) {
		super(message);
	}
}
