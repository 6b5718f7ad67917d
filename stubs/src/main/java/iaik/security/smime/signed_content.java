/*
 * Stand-in for IAIK's S/MIME library (iaik.security.smime.signed_content; served by no registry): the
 * JavaBeans Activation content handler MailImpl names in its mailcap for multipart/signed and
 * application/(x-)pkcs7-signature. A multipart/signed entity is read as a SignedContent.
 */
package iaik.security.smime;

import java.awt.datatransfer.DataFlavor;
import java.io.IOException;
import java.io.OutputStream;

import javax.activation.DataContentHandler;
import javax.activation.DataSource;
import javax.mail.MessagingException;
import javax.mail.internet.ContentType;

public class signed_content implements DataContentHandler {

	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] { SMimeUtil.sabor(SignedContent.class, "multipart/signed") };
	}

	public Object getTransferData(DataFlavor df, DataSource ds) throws IOException {
		return getContent(ds);
	}

	public Object getContent(DataSource ds) throws IOException {
		try {
			if (new ContentType(ds.getContentType()).match("multipart/signed")) {
				return new SignedContent(ds);
			}
		} catch (MessagingException e) {
			throw new IOException(e.toString(), e);
		}
		// a detached signature (application/pkcs7-signature): its bytes
		return ds.getInputStream();
	}

	public void writeTo(Object obj, String mimeType, OutputStream os) throws IOException {
		SMimeUtil.escribir(obj, os);
	}
}
