/*
 * Part of the stand-in for IAIK's S/MIME library (served by no registry): what the S/MIME classes and
 * their content handlers share. The work is done by BouncyCastle.
 */
package iaik.security.smime;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Provider;
import java.security.Security;

import javax.activation.ActivationDataFlavor;
import javax.activation.DataSource;
import javax.mail.MessagingException;
import javax.mail.internet.MimeMultipart;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.mail.smime.SMIMEStreamingProcessor;

final class SMimeUtil {

	private SMimeUtil() {
	}

	static Provider proveedor() {
		Provider p = Security.getProvider(BouncyCastleProvider.PROVIDER_NAME);
		if (p == null) {
			p = new BouncyCastleProvider();
			Security.addProvider(p);
		}
		return p;
	}

	static byte[] leer(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) != -1;) {
			out.write(b, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	static byte[] leer(DataSource ds) throws IOException {
		return leer(ds.getInputStream());
	}

	static ActivationDataFlavor sabor(Class<?> clase, String tipo) {
		return new ActivationDataFlavor(clase, tipo, clase.getSimpleName());
	}

	/** Writes a content object of these handlers: S/MIME contents, bcmail's streamed parts, raw bytes. */
	static void escribir(Object obj, OutputStream os) throws IOException {
		try {
			if (obj instanceof MimeMultipart) {
				((MimeMultipart) obj).writeTo(os);
			} else if (obj instanceof EncryptedContent) {
				((EncryptedContent) obj).writeTo(os);
			} else if (obj instanceof SMIMEStreamingProcessor) {
				((SMIMEStreamingProcessor) obj).write(os);
			} else if (obj instanceof byte[]) {
				os.write((byte[]) obj);
			} else if (obj instanceof InputStream) {
				os.write(leer((InputStream) obj));
			} else {
				throw new IOException("unknown S/MIME content: " + (obj == null ? null : obj.getClass().getName()));
			}
		} catch (MessagingException e) {
			throw new IOException(e.toString(), e);
		}
	}
}
