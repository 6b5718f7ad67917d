/*
 * Stand-in for IAIK's S/MIME library (iaik.security.smime.SMimeBodyPart; served by no registry): a MIME
 * body part of an S/MIME message.
 */
package iaik.security.smime;

import javax.mail.internet.MimeBodyPart;

public class SMimeBodyPart extends MimeBodyPart {

	public SMimeBodyPart() {
		super();
	}
}
