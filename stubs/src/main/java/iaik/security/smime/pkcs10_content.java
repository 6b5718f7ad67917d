/*
 * Stand-in for IAIK's S/MIME library (iaik.security.smime.pkcs10_content; served by no registry): the
 * JavaBeans Activation content handler MailImpl names in its mailcap for application/(x-)pkcs10. The
 * entity is read as a BouncyCastle PKCS#10 certification request.
 */
package iaik.security.smime;

import java.awt.datatransfer.DataFlavor;
import java.io.IOException;
import java.io.OutputStream;

import javax.activation.DataContentHandler;
import javax.activation.DataSource;

import org.bouncycastle.pkcs.PKCS10CertificationRequest;

public class pkcs10_content implements DataContentHandler {

	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] { SMimeUtil.sabor(PKCS10CertificationRequest.class, "application/pkcs10") };
	}

	public Object getTransferData(DataFlavor df, DataSource ds) throws IOException {
		return getContent(ds);
	}

	public Object getContent(DataSource ds) throws IOException {
		return new PKCS10CertificationRequest(SMimeUtil.leer(ds));
	}

	public void writeTo(Object obj, String mimeType, OutputStream os) throws IOException {
		if (obj instanceof PKCS10CertificationRequest) {
			os.write(((PKCS10CertificationRequest) obj).getEncoded());
		} else {
			SMimeUtil.escribir(obj, os);
		}
	}
}
