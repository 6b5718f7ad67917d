/*
 * Stand-in for IAIK's S/MIME library (iaik.security.smime.SMimeMultipart; served by no registry): a MIME
 * multipart of an S/MIME message, built or read from a data source.
 */
package iaik.security.smime;

import javax.activation.DataSource;
import javax.mail.MessagingException;
import javax.mail.internet.MimeMultipart;

public class SMimeMultipart extends MimeMultipart {

	public SMimeMultipart() {
		super();
	}

	public SMimeMultipart(String subtype) {
		super(subtype);
	}

	public SMimeMultipart(DataSource ds) throws MessagingException {
		super(ds);
	}
}
