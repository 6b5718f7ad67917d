/*
 * Stand-in for IAIK-JCE iaik.x509.X509Certificate (IAIK-JCE is served by no registry): only the members
 * the project calls. The certificate is read by the JDK's CertificateFactory and every java.security.cert
 * method is handed on to it; the subject and issuer are iaik.asn1.structures.Name objects, which print
 * with the short names the project's DN parsers look for.
 */
package iaik.x509;

import iaik.asn1.ASN1Object;
import iaik.asn1.DerCoder;
import iaik.asn1.ObjectID;
import iaik.asn1.structures.Name;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.util.Date;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.util.io.Streams;

/** An X.509 certificate. */
public class X509Certificate extends java.security.cert.X509Certificate {

	private static final long serialVersionUID = 1L;

	private final java.security.cert.X509Certificate cert;
	private final Name subject;
	private final Name issuer;

	public X509Certificate(byte[] der) throws CertificateException {
		this.cert = (java.security.cert.X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(der));
		this.subject = new Name(cert.getSubjectX500Principal().getEncoded());
		this.issuer = new Name(cert.getIssuerX500Principal().getEncoded());
	}

	public X509Certificate(InputStream in) throws CertificateException, IOException {
		this(Streams.readAll(in));
	}

	/**
	 * The extension with this OID, or null when the certificate has none. Its toASN1Object() is the
	 * decoded extension value.
	 */
	public V3Extension getExtension(ObjectID oid) throws X509ExtensionInitException {
		byte[] extnValue = cert.getExtensionValue(oid.getID());
		if (extnValue == null) {
			return null;
		}
		// Every extension found comes back as this file's generic Extension carrying only the OID
		// and the decoded value, whereas IAIK builds the extension class registered for that OID.
		V3Extension extension = new Extension(oid);
		try {
			extension.init(DerCoder.decode((byte[]) DerCoder.decode(extnValue).getValue()));
		} catch (Exception e) {
			throw new X509ExtensionInitException("extension " + oid.getID() + " cannot be read: " + e);
		}
		return extension;
	}

	/** An extension known only by its OID and its value. */
	private static final class Extension extends V3Extension {
		private final ObjectID oid;
		private ASN1Object value;

		Extension(ObjectID oid) {
			this.oid = oid;
		}

		public ObjectID getObjectID() {
			return oid;
		}

		public void init(ASN1Object value) {
			this.value = value;
		}

		public ASN1Object toASN1Object() {
			return value;
		}
	}

	/** The JDK's description of the certificate. */
	public String toString(boolean detailed) {
		// The detailed flag is ignored here, so toString(true) and toString(false) both give the
		// JDK's text, whereas IAIK's class gives a fuller listing when detailed is true.
		return cert.toString();
	}

	public Principal getSubjectDN() {
		return subject;
	}

	public Principal getIssuerDN() {
		return issuer;
	}

	public void checkValidity() throws CertificateExpiredException, CertificateNotYetValidException {
		cert.checkValidity();
	}

	public void checkValidity(Date date) throws CertificateExpiredException, CertificateNotYetValidException {
		cert.checkValidity(date);
	}

	public int getVersion() {
		return cert.getVersion();
	}

	public BigInteger getSerialNumber() {
		return cert.getSerialNumber();
	}

	public Date getNotBefore() {
		return cert.getNotBefore();
	}

	public Date getNotAfter() {
		return cert.getNotAfter();
	}

	public byte[] getTBSCertificate() throws CertificateEncodingException {
		return cert.getTBSCertificate();
	}

	public byte[] getSignature() {
		return cert.getSignature();
	}

	public String getSigAlgName() {
		return cert.getSigAlgName();
	}

	public String getSigAlgOID() {
		return cert.getSigAlgOID();
	}

	public byte[] getSigAlgParams() {
		return cert.getSigAlgParams();
	}

	public boolean[] getIssuerUniqueID() {
		return cert.getIssuerUniqueID();
	}

	public boolean[] getSubjectUniqueID() {
		return cert.getSubjectUniqueID();
	}

	public boolean[] getKeyUsage() {
		return cert.getKeyUsage();
	}

	public X500Principal getSubjectX500Principal() {
		return cert.getSubjectX500Principal();
	}

	public X500Principal getIssuerX500Principal() {
		return cert.getIssuerX500Principal();
	}

	public int getBasicConstraints() {
		return cert.getBasicConstraints();
	}

	public byte[] getEncoded() throws CertificateEncodingException {
		return cert.getEncoded();
	}

	public void verify(PublicKey key) throws CertificateException, NoSuchAlgorithmException, InvalidKeyException,
			NoSuchProviderException, SignatureException {
		cert.verify(key);
	}

	public void verify(PublicKey key, String sigProvider) throws CertificateException, NoSuchAlgorithmException,
			InvalidKeyException, NoSuchProviderException, SignatureException {
		cert.verify(key, sigProvider);
	}

	public PublicKey getPublicKey() {
		return cert.getPublicKey();
	}

	public boolean hasUnsupportedCriticalExtension() {
		return cert.hasUnsupportedCriticalExtension();
	}

	public Set<String> getCriticalExtensionOIDs() {
		return cert.getCriticalExtensionOIDs();
	}

	public Set<String> getNonCriticalExtensionOIDs() {
		return cert.getNonCriticalExtensionOIDs();
	}

	public byte[] getExtensionValue(String oid) {
		return cert.getExtensionValue(oid);
	}

	public String toString() {
		return cert.toString();
	}
}
