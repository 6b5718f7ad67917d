/*
 * Stand-in for IAIK's S/MIME library (iaik.security.smime.EncryptedContent; served by no registry): only
 * the members the project calls. Enveloping is done by BouncyCastle's bcmail (SMIMEEnvelopedGenerator),
 * opening by bcpkix (CMSEnvelopedData): application/pkcs7-mime enveloped data for key-transport (RSA)
 * recipients.
 */
package iaik.security.smime;

import iaik.asn1.ASN1Object;
import iaik.asn1.structures.AlgorithmID;
import iaik.pkcs.pkcs7.RecipientInfo;
import iaik.x509.X509Certificate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.List;

import javax.activation.DataHandler;
import javax.mail.MessagingException;
import javax.mail.Part;
import javax.mail.internet.MimeBodyPart;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.cms.EnvelopedData;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.mail.smime.SMIMEEnvelopedGenerator;
import org.bouncycastle.mail.smime.SMIMEStreamingProcessor;

public class EncryptedContent {

	/** The entity enveloped (sending), or the one opened (reading). */
	private MimeBodyPart contenido;
	private final List<X509Certificate> destinatarios = new ArrayList<X509Certificate>();
	private ASN1ObjectIdentifier algoritmo = CMSAlgorithm.DES_EDE3_CBC;
	private int longitudClave = 192;
	/** The DER EnvelopedData. */
	private byte[] cifrado;
	/** Read: the recipients, and their RecipientInfo structures in the same order. */
	private List<RecipientInformation> recipientes;
	private ASN1Set infos;

	public EncryptedContent(SignedContent sc) throws MessagingException {
		contenido = new SMimeBodyPart();
		contenido.setContent(sc);
	}

	/** Reads application/pkcs7-mime enveloped data. */
	EncryptedContent(byte[] der) throws MessagingException {
		cifrado = der;
		try {
			CMSEnvelopedData ed = new CMSEnvelopedData(der);
			recipientes = new ArrayList<RecipientInformation>(ed.getRecipientInfos().getRecipients());
			infos = EnvelopedData.getInstance(ed.toASN1Structure().getContent()).getRecipientInfos();
		} catch (CMSException e) {
			throw new SMimeException("enveloped data cannot be read: " + e);
		}
	}

	/** A recipient; the content-encryption key goes to it by RSA key transport. */
	public void addRecipient(X509Certificate cert, AlgorithmID keyEncryption) {
		destinatarios.add(cert);
	}

	public void setEncryptionAlgorithm(AlgorithmID algorithm, int keyLength) {
		algoritmo = new ASN1ObjectIdentifier(algorithm.getAlgorithm().getID());
		longitudClave = keyLength;
	}

	public String getContentType() {
		return "application/pkcs7-mime; smime-type=enveloped-data; name=\"smime.p7m\"";
	}

	/** The headers an enveloped S/MIME message carries besides its type. */
	public void setHeaders(Part part) throws MessagingException {
		part.setHeader("Content-Disposition", "attachment; filename=\"smime.p7m\"");
		part.setHeader("Content-Description", "S/MIME Encrypted Message");
	}

	public void writeTo(OutputStream os) throws IOException, MessagingException {
		if (cifrado == null) {
			try {
				SMIMEEnvelopedGenerator gen = new SMIMEEnvelopedGenerator();
				for (X509Certificate cert : destinatarios) {
					gen.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(cert).setProvider(SMimeUtil.proveedor()));
				}
				MimeBodyPart p = gen.generate(contenido, new JceCMSContentEncryptorBuilder(algoritmo, longitudClave)
						.setProvider(SMimeUtil.proveedor()).build());
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				((SMIMEStreamingProcessor) p.getDataHandler().getContent()).write(out);
				cifrado = out.toByteArray();
			} catch (Exception e) {
				throw new SMimeException("cannot encrypt: " + e);
			}
		}
		os.write(cifrado);
	}

	public RecipientInfo[] getRecipientInfos() {
		List<RecipientInfo> l = new ArrayList<RecipientInfo>();
		try {
			for (int i = 0; i < infos.size(); i++) {
				l.add(new RecipientInfo(ASN1Object.fromPrimitive(infos.getObjectAt(i))));
			}
		} catch (Exception e) {
			throw new IllegalStateException("RecipientInfo cannot be read: " + e, e);
		}
		return l.toArray(new RecipientInfo[0]);
	}

	/** The index of the recipient named by this certificate (issuer and serial number), or -1. */
	public int getRecipientInfoIndex(X509Certificate cert) {
		try {
			JcaX509CertificateHolder h = new JcaX509CertificateHolder(cert);
			for (int i = 0; i < recipientes.size(); i++) {
				if (recipientes.get(i).getRID().match(h)) {
					return i;
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("certificate cannot be read: " + e, e);
		}
		return -1;
	}

	/** Opens the content with the private key of the recipient at this index. */
	public void decryptSymmetricKey(PrivateKey key, int index) throws InvalidKeyException, SMimeException {
		if (index < 0 || index >= recipientes.size()) {
			throw new SMimeException("no recipient " + index);
		}
		try {
			byte[] b = recipientes.get(index).getContent(new JceKeyTransEnvelopedRecipient(key).setProvider(SMimeUtil.proveedor()));
			contenido = new MimeBodyPart(new ByteArrayInputStream(b));
		} catch (CMSException e) {
			throw new SMimeException("cannot decrypt: " + e);
		} catch (MessagingException e) {
			throw new SMimeException("decrypted content cannot be read: " + e);
		}
	}

	/** The decrypted content (a SignedContent when it was signed). */
	public Object getContent() throws IOException, MessagingException {
		return contenido.getContent();
	}

	public DataHandler getDataHandler() throws MessagingException {
		return contenido.getDataHandler();
	}
}
