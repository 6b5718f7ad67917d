/*
 * Stand-in for IAIK's S/MIME library (iaik.security.smime.encrypted_content; served by no registry): the
 * JavaBeans Activation content handler MailImpl names in its mailcap for application/(x-)pkcs7-mime.
 * Enveloped data is read as an EncryptedContent, signed data (implicit signing) as a SignedContent.
 */
package iaik.security.smime;

import java.awt.datatransfer.DataFlavor;
import java.io.IOException;
import java.io.OutputStream;

import javax.activation.DataContentHandler;
import javax.activation.DataSource;
import javax.mail.MessagingException;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;

public class encrypted_content implements DataContentHandler {

	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] { SMimeUtil.sabor(EncryptedContent.class, "application/pkcs7-mime") };
	}

	public Object getTransferData(DataFlavor df, DataSource ds) throws IOException {
		return getContent(ds);
	}

	public Object getContent(DataSource ds) throws IOException {
		byte[] der = SMimeUtil.leer(ds);
		try {
			ContentInfo ci = ContentInfo.getInstance(ASN1Primitive.fromByteArray(der));
			if (CMSObjectIdentifiers.envelopedData.equals(ci.getContentType())) {
				return new EncryptedContent(der);
			}
			return new SignedContent(der);
		} catch (MessagingException | IllegalArgumentException e) {
			throw new IOException("not an S/MIME message: " + e, e);
		}
	}

	public void writeTo(Object obj, String mimeType, OutputStream os) throws IOException {
		SMimeUtil.escribir(obj, os);
	}
}
