/*
 * Runs the card side of a certificate renewal through one PKCS#11 read/write session that the
 * constructor opens and logs into with the user PIN, and that every method then shares.
 * generarPKCS10 creates a 2048-bit RSA key pair on the token, with both keys under one random
 * CKA_ID, and returns a PKCS#10 request signed on the card. importarCertificado stores the issued
 * certificate under the CKA_ID of the private key with the same modulus.
 * eliminarCertificadoAntiguo removes the certificate whose serial is numSerie.
 * eliminarClavesHuerfanas removes keys whose CKA_ID matches no certificate, so calling it between
 * key generation and import would destroy the new pair.
 */
package org.dalralio.aca2.apprenovaciononline.pkcs.pkcs11.info;

import iaik.pkcs.pkcs11.Mechanism;
import iaik.pkcs.pkcs11.Module;
import iaik.pkcs.pkcs11.Session;
import iaik.pkcs.pkcs11.Token;
import iaik.pkcs.pkcs11.TokenException;
import iaik.pkcs.pkcs11.objects.Key;
import iaik.pkcs.pkcs11.objects.KeyPair;
import iaik.pkcs.pkcs11.objects.PKCS11Object;
import iaik.pkcs.pkcs11.objects.RSAPrivateKey;
import iaik.pkcs.pkcs11.objects.RSAPublicKey;
import iaik.pkcs.pkcs11.objects.X509PublicKeyCertificate;
import iaik.pkcs.pkcs11.wrapper.PKCS11Constants;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.RSAKeyGenParameterSpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.ExtensionsGenerator;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.pkcs.PKCS10CertificationRequestBuilder;
import org.dalralio.aca2.apprenovaciononline.exceptions.ClavesDisasociadasException;
import org.dalralio.aca2.apprenovaciononline.genericClass.erroresPKCS11;
import org.dalralio.aca2.apprenovaciononline.genericClass.exceptions.AccesoTarjetaKOException;
import org.dalralio.aca2.apprenovaciononline.genericClass.exceptions.CertificadoAborrarNoExisteException;
import org.dalralio.aca2.apprenovaciononline.genericClass.exceptions.CertificadoYaExisteException;
import org.dalralio.aca2.apprenovaciononline.genericClass.exceptions.PinBloqueadoException;
import org.dalralio.aca2.apprenovaciononline.genericClass.exceptions.PinIncorrectException;
import org.dalralio.aca2.apprenovaciononline.genericClass.exceptions.TarjetaSinMemoriaException;
import org.dalralio.aca2.apprenovaciononline.genericClass.logger.TrazasSingleton;
import org.dalralio.aca2.apprenovaciononline.pkcs.pkcs11.TO.TarjetaTO;
import org.dalralio.aca2.apprenovaciononline.pkcs.pkcs11.info.util.ObjectIDACA;

/**
 * Renovacion del certificado en la tarjeta: sesion de lectura/escritura con el PIN del usuario, claves y PKCS#10
 * generados en la tarjeta, sustitucion del certificado antiguo por el renovado.
 */
public class RenovacionTarjeta {

	/**
	 * Class name passed as the source of every trace message.
	 */
	private static String nombreClase = RenovacionTarjeta.class.getName();

	private TrazasSingleton trazas = TrazasSingleton.getInstance();
	/**
	 * Opened and logged in by the constructor, then used by every other method, so all of them act
	 * on the first token of the card.
	 */
	private Session session;
	/** Numero de serie (hexadecimal) del certificado que se renueva. */
	private String numSerie;

	/**
	 * Leaves numSerie null, which key generation and import accept but eliminarCertificadoAntiguo
	 * does not, since it parses numSerie.
	 */
	public RenovacionTarjeta(String pin, TarjetaTO tarjeta) throws Exception {
		this(null, pin, tarjeta);
	}

	public RenovacionTarjeta(String numSerie, String pin, TarjetaTO tarjeta) throws Exception {
		this.numSerie = numSerie;
		Token token = (Token) tarjeta.getListaToken().get(0);
		session = token.openSession(Token.SessionType.SERIAL_SESSION, Token.SessionReadWriteBehavior.RW_SESSION, null,
				null);
		try {
			// The PIN is trimmed, so surrounding spaces never reach the token.
			session.login(Session.UserType.USER, pin.trim().toCharArray());
		} catch (TokenException e) {
			// An error saying the user is already logged in counts as success. Any other login
			// error closes the session and goes to the PKCS#11 error handler, which may throw its
			// own exception; otherwise the original exception is rethrown.
			if (e.toString().indexOf("CKR_USER_ALREADY_LOGGED_IN") < 0) {
				trazas.trazaError(nombreClase, "Error en el login: " + e);
				session.closeSession();
				erroresPKCS11.tratarErrorLogin(e.toString());
				throw e;
			}
		}
	}

	/**
	 * Borra las claves (privadas y publicas) cuyo CKA_ID no tiene certificado en la tarjeta.
	 */
	public void eliminarClavesHuerfanas(Module modulo, String idSlot) throws Exception {
		// CKA_ID values of all certificates are gathered first, so each key can be checked against
		// the full set.
		List<byte[]> idsCertificados = new ArrayList<byte[]>();
		for (PKCS11Object o : buscar(new X509PublicKeyCertificate())) {
			idsCertificados.add(((X509PublicKeyCertificate) o).getId().getByteArrayValue());
		}
		List<PKCS11Object> claves = buscar(new RSAPrivateKey());
		// Private and public keys are checked alike, so both halves of a pair that has no
		// certificate are removed.
		claves.addAll(buscar(new RSAPublicKey()));
		for (PKCS11Object o : claves) {
			byte[] id = ((Key) o).getId().getByteArrayValue();
			boolean conCertificado = false;
			for (byte[] idCertificado : idsCertificados) {
				// A key is kept when its CKA_ID has the same bytes as any certificate's CKA_ID.
				conCertificado = conCertificado || Arrays.equals(id, idCertificado);
			}
			if (!conCertificado) {
				trazas.trazaInfo(nombreClase, "Se elimina la clave huerfana " + o.getClass().getSimpleName() + " id "
						+ ((Key) o).getId());
				session.destroyObject(o);
			}
		}
	}

	/**
	 * Genera en la tarjeta un par de claves RSA de 2048 bits y una peticion PKCS#10, firmada en la tarjeta, con el
	 * subject dado ("K=V,...", entre comillas o no) y, si san no es vacio, el correo de san como nombre alternativo.
	 * 
	 * @return la peticion en base64 o un codigo de ResultadosRenovacion
	 */
	public String generarPKCS10(String subject, String san) {
		try {
			// Double quotes are stripped, so a quoted subject parses the same as an unquoted one.
			subject = subject.replace("\"", "");
			// This random 20-byte CKA_ID goes on both templates and is what ties the two generated
			// keys together.
			byte[] id = new byte[20];
			new SecureRandom().nextBytes(id);

			RSAPublicKey plantillaPublica = new RSAPublicKey();
			// Setting the token attribute to true makes the keys persistent, so they outlive the
			// session.
			plantillaPublica.getToken().setBooleanValue(Boolean.TRUE);
			plantillaPublica.getId().setByteArrayValue(id);
			plantillaPublica.getModulusBits().setLongValue(Long.valueOf(2048));
			// F4 is 65537, and toByteArray gives its big-endian bytes 01 00 01.
			plantillaPublica.getPublicExponent().setByteArrayValue(RSAKeyGenParameterSpec.F4.toByteArray());
			plantillaPublica.getVerify().setBooleanValue(Boolean.TRUE);
			plantillaPublica.getEncrypt().setBooleanValue(Boolean.TRUE);
			RSAPrivateKey plantillaPrivada = new RSAPrivateKey();
			plantillaPrivada.getToken().setBooleanValue(Boolean.TRUE);
			// The private key is private and sensitive: using it needs a login, and the token will
			// not reveal its value.
			plantillaPrivada.getPrivate().setBooleanValue(Boolean.TRUE);
			plantillaPrivada.getSensitive().setBooleanValue(Boolean.TRUE);
			plantillaPrivada.getId().setByteArrayValue(id);
			plantillaPrivada.getSign().setBooleanValue(Boolean.TRUE);
			plantillaPrivada.getDecrypt().setBooleanValue(Boolean.TRUE);
			KeyPair claves = session.generateKeyPair(Mechanism.get(PKCS11Constants.CKM_RSA_PKCS_KEY_PAIR_GEN),
					plantillaPublica, plantillaPrivada);
			RSAPublicKey publica = (RSAPublicKey) claves.getPublicKey();
			final RSAPrivateKey privada = (RSAPrivateKey) claves.getPrivateKey();

			// The public key is rebuilt in software. BigInteger(1, ...) reads the token bytes as
			// unsigned, so a leading byte 0x80 yields a positive modulus, not a negative one.
			SubjectPublicKeyInfo clavePublica = new SubjectPublicKeyInfo(new AlgorithmIdentifier(
					PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE), new org.bouncycastle.asn1.pkcs.RSAPublicKey(
					new BigInteger(1, publica.getModulus().getByteArrayValue()), new BigInteger(1, publica
							.getPublicExponent().getByteArrayValue())));
			X500Name nombre = X500Name.getInstance(ObjectIDACA.obtenerSubjectName(subject).getEncoded());
			PKCS10CertificationRequestBuilder peticion = new PKCS10CertificationRequestBuilder(nombre, clavePublica);
			// A null, empty or blank san adds no extension request.
			if (san != null && !san.trim().equals("")) {
				String correo = "";
				for (String rdn : subject.split(",")) {
					correo = rdn.trim().startsWith("E=") ? rdn.trim().substring(2) : correo;
				}
				ExtensionsGenerator extensiones = new ExtensionsGenerator();
				extensiones.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName(
						GeneralName.rfc822Name, san.replace("[EMAIL]", correo).trim())));
				peticion.addAttribute(PKCSObjectIdentifiers.pkcs_9_at_extensionRequest, extensiones.generate());
			}
			// The builder writes the DER of the request info here before it calls getSignature,
			// which hashes exactly those bytes.
			final ByteArrayOutputStream datos = new ByteArrayOutputStream();
			// SHA256withRSA: la tarjeta firma (CKM_RSA_PKCS) el DigestInfo SHA-256 de los datos
			byte[] pkcs10 = peticion.build(new ContentSigner() {
				public AlgorithmIdentifier getAlgorithmIdentifier() {
					return new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE);
				}

				public OutputStream getOutputStream() {
					return datos;
				}

				// The SHA-256 digest is computed in software and wrapped in a DigestInfo.
				// CKM_RSA_PKCS then applies PKCS#1 v1.5 padding on the card, which gives a
				// standard SHA256withRSA signature.
				public byte[] getSignature() {
					try {
						byte[] resumen = MessageDigest.getInstance("SHA-256").digest(datos.toByteArray());
						session.signInit(Mechanism.get(PKCS11Constants.CKM_RSA_PKCS), privada);
						return session.sign(new DigestInfo(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256,
								DERNull.INSTANCE), resumen).getEncoded());
					} catch (Exception e) {
						// Wrapping the error means a token failure during signing reaches the
						// generic catch and returns GEN_PKCS10_KO, not a token code.
						throw new IllegalStateException(e);
					}
				}
			}).getEncoded();
			trazas.trazaInfo(nombreClase, "PKCS#10 generado para " + nombre);
			// Callers must tell this base64 text apart from the ResultadosRenovacion codes
			// returned on failure.
			return org.bouncycastle.util.encoders.Base64.toBase64String(pkcs10);
		} catch (TokenException e) {
			trazas.trazaError(nombreClase, "Error de la tarjeta al generar el PKCS#10: " + e);
			try {
				// Either handler may throw a typed exception that selects the result code; login
				// errors are checked before card access errors.
				erroresPKCS11.tratarErrorLogin(e.toString());
				erroresPKCS11.tratarErrorAccesoTarjeta(e.toString());
			} catch (PinBloqueadoException e1) {
				return ResultadosRenovacion.PIN_TARJETA_BLOQUEADA;
			} catch (PinIncorrectException e1) {
				return ResultadosRenovacion.PIN_TARJETA_INCORRECTA;
			} catch (TarjetaSinMemoriaException e1) {
				return ResultadosRenovacion.TARJETA_LLENA;
			} catch (AccesoTarjetaKOException e1) {
				return ResultadosRenovacion.TOKEN_KO;
			}
			// When neither handler throws, the token error still maps to TOKEN_KO.
			return ResultadosRenovacion.TOKEN_KO;
		} catch (Exception e) {
			trazas.trazaError(nombreClase, "Error al generar el PKCS#10: " + e);
			return ResultadosRenovacion.GEN_PKCS10_KO;
		}
	}

	/** Lanza una excepcion si el certificado (base64 DER) no se puede leer o no esta en su periodo de validez. */
	public void comprobarSiEsValido(String certificadoB64) throws Exception {
		// checkValidity throws when the current time lies outside notBefore and notAfter.
		certificado(certificadoB64).checkValidity();
	}

	/** Borra de la tarjeta el certificado que se renueva (las claves quedan). */
	public void eliminarCertificadoAntiguo() throws Exception {
		boolean borrado = false;
		// Every match is destroyed, and certificate objects without CKA_VALUE are skipped.
		for (PKCS11Object o : buscar(new X509PublicKeyCertificate())) {
			byte[] valor = ((X509PublicKeyCertificate) o).getValue().getByteArrayValue();
			// numSerie is read as hexadecimal after trimming, so 0A1B matches serial 2587.
			if (valor != null && certificado(valor).getSerialNumber().equals(new BigInteger(numSerie.trim(), 16))) {
				trazas.trazaInfo(nombreClase, "Se elimina el certificado " + numSerie);
				session.destroyObject(o);
				borrado = true;
			}
		}
		if (!borrado) {
			throw new CertificadoAborrarNoExisteException();
		}
	}

	/**
	 * Guarda el certificado (base64 DER) en la tarjeta. Uno que no es raiz toma el CKA_ID de la clave privada con su
	 * modulo.
	 */
	public void importarCertificado(String certificadoB64, boolean esRaiz) throws Exception {
		X509Certificate cert = certificado(certificadoB64);
		for (PKCS11Object o : buscar(new X509PublicKeyCertificate())) {
			// A certificate whose DER bytes are already stored is rejected before anything is
			// created.
			if (Arrays.equals(cert.getEncoded(), ((X509PublicKeyCertificate) o).getValue().getByteArrayValue())) {
				throw new CertificadoYaExisteException();
			}
		}
		X509PublicKeyCertificate nuevo = new X509PublicKeyCertificate();
		if (!esRaiz) {
			BigInteger modulo = ((java.security.interfaces.RSAPublicKey) cert.getPublicKey()).getModulus();
			for (PKCS11Object o : buscar(new RSAPrivateKey())) {
				RSAPrivateKey clave = (RSAPrivateKey) o;
				// If several private keys share the modulus, the CKA_ID of the last one found is
				// used.
				if (modulo.equals(new BigInteger(1, clave.getModulus().getByteArrayValue()))) {
					nuevo.getId().setByteArrayValue(clave.getId().getByteArrayValue());
				}
			}
			// A non-root certificate without a matching private key is refused rather than stored
			// without a CKA_ID.
			if (nuevo.getId().getByteArrayValue() == null) {
				throw new ClavesDisasociadasException();
			}
		}
		nuevo.getToken().setBooleanValue(Boolean.TRUE);
		// Marked not private, so the certificate can be read without a login.
		nuevo.getPrivate().setBooleanValue(Boolean.FALSE);
		nuevo.getSubject().setByteArrayValue(cert.getSubjectX500Principal().getEncoded());
		nuevo.getIssuer().setByteArrayValue(cert.getIssuerX500Principal().getEncoded());
		// CKA_SERIAL_NUMBER holds the DER INTEGER encoding, not the raw serial bytes.
		nuevo.getSerialNumber().setByteArrayValue(new ASN1Integer(cert.getSerialNumber()).getEncoded());
		nuevo.getValue().setByteArrayValue(cert.getEncoded());
		session.createObject(nuevo);
		trazas.trazaInfo(nombreClase, "Certificado importado: " + cert.getSubjectX500Principal());
	}

	/**
	 * Gathers matches in batches of 10 until an empty batch comes back. findObjectsFinal must end
	 * the search, because PKCS#11 allows only one active search per session.
	 */
	private List<PKCS11Object> buscar(PKCS11Object plantilla) throws TokenException {
		List<PKCS11Object> objetos = new ArrayList<PKCS11Object>();
		session.findObjectsInit(plantilla);
		for (PKCS11Object[] o = session.findObjects(10); o.length > 0; o = session.findObjects(10)) {
			objetos.addAll(Arrays.asList(o));
		}
		session.findObjectsFinal();
		return objetos;
	}

	private static X509Certificate certificado(String certificadoB64) throws Exception {
		// The MIME decoder accepts base64 broken over several lines.
		return certificado(java.util.Base64.getMimeDecoder().decode(certificadoB64.trim()));
	}

	private static X509Certificate certificado(byte[] der) throws Exception {
		return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
				new ByteArrayInputStream(der));
	}
}
