/*
 * Stand-in for IAIK's S/MIME library (iaik.security.smime.SignedContent; served by no registry): only the
 * members the project calls. Signing and verifying are done by BouncyCastle's bcmail (SMIMESignedGenerator,
 * SMIMESigned). Explicit signing gives a multipart/signed entity (this multipart: the content and an
 * application/pkcs7-signature part); implicit signing gives application/pkcs7-mime signed data.
 */
package iaik.security.smime;

import iaik.asn1.ASN1Object;
import iaik.pkcs.pkcs7.SignerInfo;
import iaik.security.rsa.RSAPrivateKey;
import iaik.x509.X509Certificate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.BodyPart;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.mail.smime.SMIMESigned;
import org.bouncycastle.mail.smime.SMIMESignedGenerator;
import org.bouncycastle.mail.smime.SMIMEStreamingProcessor;

/**
 * Wraps a MIME entity for S/MIME signing and reading, with BouncyCastle doing the CMS work. To
 * sign, the content setters and setCertificates must run before setSigner, which reads contenido
 * and certificados when called and adds the signer's own certificate if the list lacks it. In
 * explicit mode setSigner moves each part of the generated multipart into this one and copies its
 * content type, so writeTo writes them as a MimeMultipart. In implicit mode it keeps the encoded
 * SignedData in firmado, which writeTo writes as is. getSMimeType, getCertificates, verify and
 * getSignerInfos read datos, which only the two reading constructors set.
 */
public class SignedContent extends MimeMultipart {

	private static final String TIPO_IMPLICITO = "application/pkcs7-mime; smime-type=signed-data; name=\"smime.p7m\"";

	private final boolean implicit;
	/** The signed entity: the one being built, or the one read. */
	private final MimeBodyPart contenido;
	private X509Certificate[] certificados;
	/** Implicit signing: the DER SignedData. */
	private byte[] firmado;
	/** Read: the signed data. */
	private CMSSignedData datos;

	public SignedContent(boolean implicit) {
		this.implicit = implicit;
		this.contenido = new SMimeBodyPart();
		if (implicit) {
			contentType = TIPO_IMPLICITO;
		}
	}

	/** Reads a multipart/signed entity. */
	SignedContent(DataSource ds) throws MessagingException {
		super(ds);
		this.implicit = false;
		try {
			SMIMESigned s = new SMIMESigned(this);
			this.datos = s;
			this.contenido = s.getContent();
		} catch (org.bouncycastle.cms.CMSException e) {
			throw new SMimeException("multipart/signed cannot be read: " + e);
		}
	}

	/** Reads application/pkcs7-mime signed data. */
	SignedContent(byte[] der) throws MessagingException {
		this.implicit = true;
		this.contentType = TIPO_IMPLICITO;
		this.firmado = der;
		try {
			this.datos = new CMSSignedData(der);
			this.contenido = new MimeBodyPart(new ByteArrayInputStream((byte[]) datos.getSignedContent().getContent()));
		} catch (org.bouncycastle.cms.CMSException | RuntimeException e) {
			throw new SMimeException("signed data cannot be read: " + e);
		}
	}

	public void setText(String text) throws MessagingException {
		contenido.setText(text);
	}

	public void setContent(Multipart mp) throws MessagingException {
		contenido.setContent(mp);
	}

	public void setDataHandler(DataHandler dh) throws MessagingException {
		contenido.setDataHandler(dh);
	}

	public void setCertificates(X509Certificate[] certificates) {
		this.certificados = certificates;
	}

	/** Signs the content (SHA-256 with RSA) with the key of the certificate given. */
	public void setSigner(RSAPrivateKey key, X509Certificate cert) throws InvalidKeyException, SignatureException {
		try {
			SMIMESignedGenerator gen = new SMIMESignedGenerator();
			gen.addSignerInfoGenerator(new JcaSimpleSignerInfoGeneratorBuilder().setProvider(SMimeUtil.proveedor())
					.build("SHA256withRSA", key, cert));
			List<java.security.cert.X509Certificate> certs = new ArrayList<java.security.cert.X509Certificate>();
			if (certificados != null) {
				certs.addAll(Arrays.asList(certificados));
			}
			if (!certs.contains(cert)) {
				certs.add(cert);
			}
			gen.addCertificates(new JcaCertStore(certs));
			if (implicit) {
				MimeBodyPart p = gen.generateEncapsulated(contenido);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				((SMIMEStreamingProcessor) p.getDataHandler().getContent()).write(out);
				firmado = out.toByteArray();
			} else {
				MimeMultipart mm = gen.generate(contenido);
				contentType = mm.getContentType();
				while (mm.getCount() > 0) {
					BodyPart parte = mm.getBodyPart(0);
					mm.removeBodyPart(0);
					addBodyPart(parte);
				}
			}
		} catch (org.bouncycastle.operator.OperatorCreationException e) {
			throw new InvalidKeyException("cannot sign with this key: " + e.getMessage(), e);
		} catch (Exception e) {
			throw new SignatureException("cannot sign: " + e, e);
		}
	}

	/** "signed-data", or "certs-only" for a message that only carries certificates. */
	public String getSMimeType() {
		return datos.getSignerInfos().size() == 0 ? "certs-only" : "signed-data";
	}

	public Certificate[] getCertificates() {
		Collection<X509CertificateHolder> c = datos.getCertificates().getMatches(null);
		List<Certificate> certs = new ArrayList<Certificate>();
		try {
			for (X509CertificateHolder h : c) {
				certs.add(new X509Certificate(h.getEncoded()));
			}
		} catch (Exception e) {
			throw new IllegalStateException("certificate cannot be read: " + e, e);
		}
		return certs.toArray(new Certificate[0]);
	}

	/** Checks every signature against its certificate in the message; gives the first signer's certificate. */
	public X509Certificate verify() throws SignatureException {
		X509Certificate primero = null;
		try {
			for (SignerInformation si : datos.getSignerInfos().getSigners()) {
				@SuppressWarnings("unchecked")
				Collection<X509CertificateHolder> c = datos.getCertificates().getMatches(si.getSID());
				if (c.isEmpty()) {
					throw new SignatureException("no certificate of the signer in the message");
				}
				X509CertificateHolder h = c.iterator().next();
				if (!si.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(SMimeUtil.proveedor()).build(h))) {
					throw new SignatureException("signature does not verify");
				}
				if (primero == null) {
					primero = new X509Certificate(h.getEncoded());
				}
			}
		} catch (SignatureException e) {
			throw e;
		} catch (Exception e) {
			throw new SignatureException("signature does not verify: " + e, e);
		}
		if (primero == null) {
			throw new SignatureException("no signer");
		}
		return primero;
	}

	public SignerInfo[] getSignerInfos() {
		List<SignerInfo> l = new ArrayList<SignerInfo>();
		try {
			for (SignerInformation si : datos.getSignerInfos().getSigners()) {
				l.add(new SignerInfo(ASN1Object.fromPrimitive(si.toASN1Structure())));
			}
		} catch (Exception e) {
			throw new IllegalStateException("SignerInfo cannot be read: " + e, e);
		}
		return l.toArray(new SignerInfo[0]);
	}

	/** The signed content. */
	public DataHandler getDataHandler() throws MessagingException {
		return contenido.getDataHandler();
	}

	public void writeTo(OutputStream os) throws IOException, MessagingException {
		if (implicit) {
			os.write(firmado);
		} else {
			super.writeTo(os);
		}
	}
}
