/*
 * Builds and reads S/MIME mail through the IAIK provider. The constructor loads a signing key and
 * certificate chain from a PKCS#12 file named in configuration, and the Firma* methods use them to
 * make signed, or signed then encrypted, JavaMail messages. The sender is either given or taken
 * from the email attribute of the certificate subject. Reading runs DescifraMensaje, then
 * CompruebaFirmaMensaje, then obtenerInfoMensaje, and each step stores in the correoTO what the
 * next one reads. getInstance keeps one shared object, so its key material, sender and last built
 * message are shared by every caller.
 */
package com.zaldevik.core.mail.Firma;

import com.zaldevik.core.mail.Exception.CertificadoNotFoundExceptio;
import com.zaldevik.core.mail.Exception.ErrorSignMessageException;
import com.zaldevik.core.mail.Exception.FirmaIncorrectaException;
import com.zaldevik.core.mail.Exception.FirmaMailKOException;
import com.zaldevik.core.mail.Exception.MensajeKOException;
import com.zaldevik.core.mail.Exception.errorDescifraMensajeException;
import com.zaldevik.core.mail.objetos.correoTO;
import com.zaldevik.core.mail.objetos.cuerpoMensajeTO;
import com.zaldevik.core.security.certificate.exceptions.CertificadoNoValidoException;
import org.dalralio.aca2.apprenovaciononline.sis.firma.util.excepciones.DNSinEException;
import com.zaldevik.core.settings.ISettings;
import com.zaldevik.core.settings.SettingsSingleton;
import com.zaldevik.core.settings.exceptions.ConfigurationException;
import com.zaldevik.core.trace.ILog;
import com.zaldevik.core.trace.LogFactory;
import com.zaldevik.core.trace.UtilTrazas;

import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.Attribute;
import iaik.pkcs.PKCSException;
import iaik.pkcs.PKCSParsingException;
import iaik.pkcs.pkcs12.CertificateBag;
import iaik.pkcs.pkcs12.PKCS12;
import iaik.pkcs.pkcs7.EncryptedContentInfoStream;
import iaik.pkcs.pkcs7.EnvelopedDataStream;
import iaik.pkcs.pkcs7.RecipientInfo;
import iaik.security.provider.IAIK;
import iaik.security.rsa.RSAPrivateKey;
import iaik.security.smime.EncryptedContent;
import iaik.security.smime.SMimeBodyPart;
import iaik.security.smime.SMimeException;
import iaik.security.smime.SMimeMultipart;
import iaik.security.smime.SignedContent;
import iaik.utils.Util;
import iaik.x509.X509Certificate;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Date;
import java.util.StringTokenizer;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.commons.io.IOUtils;

/**
 * Holds one signing identity (key, leaf certificate, chain, sender) at a time; every signing
 * method reads these fields, so replacing them with establecerCertificado changes the identity for
 * all later messages from this object.
 */
public class FirmaMailIAIK {

	static final String DEFAULT_SUBJECT = "config.smtp.defsubject";
	/**
	 * Configuration keys read by the constructor: the password of the PKCS#12 file and the path of
	 * that file, in that order.
	 */
	static final String DEFAULT_STORE_FIRMA_PWD = "config.smtp.pwdstorefirma";
	static final String DEFAULT_STORE_FIRMA = "config.smtp.storefirma";

	private String keystore;
	private String storetype = "PKCS12";
	private String alias;
	private String storepass;
	private String from;

	/**
	 * Private key from the PKCS#12 key bag; it is cast to RSAPrivateKey when signing, so a key of
	 * another type makes every signing method throw ClassCastException.
	 */
	private PrivateKey privateKey;

	/**
	 * Last message built by FirmaMensaje, FirmaMensajeHTML or one of the FirmaYCifra wrappers;
	 * each call replaces it.
	 */
	private Message message;

	/**
	 * Signer certificate, always element 0 of certificates; it also feeds Obtener_e_dn when the
	 * sender is derived.
	 */
	private X509Certificate cert;
	/**
	 * Whole certificate list of the PKCS#12 file, attached to each signature so the receiver can
	 * build the chain.
	 */
	private X509Certificate[] certificates;

	private static ISettings is = SettingsSingleton.getInstance();
	private static ILog logger = LogFactory.getCoreLog(FirmaMailIAIK.class.getName());
	
	/**
	 * Single shared instance handed out by getInstance; it stays null until the first call.
	 */
	private static FirmaMailIAIK instance_firma_mail = null;

	/**
	 * Subject DN labels searched by Obtener_e_dn in the order EMAILADDRESS=, EMAIL=, E=; SEPARADOR
	 * marks where the address value ends.
	 */
	static final String EMAILADDRESS_TOKEN = "EMAILADDRESS=";
	static final String E_TOKEN = "E=";
	static final String EMAIL_TOKEN = "EMAIL=";
	static final String SEPARADOR = ",";

	/**
	 * Reads the password and the path from settings, opens and decrypts the PKCS#12 file, and
	 * fills privateKey, certificates and cert before the sender is chosen, because deriving the
	 * sender needs cert.
	 */
	public FirmaMailIAIK(String fromMsg) throws ConfigurationException, FileNotFoundException, IOException, PKCSException, DNSinEException{
	
		//Creo instancia de proveedor IAIK.
		IAIK.addAsProvider(true);
		//Establezco password del almacén
		setStorepass(is.getConfiguration().getProperty(DEFAULT_STORE_FIRMA_PWD));
		//Establezco ruta donde se encuentra el almacén
		setKeystore(is.getConfiguration().getProperty(DEFAULT_STORE_FIRMA));

		//Leemos los datos del almacén
		FileInputStream fis = new FileInputStream(keystore);
		// The PKCS#12 file is parsed from the stream and then decrypted with storepass; the key
		// bag and certificate bags are read only after decrypt succeeds.
		PKCS12 pkcs12 = new PKCS12(fis);
		pkcs12.decrypt(storepass.toCharArray());
		privateKey = pkcs12.getKeyBag().getPrivateKey();
		certificates = CertificateBag.getCertificates(pkcs12.getCertificateBags());
		// The first certificate bag is taken as the signer; a file with no certificate bags gives
		// an empty array and ArrayIndexOutOfBoundsException here.
		cert = certificates[0];
		// With no sender given, the address is cut from the certificate subject; a subject with
		// none of the three email labels raises DNSinEException and the object is not built.
		if(fromMsg==null){
				from = Obtener_e_dn(cert.getSubjectDN().toString());
		} else {
			this.from = fromMsg;
		}
		
	}
		
	/*
	 * Factoría para devolver una instancia del objeto de firma. 
	 */
	public static FirmaMailIAIK getInstance(String fromMsg) throws ConfigurationException, FileNotFoundException, IOException, PKCSException, DNSinEException{
		if(instance_firma_mail == null){
			instance_firma_mail = new FirmaMailIAIK(fromMsg);
		} else {
			if(fromMsg!=null){
				instance_firma_mail.setFrom(fromMsg);
			} else {
				// The sender is recomputed from the cached cert, so an address set earlier through
				// setFrom is dropped whenever null is passed.
				instance_firma_mail.setFrom(instance_firma_mail.Obtener_e_dn(instance_firma_mail.cert.getSubjectDN().toString()));
			}
		}
		return instance_firma_mail;
	}

	public String getAlias(){
		return alias;
	}

	public void setAlias(String alias){
		this.alias = alias;
	}

	public String getKeystore(){
		return keystore;
	}

	/**
	 * Only stores the path; the key is read again just in the constructor and in
	 * establecerCertificado, so changing this alone does not change the signing key.
	 */
	public void setKeystore(String keystore){
		this.keystore = keystore;
	}

	public Message getMessage(){
		return message;
	}

	public void setMessage(Message message){
		this.message = message;
	}

	public String getStorepass(){
		return storepass;
	}

	/**
	 * Same as the path: a new password here takes effect only when establecerCertificado or a new
	 * object reads the file again.
	 */
	public void setStorepass(String storepass){
		this.storepass = storepass;
	}

	public String getStoretype(){
		return storetype;
	}

	public void setStoretype(String storetype){
		this.storetype = storetype;
	}

	/**
	 *  Este método construye un mensaje firmado
	 *  @param txt es un String con el texto
	 * @return Un Message
	 * @throws ErrorSignMessageException 
	 * @throws MessagingException 
	 * @throws AddressException 
	 */
	public Message FirmaMensaje(String txt, Session sesion, String to, String cc, String subject) throws ErrorSignMessageException, AddressException, MessagingException{
		// Builds the signed message, stores it in the message field and turns the internal
		// FirmaMailKOException into ErrorSignMessageException; address and messaging errors pass
		// through unchanged.
		try{
			message = getMensajeFirmado(txt, sesion, to, cc, subject);
		} catch (FirmaMailKOException e){
			throw new ErrorSignMessageException();
		}
		return message;
	}

	public Message getMensajeFirmado(String txt, Session sesion, String to, String cc, String subject) throws FirmaMailKOException, AddressException, MessagingException{
		Message signedMessage = null;
		// The text is signed as a single body. The false flag picks the library signing mode used
		// for plain text, while getMensajeFirmadoHTML passes true for its multipart.
		SignedContent sc = new SignedContent(false);
		sc.setText(txt);
		sc.setCertificates(certificates);
		try{
			// Key and signer certificate must match; InvalidKeyException or SignatureException is
			// logged and rethrown as FirmaMailKOException, but a non-RSA key fails earlier with an
			// uncaught ClassCastException.
			sc.setSigner((RSAPrivateKey) privateKey, cert);
			// createMessage fills From, To, Cc and the sent date; the signed content then becomes
			// the whole body.
			signedMessage = createMessage(sesion, to, cc);
			// The content type is taken from the SignedContent so that the message headers match
			// the signing mode chosen above.
			signedMessage.setContent(sc, sc.getContentType());
			signedMessage.setSubject(subject);

		} catch (InvalidKeyException e){
			UtilTrazas.errorStackTrace(logger, e);
			throw new FirmaMailKOException();
		} catch (SignatureException e){
			UtilTrazas.errorStackTrace(logger, e);
			throw new FirmaMailKOException();
		}
		return signedMessage;
	}

	/**
	 * Loads a JCA KeyStore of the given type from a file; if the type or the file name is null no
	 * file is opened and null is returned.
	 */
	public KeyStore loadKeystore(String storeType, String keystoreFilename, String storepass) throws GeneralSecurityException, IOException{
		KeyStore keystore = null;
		if(storeType != null && keystoreFilename != null){
			keystore = KeyStore.getInstance(storeType);
			File keystoreFile = new File(keystoreFilename);
			FileInputStream in = new FileInputStream(keystoreFile);
			// A null password is passed to KeyStore.load as a null char array rather than causing
			// an error here.
			keystore.load(in, storepass == null ? null : storepass.toCharArray());
			in.close();
		}
		return keystore;
	}

	/**
	 * Logs content, first sender, subject, first recipient, description and input stream of a
	 * message, each in its own try so a failure in one section does not skip the rest.
	 */
	private void trazaMensaje(MimeMessage msg){
		/*---- Mostrar las propiedades del mensaje ----*/
		try{
			/* Excepciones no incluidas debido a que si al contenido no se
				puede acceder sera una clase que extienda a
				javax.mail.Part y por tanto no leeremos	nada.
			 */
			logger.error("CONTENT: " + msg.getContent().toString());
		} catch (Exception e){
			e.printStackTrace();
		}

		try{
			Address[] direccionesFrom = msg.getFrom();
			// Only element 0 is logged; a message with no From header returns null or an empty
			// array, which raises an exception these MessagingException catches do not handle.
			Address from = direccionesFrom[0];
			logger.error("FROM: " + from.toString());
		}catch (MessagingException e1) {
			e1.printStackTrace();
		}

		try {
			logger.error("SUBJECT: " + msg.getSubject());
		} catch (MessagingException e2) {
			e2.printStackTrace();
		}

		// Este devuelve un Address pero supuestamente mas que nada
		// porque se esperan ver direcciones de correo. De momento lo pongo asi 
		// pero habra que tratarlo luego en profundidad id est solo se ve 1
		// cuando en teoria pueden ser varios junto al TO y al CC.
		try{
			// getAllRecipients merges To, Cc and Bcc, so only the first of all of them is logged.
			Address[] direccionesTO = msg.getAllRecipients();
			Address to = direccionesTO[0];
			logger.error("TO: " + to.toString());
		}catch (MessagingException e1) {
			e1.printStackTrace();
		}

		try{
			logger.error(msg.getDescription());
		} catch (MessagingException e3){
			e3.printStackTrace();
		}

		try {
			logger.error(msg.getInputStream().toString());
		} catch (IOException e4) {
			e4.printStackTrace();
		} catch (MessagingException e4) {
			e4.printStackTrace();
		}
	}

	/**
	 * Writes the message in its wire form to the file, replacing any existing file. Errors are
	 * only logged, so the caller gets no sign that saving failed. This overload is picked when the
	 * static type is MimeMessage.
	 */
	public static void SalvarMensaje(MimeMessage msg, String fichero){
		File saveFile = new File(fichero);
		logger.info("Saving message to " + saveFile.toString());
		FileOutputStream out = null;
		try{
			out = new FileOutputStream(saveFile);
			msg.writeTo(out);
			out.close();
		} catch (FileNotFoundException e){
			logger.error("No se encontró el fichero en la ruta " + saveFile.getAbsolutePath() + "\n" + "Error: " + e.getMessage());
		} catch (IOException e) {
			UtilTrazas.errorStackTrace(logger, e);
		}
		catch (MessagingException e) {
			UtilTrazas.errorStackTrace(logger, e);
		}
	}
	
	/**
	 * Same as the MimeMessage overload but for any Message; writeTo is declared on Part, so both
	 * produce the same bytes.
	 */
	public static void SalvarMensaje(Message msg, String fichero){
		File saveFile = new File(fichero);
		logger.info("Saving message to " + saveFile.toString());
		FileOutputStream out = null;
		try{
			out = new FileOutputStream(saveFile);
			msg.writeTo(out);
			out.close();
		} catch (FileNotFoundException e){
			logger.error("No se encontró el fichero en la ruta " + saveFile.getAbsolutePath() + "\n" + "Error: " + e.getMessage());
		} catch (IOException e) {
			UtilTrazas.errorStackTrace(logger, e);
		}
		catch (MessagingException e) {
			UtilTrazas.errorStackTrace(logger, e);
		}
	}
	
	/**
	 * Writes only the multipart body, without the message headers, so the file is not a complete
	 * mail message.
	 */
	public static void SalvarMensaje(MimeMultipart mm, String fichero){
		File saveFile = new File(fichero);
		logger.info("Saving message to " + saveFile.toString());
		FileOutputStream out = null;
		try{
			out = new FileOutputStream(saveFile);
			mm.writeTo(out);
			out.close();
		} catch (FileNotFoundException e){
			logger.error("No se encontró el fichero en la ruta " + saveFile.getAbsolutePath() + "\n" + "Error: " + e.getMessage());
		} catch (IOException e) {
			UtilTrazas.errorStackTrace(logger, e);
		}
		catch (MessagingException e) {
			UtilTrazas.errorStackTrace(logger, e);
		}
	}

	private InternetAddress[] ObtenerDirecciones(String direcciones) throws AddressException{
		InternetAddress ia[];
		//La nomenclatura para los mails será: direccion1;direccion2;direccion3;...;direcciónN
		StringTokenizer st = new StringTokenizer(direcciones, ";");
		ia = new InternetAddress[st.countTokens()];
		int i = 0;
		while(st.hasMoreTokens()){
			// Each token is parsed on its own; one malformed address throws AddressException and
			// no array is returned.
			ia[i] = new InternetAddress(st.nextToken());
			i++;
		}
		return ia;
	}

	/**
    *   Crea un message desde unos parametros
    * @param sesion
    * @param to
    * @param cc
    * @return Message y lanza AddressException or MessagingException
    * @throws AddressException 
    * @throws MessagingException 
    */  
	private Message createMessage(Session sesion, String to, String cc) throws AddressException, MessagingException{
		// Every signing method builds its envelope here. The sender comes from the from field, so
		// the address set by getInstance, establecerCertificado or setFrom at the time of the call
		// is the one used.
		MimeMessage msg = new MimeMessage(sesion);
		//put from
		msg.setFrom(new InternetAddress(from));

		//put the TO
		StringTokenizer st = new StringTokenizer(to, ";");
		InternetAddress[] destino = new InternetAddress[st.countTokens()];
        int i = 0;
        while(st.hasMoreTokens()){
            destino[i] = new InternetAddress(st.nextToken());
            logger.debug("DIRECCION " + i + " VALE: " + destino[i].getAddress());
        
            i++;
        }
        msg.setRecipients(Message.RecipientType.TO, destino);

		//put the cc 
        if(cc != null){
        	
       		// Cc is set only when given; an empty string passes the null check and sets a Cc
       		// header with no addresses.
       		st = new StringTokenizer(cc, ";");
       		InternetAddress[] ccopia = new InternetAddress[st.countTokens()];
       		
       		i = 0;
       		while(st.hasMoreTokens()){
       			ccopia[i] = new InternetAddress(st.nextToken());
       			logger.debug("DIRECCION " + i + " VALE: " + ccopia[i].getAddress());
       			i++;
       		}
       		msg.setRecipients(Message.RecipientType.CC, ccopia);
        }
		
		// put sent date
		msg.setSentDate(new Date());
		
		return msg;
	}
	
	
	/**
	 *  Este método construye un mensaje firmado
	 *  @param multipart es un MultiPart
	 * @return Un Message
	 * @throws AddressException 
	 * @throws ErrorSignMessageException 
	 * @throws MessagingException 
	 */
	public Message FirmaMensajeHTML(SMimeMultipart multipart, Session sesion, String to, String cc, String subject) throws ErrorSignMessageException, AddressException, MessagingException{
		// HTML counterpart of FirmaMensaje: the caller builds the multipart, this method stores
		// the signed result in message and maps FirmaMailKOException to ErrorSignMessageException.
		try{
			message = getMensajeFirmadoHTML(multipart, sesion, to, cc, subject);
		} catch (FirmaMailKOException e){
			throw new ErrorSignMessageException();
		}
		return message;
	}

	/**
	 * Este método devuelve un mensaje firmado 
	 * @param multipart es un MultiPart
	 * @return Un Message firmado
	 * @throws AddressException
	 * @throws FirmaMailKOException 
	 * @throws MessagingException 
	 */
	public Message getMensajeFirmadoHTML(SMimeMultipart multipart, Session sesion, String to, String cc, String subject) throws FirmaMailKOException, AddressException, MessagingException{
		Message signedMessage = null;
	
		// The true flag selects the other library signing mode, used here for a caller-built
		// multipart instead of plain text.
		SignedContent sc = new SignedContent(true);
		
		// The multipart is attached as is, so its parts, including any HTML part, must be complete
		// before signing.
		sc.setContent(multipart);
		
		sc.setCertificates(certificates);
		
		try{
			sc.setSigner((RSAPrivateKey) privateKey, cert);
			signedMessage = createMessage(sesion, to, cc);
			signedMessage.setContent(sc, sc.getContentType());
			signedMessage.setSubject(subject);
		} catch (InvalidKeyException e){
			UtilTrazas.errorStackTrace(logger, e);
			throw new FirmaMailKOException();
		} catch (SignatureException e){
			UtilTrazas.errorStackTrace(logger, e);
			throw new FirmaMailKOException();
		}
		return signedMessage;
	}

	private String Obtener_e_dn(String dn) throws DNSinEException {
		dn = dn.replaceAll("\"", "");
		
		int longEtiquetaMail = 0;
		
		int indice_e = dn.indexOf(EMAILADDRESS_TOKEN);
		
		if(indice_e == -1){
			indice_e = dn.indexOf(EMAIL_TOKEN);
			if(indice_e == -1){
				indice_e = dn.indexOf(E_TOKEN);
				if(indice_e == -1){
					throw new DNSinEException();
				}
				longEtiquetaMail = E_TOKEN.length();
			} else {
				longEtiquetaMail = EMAIL_TOKEN.length();
			}
	
		} else {
			longEtiquetaMail = EMAILADDRESS_TOKEN.length();
		}

		// The start index moves past the label, whose length depends on which of the three labels
		// matched: 13, 6 or 2 characters.
		indice_e += longEtiquetaMail;
		String substring_dn = dn.substring(indice_e);
		substring_dn += SEPARADOR;
		// TODO cambiar por substring y token
		int indice_e_fin = substring_dn.indexOf(SEPARADOR);
		return substring_dn.substring(0, indice_e_fin);
	}

	/**
	 *  Este método construye un mensaje firmado y cifrado
	 *  @param txt es un String con el texto
	 *  @param sesion 
	 * @param to es el mail de la parte a la que va destinada el mensaje
	 * @param cc es el mail de la parte a la que se envia una copia el mensaje
	 * @param subject es el asunto del mensaje
	 * @param rutaCertCifrado es la ruta donde se encuentre el certificado con el que se cifrará el mensaje
	 * @return Un Message
	 * @throws AddressException 
	 * @throws ErrorSignMessageException 
	 * @throws MessagingException 
	 */
	public Message FirmaYCifraMensaje(String txt, Session sesion, String to, String cc, String subject, String rutaCertCifrado) throws ErrorSignMessageException, AddressException, MessagingException{
		// Signed and encrypted counterpart of FirmaMensaje; the result is also stored in message,
		// and FirmaMailKOException becomes ErrorSignMessageException.
		try{
			message = getMensajeFirmadoYCifrado(txt, sesion, to, cc, subject, rutaCertCifrado);
		} catch (FirmaMailKOException e){
			throw new ErrorSignMessageException();
		}
		return message;
	}
		
	/**
	 * The text is signed first and the signed content is then encrypted, so the signature can only
	 * be checked after the recipient decrypts.
	 */
	public Message getMensajeFirmadoYCifrado(String txt, Session sesion, String to, String cc, String subject, String rutaCertCifrado) throws FirmaMailKOException, AddressException, MessagingException{
		SignedContent sc = new SignedContent(false);

		sc.setText(txt);
		sc.setCertificates(certificates);

		// Envelope and subject are set before the crypto steps, since the encrypted content is
		// attached later and its headers are copied onto this message.
		Message signedMessage = createMessage(sesion, to, cc);
		signedMessage.setSubject(subject);
		
		try{
			sc.setSigner((RSAPrivateKey) privateKey, cert);

			// The whole SignedContent becomes the plaintext of the encrypted part. The recipient
			// key is RSA, and the content uses RC2-CBC with a 128-bit key; a clone of the shared
			// rc2_CBC constant is passed, leaving the constant itself untouched.
			EncryptedContent ec = new EncryptedContent(sc);

			// get recipient certificate
			
			X509Certificate certificate = obtenerCertificado(rutaCertCifrado);
			
			
			// add recipient to the content
			ec.addRecipient(certificate, AlgorithmID.rsaEncryption);

			// set encryption algorithm
			ec.setEncryptionAlgorithm((AlgorithmID) AlgorithmID.rc2_CBC.clone(), 128);
			
			// setContent must come before setHeaders, which writes onto signedMessage the headers
			// the encrypted content needs.
			signedMessage.setContent(ec, ec.getContentType());
			ec.setHeaders(signedMessage);
		
		} catch (InvalidKeyException e){
			UtilTrazas.errorStackTrace(logger, e);
			throw new FirmaMailKOException();
		} catch (SignatureException e){
			UtilTrazas.errorStackTrace(logger, e);
			throw new FirmaMailKOException();
		} catch (CertificateException e) {
			UtilTrazas.errorStackTrace(logger, e);
			throw new FirmaMailKOException();
		} catch (FileNotFoundException e) {
			UtilTrazas.errorStackTrace(logger, e);
			throw new FirmaMailKOException();
		} catch (IOException e) {
			UtilTrazas.errorStackTrace(logger, e);
			throw new FirmaMailKOException();
		}

		return signedMessage;
	}

	/**
	 * Reads one recipient certificate from a file; parse errors show up as CertificateException
	 * and the callers turn them into FirmaMailKOException.
	 */
	private X509Certificate obtenerCertificado(String rutaCert) throws CertificateException, FileNotFoundException, IOException {
		return new X509Certificate(new FileInputStream(rutaCert));
	}
	
	/**
	 * Attachment counterpart of FirmaYCifraMensaje, with the same storing in message and the same
	 * exception mapping.
	 */
	public Message FirmaYCifraMensajeConAttach(String txt, Session sesion, String to, String cc, String subject, String rutaCertCifrado, String rutaAttach) throws ErrorSignMessageException, AddressException, MessagingException{
		try{
			message = getMensajeFirmadoYCifradoConAttach(txt, sesion, to, cc, subject, rutaCertCifrado, rutaAttach);
		} catch (FirmaMailKOException e){
			throw new ErrorSignMessageException();
		}
		return message;
	}
	/**
	 * Builds a two-part multipart (text, then the file), signs it as a data handler and encrypts
	 * the signed result for the certificate at rutaCertCifrado.
	 */
	private Message getMensajeFirmadoYCifradoConAttach(String txt, Session sesion, String to, String cc, String subject, String rutaCertCifrado, String rutaAttach) throws FirmaMailKOException, AddressException, MessagingException{
		
		// create the message to be signed
        // create the text body part
        MimeBodyPart mbp1 = new SMimeBodyPart();
        mbp1.setText(txt);

        // create the attachment body part
        MimeBodyPart attachment = new SMimeBodyPart();
		// The file behind FileDataSource is opened only when its content is read, so a missing
		// file shows up when the content is processed, not at this line.
		attachment.setDataHandler(new DataHandler(new FileDataSource(rutaAttach)));
		// The attachment name is the last segment of the path after a slash, so the receiver sees
		// "informe.pdf" rather than the full path.
		attachment.setFileName(obtenerNombreFichero(rutaAttach));
		
        // create multipart
        Multipart mp = new SMimeMultipart();
        mp.addBodyPart(mbp1);
        mp.addBodyPart(attachment);
        
        // create message to be signed with the above multi-part content
        DataHandler multipart = new DataHandler(mp, mp.getContentType());

        
		Message signedMessage = createMessage(sesion, to, cc);
        
		// create sign generator for  multipart
        SignedContent sc = new SignedContent(false);

        // The multipart is passed through a DataHandler carrying the multipart content type, so
        // the signed data is the complete multipart with its boundary.
        sc.setDataHandler(multipart);
        sc.setCertificates(certificates);

        signedMessage.setSubject(subject);
       
        try{
            // sign the data
            sc.setSigner((RSAPrivateKey)privateKey, cert);


            EncryptedContent ec = new EncryptedContent(sc);

            // get recipient certificate
            
			X509Certificate certificate = obtenerCertificado(rutaCertCifrado);
			
            // add recipient to the content
            ec.addRecipient(certificate, AlgorithmID.rsaEncryption);

            // set encryption algorithm
            ec.setEncryptionAlgorithm((AlgorithmID) AlgorithmID.rc2_CBC.clone(), 128);

            signedMessage.setContent(ec, ec.getContentType());
            ec.setHeaders(signedMessage);

        } catch (InvalidKeyException e){
			UtilTrazas.errorStackTrace(logger, e);
			throw new FirmaMailKOException();
		} catch (SignatureException e){
			UtilTrazas.errorStackTrace(logger, e);
			throw new FirmaMailKOException();
		} catch (CertificateException e) {
			UtilTrazas.errorStackTrace(logger, e);
			throw new FirmaMailKOException();
		} catch (FileNotFoundException e) {
			UtilTrazas.errorStackTrace(logger, e);
			throw new FirmaMailKOException();
		} catch (IOException e) {
			UtilTrazas.errorStackTrace(logger, e);
			throw new FirmaMailKOException();
		}catch (Exception e) {
			UtilTrazas.errorStackTrace(logger, e);
			throw new FirmaMailKOException();
		}
            
		return signedMessage;

	}

	/**
	 * Keeps the last slash-separated token: "/tmp/docs/informe.pdf" gives "informe.pdf". A path
	 * that is empty or only slashes gives "", and a path with backslashes only is returned whole.
	 */
	private String obtenerNombreFichero(String rutaFichero) {
		String fichero="";
		StringTokenizer st = new StringTokenizer(rutaFichero, "/");
		while(st.hasMoreTokens()){
			fichero=st.nextToken();
		}
		return fichero;
	}

	/**
	 * Decrypts a PKCS#12 file and returns its first certificate. A missing file becomes
	 * CertificadoNotFoundExceptio and parse or decrypt errors become CertificadoNoValidoException;
	 * FileNotFoundException must be caught before IOException because it is a subclass.
	 */
	private X509Certificate obtenerX509(String certificado, String pwd) throws CertificadoNotFoundExceptio, CertificadoNoValidoException {
		
        try {
	        //Leamos los datos del certificado
			FileInputStream fis = new FileInputStream(certificado);
			PKCS12 pkcs12 = new PKCS12(fis);
			pkcs12.decrypt(pwd.toCharArray());
			return CertificateBag.getCertificates(pkcs12.getCertificateBags())[0];
		} catch (FileNotFoundException e) {
			logger.error("No se encontró el certificado " + certificado + "\n" + "Error: " + e.getMessage());
			throw new CertificadoNotFoundExceptio();
		}catch (PKCSParsingException e) {
			UtilTrazas.errorStackTrace(logger, e);
			throw new CertificadoNoValidoException();
		} catch (IOException e) {
			UtilTrazas.errorStackTrace(logger, e);
			throw new CertificadoNoValidoException();
		} catch (PKCSException e) {
			UtilTrazas.errorStackTrace(logger, e);
			throw new CertificadoNoValidoException();
		}
        
	}

	/**
	 * Expects the message body to be EncryptedContent, decrypts the content key for recipient
	 * index 0 and casts the inner content to SignedContent; an unsigned inner body raises
	 * ClassCastException.
	 */
	private SignedContent descifraMensaje(MimeMessage msg, PrivateKey key, X509Certificate certificate) throws IOException, MessagingException, InvalidKeyException, SMimeException{
    	
    	EncryptedContent ec = (EncryptedContent)msg.getContent();

    	// Datos de la clave privada para decifrar.
        ec.decryptSymmetricKey(key, 0);

        return (SignedContent) ec.getContent();
	}
	
	/**
	 * Reads the private key from the key bag of a PKCS#12 file; the error mapping is the same as
	 * in obtenerX509.
	 */
	private PrivateKey obtenerClavePrivada(String certificadoCifrado, String pwd) throws CertificadoNotFoundExceptio, CertificadoNoValidoException{
		logger.debug("Entra en obtenerClavePrivada");
		PrivateKey clavePrivada = null;
		//Leemos los datos de la clave
        try {
            //Leamos los datos del certificado
			FileInputStream fis = new FileInputStream(certificadoCifrado);
			PKCS12 pkcs12 = new PKCS12(fis);
			pkcs12.decrypt(pwd.toCharArray());
			
			CertificateBag[] certbag = pkcs12.getCertificateBags();
			CertificateBag cerbagguno = certbag[0];
			clavePrivada = pkcs12.getKeyBag().getPrivateKey();
			logger.debug("Algoritmo de la clave privada: " + clavePrivada.getAlgorithm());
		} catch (FileNotFoundException e) {
			logger.error("No se encontró el certificado " + certificadoCifrado + "\n" + "Error: " + e.getMessage());
			throw new CertificadoNotFoundExceptio();
		}catch (PKCSParsingException e) {
			UtilTrazas.errorStackTrace(logger, e);
			throw new CertificadoNoValidoException();
		} catch (IOException e) {
			UtilTrazas.errorStackTrace(logger, e);
			throw new CertificadoNoValidoException();
		} catch (PKCSException e) {
			UtilTrazas.errorStackTrace(logger, e);
			throw new CertificadoNoValidoException();
		}
		return clavePrivada;
		
    }
	
	/**
	 * Replaces the signing identity with the key, chain and first certificate of another PKCS#12
	 * file. The sender is always re-derived from the new certificate, and because the object may
	 * be the shared one, every later message from it changes too.
	 */
	public void establecerCertificado(String certificadoCifrado, String pwd) throws IOException, PKCSException, DNSinEException{
		setStorepass(pwd);
		setKeystore(certificadoCifrado);
		FileInputStream fis = new FileInputStream(keystore);
		PKCS12 pkcs12 = new PKCS12(fis);
		pkcs12.decrypt(storepass.toCharArray());
		privateKey = pkcs12.getKeyBag().getPrivateKey();
		certificates = CertificateBag.getCertificates(pkcs12.getCertificateBags());
		cert = certificates[0];
		from = Obtener_e_dn(cert.getSubjectDN().toString());
	}

    /**
     * Reads enveloped data from the file Mensajito.txt relative to the working directory, opens
     * the cipher for recipient index 0 and parses the decrypted stream as a MIME message with no
     * session.
     */
    private SignedContent descifraMensaje(InputStream is, PrivateKey privKey, X509Certificate certificate) throws IOException, MessagingException, InvalidKeyException, NoSuchAlgorithmException, PKCSException {
    	File f = new File("Mensajito.txt");
    	
    	BufferedOutputStream fos = null;
    	
    	FileInputStream fis = new FileInputStream("Mensajito.txt");
    	
    	BufferedInputStream iss = new BufferedInputStream(fis);
    	
        // parse whole Enveloped Data
        EnvelopedDataStream envelopedData = new EnvelopedDataStream(iss);

        EncryptedContentInfoStream eci = envelopedData.getEncryptedContentInfo();

        // Recipients are only logged, one per line and numbered from 1, and do not affect which
        // index is used below.
        RecipientInfo[] recipients = envelopedData.getRecipientInfos();
        for (int i = 0; i < recipients.length; i++){
            logger.debug("Recipient " + (i+1) + ": " + recipients[i]);
        }
        envelopedData.setupCipher(privKey, 0);
        // The decrypted bytes are read as a full MIME message whose content must be SignedContent,
        // otherwise the cast throws.
        MimeMessage mm = new MimeMessage(null, envelopedData.getInputStream());
        
        return (SignedContent) mm.getContent();
        

    }

    
    /**
     * Returns the first part that has a file name and disposition "attachment", with its stream
     * not yet read, so the caller owns that stream; returns null when no part qualifies.
     */
    public cuerpoMensajeTO obtenerAttach(Multipart multipartSC) throws IOException, MessagingException {
    	String nombreFichero = "";
        // look for attachment
        int numPartes = multipartSC.getCount();
        logger.debug("numPartes " + numPartes);
        for(int i = 0; i < numPartes; i++){
	        MimeBodyPart mbp = (MimeBodyPart) multipartSC.getBodyPart(i);
	        
			nombreFichero = mbp.getFileName();
			logger.debug("NOMBRE FICHERO " + nombreFichero);
	        if(nombreFichero != null && "attachment".equals(mbp.getDisposition())){
	
				nombreFichero = mbp.getFileName();
				logger.debug("NOMBRE FICHERO " + nombreFichero);
	        	if(nombreFichero != null){
	        		i = numPartes;
	        	}
	        	InputStream is = mbp.getInputStream();
				cuerpoMensajeTO correo = new cuerpoMensajeTO();
				correo.setNombreFileAttach(nombreFichero);
				correo.setIsFileAttache(is);
				return correo;
	        } 
        }
        return null;
    }

	/**
	 * First step of reading. With both a certificate path and a password it decrypts; otherwise it
	 * marks the mail unencrypted and copies the raw content and data source into the same fields
	 * the decrypting path fills, so later steps work the same.
	 */
	public void DescifraMensaje(correoTO correo, String certificadoCifrado, String pwd) throws Exception {
		
		logger.debug("Entra en DescifraMensaje");
		
		//Leemos los datos de la clave
		if(certificadoCifrado != null && pwd != null){
			logger.debug("Hay certificado cifrado");
			// The same PKCS#12 file is opened and decrypted twice, once for the key and once for
			// the first certificate, which picks this mail's recipient entry.
			descifraMensaje(correo, obtenerClavePrivada(certificadoCifrado, pwd), obtenerX509(certificadoCifrado, pwd));
		} else { // SI NO HAY CERTIFICADO PARA CIFRADO SOLO TENEMOS QUE LEER EL MENSAJE
			logger.debug("No hay certificado cifrado");
			correo.setCifrado(false);
			try {
				correo.setContenidoDescifrado(correo.getMm().getContent());
				correo.setDatasourceDesencriptado(correo.getMm().getDataHandler().getDataSource());
			} catch (MessagingException ex) {
				UtilTrazas.errorStackTrace(logger, ex);
				throw new MensajeKOException();
			} catch (IOException ex) {
				UtilTrazas.errorStackTrace(logger, ex);
				throw new MensajeKOException();
			}
		}
	}

	/**
	 * Needs DescifraMensaje first. If the decrypted content is SignedContent it is marked signed
	 * and checked; otherwise the ClassCastException from the cast marks it unsigned and the
	 * decrypted data source is parsed straight into the multipart.
	 */
	public void CompruebaFirmaMensaje(correoTO correo) throws FirmaIncorrectaException, MensajeKOException {
		// validate all Signer Infos
		SignedContent sc = null;
		try {
			sc = (SignedContent)correo.getContenidoDescifrado();
			// The signed flag is set before validation, so if validarFirma throws
			// FirmaIncorrectaException the mail still shows as signed.
			correo.setFirmado(true);
			validarFirma(correo);
		} catch (ClassCastException e) {
			correo.setFirmado(false);
			try {
				correo.setMultipartSC(new SMimeMultipart(correo.getDatasourceDesencriptado()));
			} catch (MessagingException e1) {
				UtilTrazas.errorStackTrace(logger, e1);
				throw new MensajeKOException();
			}
		}
		
	}

	/**
	 * For a certs-only message the certificates are read but not kept. Otherwise verify checks the
	 * signature and returns the signer certificate, which goes into the correoTO. A failed
	 * signature or certificate check becomes FirmaIncorrectaException.
	 */
	private void validarFirma(correoTO correo) throws FirmaIncorrectaException, MensajeKOException { 
		SignedContent sc = (SignedContent)correo.getContenidoDescifrado();
		    if (sc.getSMimeType().equals("certs-only")){
		        // SMime CMS Message that contains only certificates; they are not stored
		        Certificate[] certs = sc.getCertificates();
		        //TODO internamente cómo guardo estos certificados???????
		        for (int i = 0; i < certs.length; i++){
		        }
		    }
		    else {
		    	X509Certificate signer = null;
		    	//Obtains signer information
				try {
					signer = sc.verify();
					correo.setSigner(signer);
			        logger.debug("This message is signed from: " + correo.getFirmadoPor());
			    	//Put all certificates in chain
			        X509Certificate[] certs =
			            Util.convertCertificateChain(sc.getCertificates());
			        // if this is a regular Smime CMS Message
			          certs = Util.arrangeCertificateChain(certs, false);
				} catch (SignatureException ex) {
					UtilTrazas.errorStackTrace(logger, ex);
					throw new FirmaIncorrectaException();
				} catch (CertificateException ex) {
					UtilTrazas.errorStackTrace(logger, ex);
					throw new FirmaIncorrectaException();
				}
		        // Signer infos are stored for the caller; their signed and unsigned attributes are
		        // walked but nothing is taken from them.
		        correo.setSigner_infos(sc.getSignerInfos());
		        for (int i = 0; i < correo.getSigner_infos().length; i++)
		        {
		          // signed and unsigned attributes are read but not processed
		          Attribute[] signedAttributes =
		            correo.getSigner_infos()[i].getAuthenticatedAttributes();
		          if (signedAttributes != null)
		            for (int j = 0; j < signedAttributes.length; j++){
		            }
		          Attribute[] unsignedAttributes =
		            correo.getSigner_infos()[i].getUnauthenticatedAttributes();
		          if (unsignedAttributes != null)
		            for (int j = 0; j < unsignedAttributes.length; j++){
		            }
		        }
		    }
		    try {
				// In both branches the signed payload is parsed into an SMimeMultipart and stored,
				// which obtenerInfoMensaje then reads.
				correo.setMultipartSC(new SMimeMultipart(sc.getDataHandler().getDataSource()));
			} catch (MessagingException e) {
				UtilTrazas.errorStackTrace(logger, e);
				throw new MensajeKOException();
			}
	}


	/**
	 * Tries to read the message content as EncryptedContent; on success it stores the recipient
	 * infos and decrypts, and on ClassCastException it falls back to treating the mail as plain,
	 * like DescifraMensaje does without a certificate.
	 */
	private void descifraMensaje(correoTO correo, PrivateKey key, X509Certificate certificate) throws Exception{
		logger.debug("Entra en descifraMensaje");
		try{
			logger.debug("Antes de getContenidoMensaje");
			EncryptedContent ec = (EncryptedContent)correo.getContenidoMensaje();
			logger.debug("Despues de getContenidoMensaje" + ec.toString());
			correo.setCifrado(true);
			// All recipient infos are kept on the correoTO before decrypting, so they are
			// available even if decryption then fails.
			correo.setRecipients(ec.getRecipientInfos());
			descifraMensaje(ec, key, certificate, correo);
		} catch (ClassCastException e){
			UtilTrazas.errorStackTrace(logger, e);
			logger.error("NO ESTA CIFRADO !!!!!!!!!!!!!!!!!!!!!!");
			correo.setCifrado(false);
			try {
				correo.setContenidoDescifrado(correo.getMm().getContent());
				correo.setDatasourceDesencriptado(correo.getMm().getDataHandler().getDataSource());
			} catch (MessagingException ex) {
				UtilTrazas.errorStackTrace(logger, e);
				throw new MensajeKOException();
			} catch (IOException ex) {
				UtilTrazas.errorStackTrace(logger, e);
				throw new MensajeKOException();
			}
		}
		
		
	}

	/**
	 * Finds which recipient entry matches the given certificate and decrypts the content key with
	 * that index, so a mail sent to several recipients is opened with the right entry.
	 */
	private static void descifraMensaje(EncryptedContent ec, PrivateKey key, X509Certificate certificate, correoTO correo) throws errorDescifraMensajeException, Exception{

			logger.debug("Entra en el último descifraMensaje");
		    int indice = ec.getRecipientInfoIndex(certificate);
		    logger.debug("Despues de getRecipientInfoIndex: " + indice);
		    
			logger.debug("\n\n indice:  " + indice + ", ALGORITMO: " + key.getAlgorithm() + key.getFormat());
			try {
				ec.decryptSymmetricKey(key, indice);
				// Both the decrypted data source and the decrypted content are stored;
				// CompruebaFirmaMensaje reads the content first and falls back to the data source.
				correo.setDatasourceDesencriptado(ec.getDataHandler().getDataSource());
				correo.setContenidoDescifrado(ec.getContent());
			} catch (InvalidKeyException e) {
				UtilTrazas.errorStackTrace(logger, e);
				throw new errorDescifraMensajeException(e.toString());
			} catch (SMimeException e) {
				UtilTrazas.errorStackTrace(logger, e);
				throw new errorDescifraMensajeException(e.toString());
			}  catch (MessagingException e) {
				UtilTrazas.errorStackTrace(logger, e);
				throw new errorDescifraMensajeException(e.toString());
			} catch (IOException e) {
				UtilTrazas.errorStackTrace(logger, e);
				throw new errorDescifraMensajeException(e.toString());
			}
	}

	/**
	 * Last step; needs CompruebaFirmaMensaje to have set the multipart. Every part that is not an
	 * attachment is read fully as text, and each one replaces the text kept so far, so the last
	 * text part wins.
	 */
	public void obtenerInfoMensaje(correoTO correo) throws MensajeKOException {
		// search for the text or body and the attach
		try {
			String disposicion;
			String nombreFichero = "";
			DataHandler dh = null;
			InputStream in = null;
			cuerpoMensajeTO correoAtt = new cuerpoMensajeTO();
	        // look for text and  attachment
	        int numPartes = correo.getMultipartSC().getCount();
	        logger.debug("numPartes " + numPartes);
	        for(int i = 0; i < numPartes; i++){
		        MimeBodyPart mbp = (MimeBodyPart) correo.getMultipartSC().getBodyPart(i);
		        disposicion = mbp.getDisposition();
		        if(disposicion != null && disposicion.equals("attachment")){
		
					nombreFichero = mbp.getFileName();
					logger.debug("NOMBRE FICHERO " + nombreFichero);
		        	if(nombreFichero != null){
		        		// Setting i to numPartes ends the loop after the first attachment with a
		        		// name. With parts [text, attachment] both are read; with [attachment,
		        		// text] the text part is never reached.
		        		i = numPartes;
		        	}
		        	InputStream is = mbp.getInputStream();
					//correo attfachado
					correoAtt.setNombreFileAttach(nombreFichero);
					correoAtt.setIsFileAttache(is);
					logger.debug("CORREO: " + correoAtt.toString());
		        } else {
		        	logger.debug(" mbp: " + mbp.getContentType());
		        	dh = mbp.getDataHandler();
		        	in = dh.getInputStream();
		        	logger.debug(in.available());
		        	byte[] data = IOUtils.toByteArray(in);
		        	in.close();
		        	// The bytes are decoded with the platform default charset, not the charset in
		        	// the part's content type.
		        	String textoMsg = new String(data);
		        	logger.debug("DATOS  DEL MENSAJE: " + textoMsg);
		        	correoAtt.setTexto(textoMsg);
		        	
		        } 
	        }
	 
	        // One cuerpoMensajeTO holds both the text and at most one attachment; it is stored
	        // even when no part matched, leaving those fields unset.
	        correo.setCuerpo(correoAtt);
		} catch (MessagingException e) {
			UtilTrazas.errorStackTrace(logger, e);
			throw new MensajeKOException();
		}
		catch (IOException e) {
			UtilTrazas.errorStackTrace(logger, e);
			throw new MensajeKOException();
		}
		
	}

	public String getFrom() {
		return from;
	}

	/**
	 * The address set here is used by createMessage on the next build, but getInstance overwrites
	 * it on each later call.
	 */
	public void setFrom(String from) {
		this.from = from;
	}
}
