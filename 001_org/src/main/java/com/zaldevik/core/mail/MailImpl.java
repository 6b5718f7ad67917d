/*
 * Builds and sends mail over SMTP with JavaMail, and reads unseen messages from an IMAP inbox.
 * Outgoing messages are either plain MIME messages assembled here or S/MIME signed, or signed and
 * encrypted, messages produced by FirmaMailIAIK. Most send methods follow the same path: resolve
 * the subject, fill a Properties from smtpHost with optional SMTP authentication, obtain a
 * Session, build or obtain a Message, and hand it to Transport, turning JavaMail failures into
 * MailException. The instance fields smtpHost, contentType, multiparType and defaultSubject are
 * shared state read on every call, so they must be set through their setters before the first
 * send. The bulk method reuses one connection and one message across BCC batches and reports
 * counts instead of throwing.
 */
package com.zaldevik.core.mail;

import com.zaldevik.core.mail.Exception.ErrorSignMessageException;
import com.zaldevik.core.mail.Firma.FirmaMailIAIK;
import com.zaldevik.core.mail.objetos.ResultadoEnvioTO;
import com.zaldevik.core.mail.objetos.correoTO;
import com.zaldevik.core.mail.objetos.cuerpoMensajeTO;
import org.dalralio.aca2.apprenovaciononline.sis.firma.util.excepciones.DNSinEException;
import com.zaldevik.core.settings.ISettings;
import com.zaldevik.core.settings.SettingsSingleton;
import com.zaldevik.core.settings.exceptions.ConfigurationException;
import com.zaldevik.core.trace.ILog;
import com.zaldevik.core.trace.LogFactory;
import com.zaldevik.core.trace.UtilTrazas;

import iaik.pkcs.PKCSException;
import iaik.security.provider.IAIK;
import iaik.security.smime.SMimeBodyPart;
import iaik.security.smime.SMimeMultipart;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.activation.CommandMap;
import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.activation.MailcapCommandMap;
import javax.mail.Address;
import javax.mail.Authenticator;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.NoSuchProviderException;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.search.SearchTerm;

public class MailImpl implements IMail {
	
	private static ISettings is = SettingsSingleton.getInstance();
	/**
	 * One logger for the class, shared by every instance, since the field is static.
	 */
	private static ILog logger = LogFactory.getCoreLog(MailImpl.class.getName());
	/**
	 * Name of the folder opened by leerCorreosNuevos, looked up beneath the store's default
	 * folder.
	 */
	private static final String MBOX = "INBOX";
	/**
	 * Store protocol used only by leerCorreosNuevos; the store connects to the same host as
	 * smtpHost, so that host must also serve this protocol.
	 */
	private static final String PROTOCOLO = "imap";//pop3  spop3 imap simap
	/**
	 * tipo a añadir al body del mensaje como multiparte.
	 * Por defecto: mixed
	 */
	private String multiparType = "mixed";

	/**
	 * Host por defecto para el envio de mail
	 */
	private String smtpHost = "";

	/**
	 * Subject por defecto
	 */
	private String defaultSubject = "";
	
	/**
	 * Indica el tipo de contenido del msg.
	 */
	private String contentType = "";
	
	/**
	 * @return Returns the contentType.
	 */
	public final String getContentType() {
		return contentType;
	}
	/**
	 * @param contentType The contentType to set.
	 */
	public final void setContentType(String contentType) {
		// Used as the MIME type of the body DataHandler in the paths that build the message here;
		// sendMailTextoPlanoSinFirmar ignores it and always uses text/plain.
		this.contentType = contentType;
	}
	/**
	 * @return Returns the defaultSubject.
	 */
	public final String getDefaultSubject() {
		return defaultSubject;
	}
	/**
	 * @param defaultSubject The defaultSubject to set.
	 */
	public final void setDefaultSubject(String defaultSubject) {
		// Substituted only when a caller passes a null subject; an empty subject is sent as given.
		this.defaultSubject = defaultSubject;
	}
	/**
	 * @return Returns the host.
	 */
	public final String getSmtpHost() {
		return smtpHost;
	}
	/**
	 * @param smtpHost The host to set.
	 */
	public final void setSmtpHost(String smtpHost) {
		// Read afresh at the start of each send and by leerCorreosNuevos, so a new value applies
		// from the next call on.
		this.smtpHost = smtpHost;
	}
	/**
	 * @return Returns the multiparType.
	 */
	public final String getMultiparType() {
		return multiparType;
	}
	/**
	 * @param multiparType The multiparType to set.
	 */
	public final void setMultiparType(String multiparType) {
		// Becomes the subtype of every MimeMultipart built here; the signed HTML paths ignore it
		// and use their own 'alternative' SMimeMultipart.
		this.multiparType = multiparType;
	}



 	/**
 	 * Protected, so only subclasses and classes of this package can create instances. The work
 	 * done here is JVM-wide rather than per instance: the mailcap entries go into the default
 	 * CommandMap and the IAIK provider is registered, and each new instance repeats both
 	 * registrations.
 	 */
 	protected MailImpl() {
	    // otherwise DataHandler will not be able to detect the additional content handlers     
      MailcapCommandMap _mailcap =  (MailcapCommandMap) CommandMap.getDefaultCommandMap();             
      // Each entry maps a MIME type to the class DataHandler uses when the content of a part of
      // that type is read; the three signature types share one handler, the two pkcs7-mime types
      // another and the two pkcs10 types a third.
      _mailcap.addMailcap("multipart/signed;;               x-java-content-handler=iaik.security.smime.signed_content");     
      _mailcap.addMailcap("application/pkcs7-signature;;    x-java-content-handler=iaik.security.smime.signed_content");
      _mailcap.addMailcap("application/x-pkcs7-signature;;  x-java-content-handler=iaik.security.smime.signed_content");
      _mailcap.addMailcap("application/pkcs7-mime;;         x-java-content-handler=iaik.security.smime.encrypted_content");         
      _mailcap.addMailcap("application/x-pkcs7-mime;;       x-java-content-handler=iaik.security.smime.encrypted_content");
      _mailcap.addMailcap("application/pkcs10;;             x-java-content-handler=iaik.security.smime.pkcs10_content");     
      _mailcap.addMailcap("application/x-pkcs10;;           x-java-content-handler=iaik.security.smime.pkcs10_content");
      // Parts of type message/rfc822 are routed to a handler class from a separate package, which
      // has to be on the classpath when such a part's content is read.
      _mailcap.addMailcap("message/rfc822;;             x-java-content-handler=es.satec.commons.mime.lectura.contentHandlers.RFC822DataContentHandler");
     
      // Setting the modified map back as the default makes these entries visible to every
      // DataHandler that later uses the default CommandMap anywhere in the JVM.
      CommandMap.setDefaultCommandMap(_mailcap);         
      
      // Register IAIK JCE provider
      IAIK.addAsJDK14Provider();
}
    /**
     * enviar el mensaje a la direccion dest desde from con el subject
     * y el texto content. No se firma el correo
     * 
     * @param to
     * @param from
     * @param subjet
     * @param content
     */
    @Override
    public void sendMail(String to,
                         String from, 
                         String subjet, 
                         String content) throws MailException{
        
        // Sends an unsigned message to a single TO recipient over an unauthenticated session. The
        // subject is resolved first, then a new Session is built from smtpHost, the body is
        // wrapped in a MimeBodyPart inside a multipart of type multiparType, and Transport.send
        // delivers it.
        String theSubject = null;

        try {        	
        	String smtphost = getSmtpHost();
	        String contenttype = getContentType();
	        String def_subject = getDefaultSubject();
	        
        	// A null subject falls back to defaultSubject; any non-null value, including an empty
        	// one, is kept unchanged.
        	if (subjet == null){
	            theSubject = def_subject; 
	        } else { 
	            theSubject = subjet;
	        };
	        
	        Properties props = new Properties();
	        props.put("mail.smtp.host", smtphost);
	        // mail.smtp.timeout is the socket read timeout in milliseconds, so a stalled server
	        // fails this send after 10 seconds; overloads that omit it keep JavaMail's default,
	        // which is no timeout.
	        props.put("mail.smtp.timeout", "10000");
	        // getInstance always builds a new Session, so these properties do not mix with those
	        // of other sends; the null authenticator means the transport attempts no login.
	        Session msession = Session.getInstance(props, null);
	        
	        // Each address is parsed on its own, and a malformed one throws AddressException
	        // before any connection is opened, which the catch below reports as MailException.
	        InternetAddress destino = new InternetAddress(to);
	        InternetAddress remite = new InternetAddress(from);
	        	        
	        MimeBodyPart mimeBodyPart = new MimeBodyPart();
          // The String content is written with the handler registered for contentType when the
          // message is sent, so contentType must name a type for which JavaMail can write a
          // String, such as text/plain or text/html.
          mimeBodyPart.setDataHandler(new DataHandler(content, contenttype));

          MimeMultipart multipart = new MimeMultipart(getMultiparType());
          multipart.addBodyPart(mimeBodyPart);
          
	        MimeMessage msg = new MimeMessage(msession);
	        msg.addRecipient(Message.RecipientType.TO, destino);
	        msg.setSubject(theSubject);
	        // The multipart becomes the whole message body, so even a single text body is sent as
	        // a multipart of subtype multiparType.
	        msg.setContent(multipart);
	        msg.setFrom(remite);
	        	        	        
	        // The static Transport.send saves the message changes, opens a connection, sends to
	        // all recipients of the message and closes the connection in one call.
	        Transport.send(msg);
	        logger.debug("Envio de mail. TO: " + to + ", SUBJECT:" + theSubject + ", CONTENT: " + content);
        } catch (AddressException e){
        	// AddressException extends MessagingException, so its catch must stay ahead of the
        	// broader one; both become a MailException that carries only the text of the original
        	// exception.
        	String mensaje = "AddressException - Error al enviar el mensaje. " + e.getMessage();
        	logger.error(mensaje);
    		throw new MailException (mensaje);
        } catch (MessagingException e) {
        	String mensaje = "MessagingException - Error al enviar el mensaje. " + e.getMessage();
        	logger.error(mensaje);
        	throw new MailException (mensaje);
        }
    }
    
    
    /**
     * Authenticated variant with one CC recipient; cc is parsed exactly like to, so it must hold a
     * single valid address.
     */
    @Override
    public void sendMail(String to,String cc,
            String from, 
            String subjet, 
            String content,
            String usuario, 
            String password) throws MailException{

		String theSubject = null;

		try {        	
        	String smtphost = getSmtpHost();
	        String contenttype = getContentType();        
	        String def_subject = getDefaultSubject();
	        
        	if (subjet == null){
	            theSubject = def_subject; 
	        } else { 
	            theSubject = subjet;
	        };
	        
	        Properties props = new Properties();
	        props.put("mail.smtp.host", smtphost);
	        // mail.smtp.auth makes the transport log in to the server with the credentials the
	        // session's Authenticator supplies.
	        props.put("mail.smtp.auth", "true");
	        // Built from usuario and password and registered with the Session as its
	        // Authenticator, which JavaMail asks for the login when the transport connects.
	        Authenticator auth = new MailAuthenticator(usuario, password);
	        Session msession = null;
	        // With no SecurityManager a private Session is created per send. With one installed,
	        // the JVM-wide default Session is used, which JavaMail creates on the first request
	        // and returns afterwards, keeping the properties and authenticator it was first
	        // created with, so host and credentials given on later calls do not replace them.
	        SecurityManager security = System.getSecurityManager();
	        logger.debug("Security Manager: " + security);
	        if (security == null) {
	            msession = Session.getInstance(props, auth);
	        } else {
	            msession = Session.getDefaultInstance(props, auth);
	        }

          
    	InternetAddress destino = new InternetAddress(to);
    	// The CC address is parsed before the message is built, so a bad CC address aborts the
    	// send just as a bad TO address does.
    	InternetAddress destinoCopia = new InternetAddress(cc);
        InternetAddress remite = new InternetAddress(from);
        	        
        MimeBodyPart mimeBodyPart = new MimeBodyPart();
        mimeBodyPart.setDataHandler(new DataHandler(content, contenttype));

        MimeMultipart multipart = new MimeMultipart(getMultiparType());
        multipart.addBodyPart(mimeBodyPart);
        
        MimeMessage msg = new MimeMessage(msession);
        msg.addRecipient(Message.RecipientType.TO, destino);
        // TO and CC receive the same single message in one Transport.send.
        msg.addRecipient(Message.RecipientType.CC, destinoCopia);
        msg.setSubject(theSubject);
        msg.setContent(multipart);
        msg.setFrom(remite);
        	        	        
        Transport.send(msg);
        logger.debug("Envio de mail. TO: " + to + ", SUBJECT: " + theSubject + ", CONTENT: " + content);
	    	}catch (AddressException e){
	    		String mensaje = "AddressException - Error al enviar el mensaje. " + e.getMessage();
	    		logger.error(mensaje);
				throw new MailException (mensaje);
	    	} catch (MessagingException e) {
	    		String mensaje = "MessagingException - Error al enviar el mensaje. " + e.getMessage();
	    		logger.error(mensaje);
	    		throw new MailException (mensaje);
		}
    }
    
    /**
     * Unauthenticated variant with one CC recipient; unlike the first overload it sets no read
     * timeout and switches to the shared default Session when a SecurityManager is installed.
     */
    @Override
    public void sendMail(String to,String cc,
            String from, 
            String subjet, 
            String content) throws MailException{

		String theSubject = null;

		try {        	
        	String smtphost = getSmtpHost();
	        String contenttype = getContentType();        
	        String def_subject = getDefaultSubject();
	        
        	if (subjet == null){
	            theSubject = def_subject; 
	        } else { 
	            theSubject = subjet;
	        };
	        
	        Properties props = new Properties();
	        props.put("mail.smtp.host", smtphost);
	        Session msession = null;
	        SecurityManager security = System.getSecurityManager();
	        logger.debug("Security Manager: " + security);
	        if (security == null) {
	            // The null authenticator keeps this session without login even though the same
	            // SecurityManager switch as in the authenticated overloads is used.
	            msession = Session.getInstance(props, null);
	        } else {
	            msession = Session.getDefaultInstance(props, null);
	        }

          
    	InternetAddress destino = new InternetAddress(to);
    	InternetAddress destinoCopia = new InternetAddress(cc);
        InternetAddress remite = new InternetAddress(from);
        	        
        MimeBodyPart mimeBodyPart = new MimeBodyPart();
        mimeBodyPart.setDataHandler(new DataHandler(content, contenttype));

        MimeMultipart multipart = new MimeMultipart(getMultiparType());
        multipart.addBodyPart(mimeBodyPart);
        
        MimeMessage msg = new MimeMessage(msession);
        msg.addRecipient(Message.RecipientType.TO, destino);
        msg.addRecipient(Message.RecipientType.CC, destinoCopia);
        msg.setSubject(theSubject);
        msg.setContent(multipart);
        msg.setFrom(remite);
        	        	        
        Transport.send(msg);
        logger.debug("Envio de mail. TO: " + to + ", SUBJECT: " + theSubject + ", CONTENT: " + content);
	    	}catch (AddressException e){
	    		String mensaje = "AddressException - Error al enviar el mensaje. " + e.getMessage();
	    		logger.error(mensaje);
				throw new MailException (mensaje);
	    	} catch (MessagingException e) {
	    		String mensaje = "MessagingException - Error al enviar el mensaje. " + e.getMessage();
	    		logger.error(mensaje);
	    		throw new MailException (mensaje);
		}
	}
    
    /**
     * Authenticated single-recipient send; it is the CC variant above without the CC address.
     */
    @Override
    public void sendMail(String to,
                         String from, 
                         String subjet, 
                         String content,
                         String usuario, 
                         String password) throws MailException{

		String theSubject = null;

		try {        	
        	String smtphost = getSmtpHost();
	        String contenttype = getContentType();        
	        String def_subject = getDefaultSubject();
	        
        	if (subjet == null){
	            theSubject = def_subject; 
	        } else { 
	            theSubject = subjet;
	        };
	        
	        Properties props = new Properties();
	        props.put("mail.smtp.host", smtphost);
	        props.put("mail.smtp.auth", "true");
	        Authenticator auth = new MailAuthenticator(usuario, password);
	        Session msession = null;
	        SecurityManager security = System.getSecurityManager();
	        logger.debug("Security Manager: " + security);
	        if (security == null) {
	            msession = Session.getInstance(props, auth);
	        } else {
	            msession = Session.getDefaultInstance(props, auth);
	        }

          
    	// Only TO and From are parsed here; no CC header is set.
    	InternetAddress destino = new InternetAddress(to);
        InternetAddress remite = new InternetAddress(from);
        	        
        MimeBodyPart mimeBodyPart = new MimeBodyPart();
        mimeBodyPart.setDataHandler(new DataHandler(content, contenttype));

        MimeMultipart multipart = new MimeMultipart(getMultiparType());
        multipart.addBodyPart(mimeBodyPart);
        
        MimeMessage msg = new MimeMessage(msession);
        msg.addRecipient(Message.RecipientType.TO, destino);
        msg.setSubject(theSubject);
        msg.setContent(multipart);
        msg.setFrom(remite);
        	        	        
        Transport.send(msg);
        logger.debug("Envio de mail. TO: " + to + ", SUBJECT: " + theSubject + ", CONTENT: " + content);
	    	}catch (AddressException e){
	    		String mensaje = "AddressException - Error al enviar el mensaje. " + e.getMessage();
	    		logger.error(mensaje);
				throw new MailException (mensaje);
	    	} catch (MessagingException e) {
	    		String mensaje = "MessagingException - Error al enviar el mensaje. " + e.getMessage();
	    		logger.error(mensaje);
	    		throw new MailException (mensaje);
		}
    }


    /**
     * Sends a signed message by forwarding to sendMailTextoPlanoFirmado, which in turn calls
     * sendMailTextoPlanoFirmadoIAIK with a null cc.
     */
    @Override
    public void sendMailTextoPlano(String to, 
    								String from, 
    								String subjet, 
    								String content,
    								String usuario, 
    								String password) throws MailException {
    	logger.debug("ENVIAMOS EL TEXTO PLANO FIRMADO !!!!!!!!!!!!!");
        sendMailTextoPlanoFirmado( to,  from, subjet,  content, usuario,  password);
    }
    
    
    /**
     * CC overload that calls sendMailTextoPlanoFirmadoIAIK directly, so this message is signed as
     * well; the unsigned plain-text send is sendMailTextoPlanoSinFirmar.
     */
    @Override
    public void sendMailTextoPlano(String to,String cc,
			String from, 
			String subjet, 
			String content,
			String usuario, 
			String password) throws MailException{ 
		sendMailTextoPlanoFirmadoIAIK(to,  cc, from,  subjet,  content, usuario,  password);
}
    
    /**
     * 
     * @param to
     * @param from
     * @param subjet
     * @param filename Nombre del fichero a adjuntar
     * @throws MailException
     */
    @Override
    public void sendMailWhitAttachment(String to,
                                       String from, 
                                       String subjet, 
                                       String content,
                                       String filename) throws MailException {

        // Builds a two-part multipart, with the text body first and the file second as an
        // attachment, and sends it without authentication using the 10-second read timeout.
        String theSubject = null;

        try {        	
        	String smtphost = getSmtpHost();
	        String contenttype = getContentType();
	        String def_subject = getDefaultSubject();
	        
        	if (subjet == null){
	            theSubject = def_subject; 
	        } else { 
	            theSubject = subjet;
	        };
	        
	        Properties props = new Properties();
	        props.put("mail.smtp.host", smtphost);
	        props.put("mail.smtp.timeout", "10000");
	        Session msession = Session.getInstance(props, null);
	        
	        InternetAddress destino = new InternetAddress(to);
	        InternetAddress remite = new InternetAddress(from);
	        	        
	        MimeBodyPart mimeBodyPart = new MimeBodyPart();
	        mimeBodyPart.setDataHandler(new DataHandler(content, contenttype));
	        
	        MimeMultipart multipart = new MimeMultipart(getMultiparType());
	        multipart.addBodyPart(mimeBodyPart);
	        
	        mimeBodyPart = new MimeBodyPart();
	        // FileDataSource only records the path; the file is read when the message is written
	        // out during sending, so a missing or unreadable file is only detected at that point.
	        DataSource source = new FileDataSource(filename);
	        // With a DataSource the DataHandler takes its MIME type from FileDataSource, which
	        // derives it from the file name's extension.
	        mimeBodyPart.setDataHandler(new DataHandler(source));
	        // The attachment name header is the whole string passed in, directory included; the
	        // list overload uses only the last path component.
	        mimeBodyPart.setFileName(filename);	        
	        multipart.addBodyPart(mimeBodyPart);
	        
	        MimeMessage msg = new MimeMessage(msession);
	        msg.addRecipient(Message.RecipientType.TO, destino);
	        msg.setSubject(theSubject);
	        msg.setContent(multipart);
	        msg.setFrom(remite);
	        	        	        
	        Transport.send(msg);
	        logger.debug("Envio de mail. TO: " + to + ", SUBJECT: " + theSubject + ", CONTENT: " + content);
        } catch (AddressException e){
        	String mensaje = "AddressException - Error al enviar el mensaje. " + e.getMessage();
        	logger.error(mensaje);
    		throw new MailException (mensaje);
        } catch (MessagingException e) {
        	String mensaje = "MessagingException - Error al enviar el mensaje. " + e.getMessage();
        	logger.error(mensaje);
        	throw new MailException (mensaje);
        }
    }
    
    
    
    
    /**
     * Same two-part message as the attachment send above plus one CC recipient, built without the
     * read timeout property.
     */
    @Override
    public void sendMailWhitAttachment(String to,
            String cc,
            String from, 
            String subjet, 
            String content,
            String filename) throws MailException {

		String theSubject = null;

		try {        	
			String smtphost = getSmtpHost();
			String contenttype = getContentType();
			String def_subject = getDefaultSubject();
	        
			if (subjet == null){
	            theSubject = def_subject; 
	        } else { 
	            theSubject = subjet;
	        };
	        
	        Properties props = new Properties();
	        props.put("mail.smtp.host", smtphost);
	        Session msession = Session.getInstance(props, null);
	
	        InternetAddress destino = new InternetAddress(to);
	        // The CC address must parse like the others or the send fails before a connection is
	        // made.
	        InternetAddress destinoCopia = new InternetAddress(cc);
	        InternetAddress remite = new InternetAddress(from);
	        	        
	        MimeBodyPart mimeBodyPart = new MimeBodyPart();
	        mimeBodyPart.setDataHandler(new DataHandler(content, contenttype));
	        
	        MimeMultipart multipart = new MimeMultipart(getMultiparType());
	        multipart.addBodyPart(mimeBodyPart);
	        
	        mimeBodyPart = new MimeBodyPart();
	        DataSource source = new FileDataSource(filename);
	        mimeBodyPart.setDataHandler(new DataHandler(source));
	        mimeBodyPart.setFileName(filename);	        
	        multipart.addBodyPart(mimeBodyPart);
	        
	        MimeMessage msg = new MimeMessage(msession);
	        msg.addRecipient(Message.RecipientType.TO, destino);
	        msg.addRecipient(Message.RecipientType.CC, destinoCopia);
	        msg.setSubject(theSubject);
	        msg.setContent(multipart);
	        msg.setFrom(remite);
	        	        	        
	        Transport.send(msg);
	        logger.debug("Envio de mail. TO: " + to + ", SUBJECT: " + theSubject + ", CONTENT: " + content);
			}catch (AddressException e){
				String mensaje = "AddressException - Error al enviar el mensaje. " + e.getMessage();
				logger.error(mensaje);
				throw new MailException (mensaje);
			} catch (MessagingException e) {
				String mensaje = "MessagingException - Error al enviar el mensaje. " + e.getMessage();
				logger.error(mensaje);
				throw new MailException (mensaje);
			}
	}
	    
    /**
     * Authenticated send with any number of attachments: one body part for the text, then one per
     * path in filenames, in list order. An empty list yields a message containing the text part
     * only.
     */
    @Override
    public void sendMailWhitAttachment(String to,
    		String from, 
    		String subjet, 
    		String content,
    		String usuario, 
            String password,
    		List filenames) throws MailException {

		String theSubject = null;

		try {        	
			String smtphost = getSmtpHost();
			String contenttype = getContentType();
			String def_subject = getDefaultSubject();
	        
			if (subjet == null){
	            theSubject = def_subject; 
	        } else { 
	            theSubject = subjet;
	        };
	        
	        Properties props = new Properties();
	        props.put("mail.smtp.host", smtphost);
	        props.put("mail.smtp.auth", "true");
	        Authenticator auth = new MailAuthenticator(usuario, password);
	        Session msession = null;
	        SecurityManager security = System.getSecurityManager();
	        logger.debug("Security Manager: " + security);
	        if (security == null) {
	            msession = Session.getInstance(props, auth);
	        } else {
	            msession = Session.getDefaultInstance(props, auth);
	        }
	
	        InternetAddress destino = new InternetAddress(to);
	        InternetAddress remite = new InternetAddress(from);
	        
	        MimeBodyPart mimeBodyPart = new MimeBodyPart();
	        mimeBodyPart.setDataHandler(new DataHandler(content, contenttype));
	        
	        MimeMultipart multipart = new MimeMultipart(getMultiparType());
	        multipart.addBodyPart(mimeBodyPart);
	        
	        // Un adjunto por cada fichero de la lista
	        for(Iterator nombreFicheros = filenames.iterator(); nombreFicheros.hasNext();){
		        mimeBodyPart = new MimeBodyPart();
		        // Each element is cast to String, so the list must hold only path strings.
		        File fichero = new File((String)nombreFicheros.next());
		        DataSource source = new FileDataSource(fichero);
		        mimeBodyPart.setDataHandler(new DataHandler(source));
		        // Only the last path component becomes the attachment name; for example
		        // '/datos/salida/informe.pdf' is attached as 'informe.pdf'.
		        mimeBodyPart.setFileName(fichero.getName());	        
		        multipart.addBodyPart(mimeBodyPart);
	        }
	        
	        MimeMessage msg = new MimeMessage(msession);
	        msg.addRecipient(Message.RecipientType.TO, destino);
	        msg.setSubject(theSubject);
	        msg.setContent(multipart);
	        msg.setFrom(remite);
	        	        	        
	        Transport.send(msg);
	        logger.debug("Envio de mail. TO: " + to + ", SUBJECT: " + theSubject + ", CONTENT: " + content);
			}catch (AddressException e){
				String mensaje = "AddressException - Error al enviar el mensaje. " + e.getMessage();
				logger.error(mensaje);
				throw new MailException (mensaje);
			} catch (MessagingException e) {
				String mensaje = "MessagingException - Error al enviar el mensaje. " + e.getMessage();
				logger.error(mensaje);
				throw new MailException (mensaje);
			}
	}
    
    /**
     * Authenticated single-attachment variant; as in the unauthenticated one, the attachment name
     * is the full filename string, path included.
     */
    @Override
    public void sendMailWhitAttachment(String to,
            String from, 
            String subjet, 
            String content,
            String usuario, 
            String password,
            String filename) throws MailException {
			
			String theSubject = null;
			
			try {        	
				String smtphost = getSmtpHost();
				String contenttype = getContentType();
				String def_subject = getDefaultSubject();
			        
				if (subjet == null){
			     theSubject = def_subject; 
			 } else { 
			     theSubject = subjet;
			 };
			        
			 Properties props = new Properties();
			 props.put("mail.smtp.host", smtphost);
			 props.put("mail.smtp.auth", "true");
			 Authenticator auth = new MailAuthenticator(usuario, password);
			 Session msession = null;
			 SecurityManager security = System.getSecurityManager();
			 logger.debug("Security Manager: " + security);
			 if (security == null) {
			     msession = Session.getInstance(props, auth);
			 } else {
			     msession = Session.getDefaultInstance(props, auth);
			 }
			
			 InternetAddress destino = new InternetAddress(to);
			 InternetAddress remite = new InternetAddress(from);
			        	        
			 MimeBodyPart mimeBodyPart = new MimeBodyPart();
			 mimeBodyPart.setDataHandler(new DataHandler(content, contenttype));
			        
			 MimeMultipart multipart = new MimeMultipart(getMultiparType());
			 multipart.addBodyPart(mimeBodyPart);
			        
			 mimeBodyPart = new MimeBodyPart();
			 DataSource source = new FileDataSource(filename);
			 mimeBodyPart.setDataHandler(new DataHandler(source));
			 mimeBodyPart.setFileName(filename);	        
			 multipart.addBodyPart(mimeBodyPart);
			        
			 MimeMessage msg = new MimeMessage(msession);
			 msg.addRecipient(Message.RecipientType.TO, destino);
			 msg.setSubject(theSubject);
			 msg.setContent(multipart);
			 msg.setFrom(remite);
			        	        	        
			 Transport.send(msg);
			 logger.debug("Envio de mail. TO: " + to + ", SUBJECT: " + theSubject + ", CONTENT: " + content);
				}catch (AddressException e){
					String mensaje = "AddressException - Error al enviar el mensaje. " + e.getMessage();
					logger.error(mensaje);
					throw new MailException (mensaje);
				} catch (MessagingException e) {
					String mensaje = "MessagingException - Error al enviar el mensaje. " + e.getMessage();
					logger.error(mensaje);
					throw new MailException (mensaje);
				}
		}
    
    /**
     * Unsigned authenticated send whose body is always text/plain regardless of contentType. cc is
     * optional here: a null cc just adds no CC header.
     */
    @Override
    public void sendMailTextoPlanoSinFirmar(String to,String cc,
			String from, 
			String subjet, 
			String content,
			String usuario, 
			String password) throws MailException {

String theSubject = null;

try {        	
	String smtphost = getSmtpHost();
	//El mensaje se envia siempre text/plain
	String contenttype = "text/plain";
	// The subject still falls back to defaultSubject even though the content type is fixed.
	String def_subject = getDefaultSubject();
	
	if (subjet == null){
	    theSubject = def_subject; 
	} else { 
	    theSubject = subjet;
	};
	
	Properties props = new Properties();
	props.put("mail.smtp.host", smtphost);
	props.put("mail.smtp.auth", "true");
	Authenticator auth = new MailAuthenticator(usuario, password);
	Session msession = null;
	SecurityManager security = System.getSecurityManager();
	logger.debug("Security Manager: " + security);
	if (security == null) {
	    msession = Session.getInstance(props, auth);
	} else {
	    msession = Session.getDefaultInstance(props, auth);
	}

  
	InternetAddress destino = new InternetAddress(to);
	InternetAddress remite = new InternetAddress(from);
	        
	MimeBodyPart mimeBodyPart = new MimeBodyPart();
	mimeBodyPart.setDataHandler(new DataHandler(content, contenttype));
	
	MimeMultipart multipart = new MimeMultipart(getMultiparType());
	multipart.addBodyPart(mimeBodyPart);
	
	MimeMessage msg = new MimeMessage(msession);
	msg.addRecipient(Message.RecipientType.TO, destino);
 	      
	// The CC header is added only when cc is non-null; a non-null value must still be a valid
	// address.
	if(cc != null){
  		InternetAddress destinoCopia = new InternetAddress(cc);
  		msg.addRecipient(Message.RecipientType.CC, destinoCopia);
	}
	msg.setSubject(theSubject);
	msg.setContent(multipart);
	msg.setFrom(remite);
	        	        
	Transport.send(msg);
	logger.debug("Envio de mail. TO: " + to + ", SUBJECT: " + theSubject + ", CONTENT: " + content);
	}catch (AddressException e){
		String mensaje = "AddressException - Error al enviar el mensaje. " + e.getMessage();
		logger.error(mensaje);
		throw new MailException (mensaje);
	} catch (MessagingException e) {
		String mensaje = "MessagingException - Error al enviar el mensaje. " + e.getMessage();
		logger.error(mensaje);
		throw new MailException (mensaje);
	}
	}


	/**
	 * Single-recipient signed send that forwards to sendMailTextoPlanoFirmadoIAIK with a null cc.
	 */
	@Override
	public void sendMailTextoPlanoFirmado(String to, 
										   String from, 
										   String subject, 
										   String content,
										   String usuario, 
										   String password) throws MailException {
    sendMailTextoPlanoFirmadoIAIK(to, null, from, subject, content, usuario,password);
  }

  /**
   * CC overload of the signed send; both overloads end in sendMailTextoPlanoFirmadoIAIK with the
   * same arguments.
   */
  @Override
  public void sendMailTextoPlanoFirmado(String to, 
			   String cc, 
			   String from, 
			   String subject, 
			   String content,
			   String usuario, 
			   String password) throws MailException {
sendMailTextoPlanoFirmadoIAIK(to, cc, from, subject, content, usuario,password);
}  
	
	/**
	 * Signs and sends a text message. It builds an authenticated Session, asks FirmaMailIAIK for a
	 * signed Message made from content, to, cc and subject, and sends that message as returned.
	 * from is used only in the log line, and subject is passed as given, with no defaultSubject
	 * fallback.
	 */
	public void sendMailTextoPlanoFirmadoIAIK(String to, 
			   String cc, 
			   String from, 
			   String subject, 
			   String content,
			   String usuario, 
			   String password) throws MailException {

String theSubject = null;

try {        	
String smtphost = getSmtpHost();
Session msession = null;

Properties props = new Properties();
props.put("mail.smtp.host", smtphost);
props.put("mail.smtp.auth", "true");

Authenticator auth = new MailAuthenticator(usuario, password);

SecurityManager security = System.getSecurityManager();

// Same SecurityManager switch as the unsigned authenticated sends, so with a SecurityManager the
// default Session's original host and credentials are used.
if (security == null) {
msession = Session.getInstance(props, auth);
} else {
msession = Session.getDefaultInstance(props, auth);
}

// getInstance(null) is the form used by the non-FNMT signing paths; the FNMT variants pass the
// sender address instead.
FirmaMailIAIK firmaMail = FirmaMailIAIK.getInstance(null);
// Recipients, subject and signature all come from FirmaMensaje, and nothing is added to the
// message here before it is sent.
Message msg = firmaMail.FirmaMensaje(content, msession,to, cc, subject);


Transport.send(msg);
logger.debug("Envio de mail. TO: " + to + ", SUBJECT: " + theSubject + ", CONTENT: " + content + ", FROM: " + from);
}catch (AddressException e){
	// Each checked failure, whether from address parsing, transport, configuration, PKCS, I/O or
	// signing, is logged and rethrown as MailException with a prefix naming the original exception
	// type.
	String mensaje = "AddressException - Error al enviar el mensaje. " + e.getMessage();
	logger.error(mensaje);
	throw new MailException (mensaje);
} catch (MessagingException e) {
	String mensaje = "MessagingException - Error al enviar el mensaje. " + e.getMessage();
	logger.error(mensaje);
	throw new MailException (mensaje);
}catch (ConfigurationException e){
	String mensaje = "ConfigurationException - Error al enviar el mensaje. " + e.getMessage();
	logger.error(mensaje);
	throw new MailException (mensaje);
} catch (PKCSException e) {
	String mensaje = "PKCSException - Error al enviar el mensaje. " + e.getMessage();
	logger.error(mensaje);
	throw new MailException (mensaje);
}catch (IOException e){
	String mensaje = "IOException - Error al enviar el mensaje. " + e.getMessage();
	logger.error(mensaje);
	throw new MailException (mensaje);
}catch (ErrorSignMessageException e){
	String mensaje = "ErrorSignMessageException - Error al enviar el mensaje. " + e.getMessage();
	logger.error(mensaje);
	throw new MailException (mensaje);
}catch (DNSinEException e){
	// In this method only the DNSinEException branch logs the full stack trace before wrapping it.
	UtilTrazas.errorStackTrace(logger, e);
	String mensaje = "DNSinCNException - Error al enviar el mensaje. " + e.getMessage();
	logger.error(mensaje);
	throw new MailException (mensaje);
}  
	}

	 /**
	  * Resends a message stored on disk in RFC 822 form: the file is parsed into a MimeMessage
	  * bound to an authenticated Session and sent to the recipients recorded in it. Unlike the
	  * other senders, FileNotFoundException and MessagingException reach the caller unchanged
	  * rather than as MailException.
	  */
	 @Override
	 public void enviarEml(String ficheroEml, String usuario, String password) throws FileNotFoundException, MessagingException
	    {
				Properties props = new Properties();
				SecurityManager security = System.getSecurityManager();
				String smtphost = getSmtpHost();
		        props.put("mail.smtp.host", smtphost);
		        props.put("mail.smtp.auth", "true");
				Authenticator auth = new MailAuthenticator(usuario, password);
				Session session = null;
				
		        if (security == null) {
		            session = Session.getInstance(props, auth);
		        } else {
		            session = Session.getDefaultInstance(props, auth);
		        }                
		        // The MimeMessage constructor parses the whole file, so From, recipients, subject
		        // and body all come from it and none are set here.
		        MimeMessage mimemessage = new MimeMessage(session, new FileInputStream(ficheroEml));
		        Address[] direccionesTO = mimemessage.getAllRecipients();
		        // getAllRecipients combines TO, CC and BCC, and only the first entry is logged;
		        // the file must name at least one recipient for this step to succeed.
		        Address to = direccionesTO[0];
		        logger.debug("Enviar EML TO : " + to.toString());
		        // Delivery goes to all recipients of the parsed message, the same addresses read
		        // from the file.
		        Transport.send(mimemessage);
	    }
	 
		/**
		 * Sends content to one or more TO recipients, either as an unsigned multipart or, when
		 * firmado is true, as a message signed by FirmaMailIAIK. The recipient string is split and
		 * parsed before either branch runs, so a malformed entry stops the send before anything
		 * goes out.
		 */
		@Override
		public void sendMailHTML(String to, 
				  String from, 
				  String subjet, 
				  String content,
				  String usuario, 
				  String password, 
				  boolean firmado) throws MailException {

				String theSubject = null;
				
				try {        	
					String smtphost = getSmtpHost();
					String contenttype = getContentType();
					String def_subject = getDefaultSubject();
				
					if (subjet == null){
					 theSubject = def_subject; 
					} else { 
					 theSubject = subjet;
					};
					
					Properties props = new Properties();
					props.put("mail.smtp.host", smtphost);
					props.put("mail.smtp.auth", "true");
					Authenticator auth = new MailAuthenticator(usuario, password);
					Session msession = null;
					SecurityManager security = System.getSecurityManager();
					logger.debug("Security Manager: " + security);
					if (security == null) {
					 msession = Session.getInstance(props, auth);
					} else {
					 msession = Session.getDefaultInstance(props, auth);
					}
					
					// Destinatarios separados por ';'
					StringTokenizer st = new StringTokenizer (to, ";");
					// countTokens sizes the array before parsing, and StringTokenizer never
					// returns empty tokens, so 'a;;b;' yields two addresses, not four, and the
					// array has no empty slots.
					InternetAddress[] destino =new InternetAddress[st.countTokens()]; 
					
					int i = 0;
					
					while(st.hasMoreTokens()){
						// Each token is parsed on its own; a single bad token throws
						// AddressException and aborts the whole send, including the valid
						// addresses.
						destino[i] = new InternetAddress(st.nextToken());
						logger.debug("DIRECCION " + i + " VALE: " + destino[i].getAddress());
						i++;
					}
					logger.debug("DIRECCIONES VALE: " + to);
					logger.debug("InternetAddress vale : " + destino.toString());
					
					InternetAddress remite = new InternetAddress(from);
       
					MimeBodyPart mimeBodyPart = new MimeBodyPart();
					// This multipart is used only by the unsigned branch; the signed branch builds
					// its own S/MIME parts from content.
					mimeBodyPart.setDataHandler(new DataHandler(content, contenttype));
					MimeMultipart multipart = new MimeMultipart(getMultiparType());
					multipart.addBodyPart(mimeBodyPart);
				
					// Unsigned branch: all parsed addresses go into TO of one plain MimeMessage,
					// so every recipient sees the others.
					if (firmado==false){
						MimeMessage msg = new MimeMessage(msession);
						msg.addRecipients(Message.RecipientType.TO, destino);
						msg.setSubject(theSubject);
						msg.setContent(multipart);
						msg.setFrom(remite);
						Transport.send(msg);
						logger.debug("Envio de mail. TO: " + to + ", SUBJECT: " + theSubject + ", CONTENT: " + content);  
					}else{
						try{
							// Signed branch: the body goes into an SMimeBodyPart inside an
							// SMimeMultipart of subtype alternative, independent of multiparType,
							// and FirmaMensajeHTML builds the final message from that multipart.
							SMimeBodyPart mimeBodyPart2 = new SMimeBodyPart();
							mimeBodyPart2.setDataHandler(new DataHandler(content, contenttype));
							SMimeMultipart multipart2 = new SMimeMultipart("alternative");
							multipart2.addBodyPart(mimeBodyPart2);
							
							FirmaMailIAIK firmaMail = FirmaMailIAIK.getInstance(null);
							// The raw semicolon-separated to string, not the parsed array, is
							// handed to FirmaMensajeHTML together with the resolved subject and a
							// null cc.
							Message msg = firmaMail.FirmaMensajeHTML(multipart2, msession, to, null, theSubject);					                    				
							Transport.send(msg);
							logger.debug("Envio de mail. TO: " + to + ", SUBJECT: " + theSubject + ", CONTENT: " + content + ", FROM: " + from);
						} catch (FileNotFoundException e) {
							// FileNotFoundException is a subclass of IOException, so it must be
							// caught first; each signing failure is logged with its stack trace
							// and wrapped as MailException.
							UtilTrazas.errorStackTrace(logger, e);
							throw new MailException ("FileNotFoundException - Error al enviar el mensaje. " + e.getMessage());
						} catch (IOException e) {
							UtilTrazas.errorStackTrace(logger, e);
							throw new MailException ("IOException - Error al enviar el mensaje. " + e.getMessage());
						} catch (PKCSException e) {
							UtilTrazas.errorStackTrace(logger, e);
							throw new MailException ("PKCSException - Error al enviar el mensaje. " + e.getMessage());
						} catch (DNSinEException e) {
							UtilTrazas.errorStackTrace(logger, e);
							throw new MailException ("DNSinEException - Error al enviar el mensaje. " + e.getMessage());
						} catch (ErrorSignMessageException e) {
							UtilTrazas.errorStackTrace(logger, e);
							throw new MailException ("ErrorSignMessageException - Error al enviar el mensaje. " + e.getMessage());
						}
					}
			}catch (AddressException e){
				// AddressException from recipient parsing and MessagingException from either
				// branch arrive here; ConfigurationException can only come from the signing calls
				// of the signed branch.
				String mensaje = "AddressException - Error al enviar el mensaje. " + e.getMessage();
				logger.error(mensaje);
				throw new MailException (mensaje);
			} catch (MessagingException e) {
				String mensaje = "MessagingException - Error al enviar el mensaje. " + e.getMessage();
				logger.error(mensaje);
				throw new MailException (mensaje);
			}catch (ConfigurationException e) {
			String mensaje = "ConfigurationException - Error al enviar el mensaje. " + e.getMessage();
			logger.error(mensaje);
			throw new MailException (mensaje);
		}
			}

		/**
		 * Same as sendMailHTML, but the recipients go into BCC so they cannot see one another. If
		 * delivery partly fails, the send is repeated, restricted to the addresses the server left
		 * valid but unsent.
		 */
		@Override
		public void sendMailHTMLCopiaOculta(String to, 
				  String from, 
				  String subjet, 
				  String content,
				  String usuario, 
				  String password, 
				  boolean firmado) throws MailException {

				String theSubject = null;
				
				try {        	
					String smtphost = getSmtpHost();
					String contenttype = getContentType();
					String def_subject = getDefaultSubject();
				
					if (subjet == null){
					 theSubject = def_subject; 
					} else { 
					 theSubject = subjet;
					}
					
					Properties props = new Properties();
					props.put("mail.smtp.host", smtphost);
					props.put("mail.smtp.auth", "true");
					Authenticator auth = new MailAuthenticator(usuario, password);
					Session msession = null;
					SecurityManager security = System.getSecurityManager();
					logger.debug("Security Manager: " + security);
					if (security == null) {
					 msession = Session.getInstance(props, auth);
					} else {
					 msession = Session.getDefaultInstance(props, auth);
					}
					
					// Destinatarios separados por ';'
					StringTokenizer st = new StringTokenizer (to, ";");
					InternetAddress[] destino =new InternetAddress[st.countTokens()]; 
					
					int i = 0;
					
					while(st.hasMoreTokens()){
						destino[i] = new InternetAddress(st.nextToken());
						logger.debug("DIRECCION " + i + " VALE: " + destino[i].getAddress());
						i++;
					}
					logger.debug("DIRECCIONES VALE: " + to);
					logger.debug("InternetAddress vale : " + destino.toString());
					
					InternetAddress remite = new InternetAddress(from);
       
					MimeBodyPart mimeBodyPart = new MimeBodyPart();
					mimeBodyPart.setDataHandler(new DataHandler(content, contenttype));
					MimeMultipart multipart = new MimeMultipart(getMultiparType());
					multipart.addBodyPart(mimeBodyPart);
				
					if (firmado==false){
						MimeMessage msg = new MimeMessage(msession);
						// BCC only, with no TO header; the recipients are still those parsed from
						// the semicolon list.
						msg.addRecipients(Message.RecipientType.BCC, destino);
						msg.setSubject(theSubject);
						msg.setContent(multipart);
						msg.setFrom(remite);
						Transport.send(msg);
						logger.debug("Envio de mail. TO: " + to + ", SUBJECT: " + theSubject + ", CONTENT: " + content);  
					}else{
						try{
							SMimeBodyPart mimeBodyPart2 = new SMimeBodyPart();
							mimeBodyPart2.setDataHandler(new DataHandler(content, contenttype));
							SMimeMultipart multipart2 = new SMimeMultipart("alternative");
							multipart2.addBodyPart(mimeBodyPart2);
							
							FirmaMailIAIK firmaMail = FirmaMailIAIK.getInstance(null);
							Message msg = firmaMail.FirmaMensajeHTML(multipart2, msession, to, null, theSubject);					                    				
							// Any TO recipients the signed message carries are cleared, and BCC is
							// set to the parsed list, so recipients stay hidden from one another
							// in the signed path too.
							msg.setRecipients(Message.RecipientType.TO, null);
							msg.setRecipients(Message.RecipientType.BCC, destino);
							Transport.send(msg);
							logger.debug("Envio de mail. TO: " + to + ", SUBJECT: " + theSubject + ", CONTENT: " + content + ", FROM: " + from);
						} catch (FileNotFoundException e) {
							UtilTrazas.errorStackTrace(logger, e);
							throw new MailException ("FileNotFoundException - Error al enviar el mensaje. " + e.getMessage());
						} catch (IOException e) {
							UtilTrazas.errorStackTrace(logger, e);
							throw new MailException ("IOException - Error al enviar el mensaje. " + e.getMessage());
						} catch (PKCSException e) {
							UtilTrazas.errorStackTrace(logger, e);
							throw new MailException ("PKCSException - Error al enviar el mensaje. " + e.getMessage());
						} catch (DNSinEException e) {
							UtilTrazas.errorStackTrace(logger, e);
							throw new MailException ("DNSinEException - Error al enviar el mensaje. " + e.getMessage());
						} catch (ErrorSignMessageException e) {
							UtilTrazas.errorStackTrace(logger, e);
							throw new MailException ("ErrorSignMessageException - Error al enviar el mensaje. " + e.getMessage());
						}
					}
			}catch (AddressException e){
				String mensaje = "AddressException - Error al enviar el mensaje. " + e.getMessage();
				logger.error(mensaje);
				throw new MailException (mensaje);
			} catch (MessagingException mex) {
				// The retry logic walks the exception chain: each link is logged with a running
				// number, and a SendFailedException reveals which addresses were rejected and
				// which valid ones were left unsent.
				int n = 0;
				MessagingException _mex = mex;
				// Recorre las excepciones encadenadas
				while (_mex != null) {
				   logger.error("--- Chained exception " + ++n + "----");
				   UtilTrazas.errorStackTrace(logger, _mex);

				   if (_mex instanceof SendFailedException) {
				      SendFailedException sfex = (SendFailedException)_mex;
				      // Invalid addresses are only logged here; they are not reported back to the
				      // caller.
				      Address[] invalid = sfex.getInvalidAddresses();
				      if (invalid != null) {
				          logger.debug("    ** Invalid Addresses");
				          if (invalid != null) {
				              for (int j = 0; j < invalid.length; j++)
				                 logger.debug("         " + invalid[j]);
				          }
				      }
				      Address[] valid = sfex.getValidUnsentAddresses();
				      if (valid != null) {
				          logger.debug("    ** Valid Addresses");
				          if (valid != null) {
				             // to is rebuilt as a semicolon list of the valid unsent addresses, so
				             // valid a and b give 'a;b;'; the trailing separator is dropped again
				             // by StringTokenizer on the retry.
				             to = "";
				              for (int j = 0; j < valid.length; j++){
				                 logger.debug("         " + valid[j]);
				                 to = to + valid[j].toString() + ";";
				              }
				          }
				          // The retry happens only when at least one valid address remains and the
				          // exception text contains 'Sending failed'. The recursive call re-signs
				          // when firmado is set and reports its own failures, after which this
				          // call returns without error.
				          if (valid.length >= 1 && sfex.toString().indexOf("Sending failed") != -1){
				        	  logger.debug("Enviando Correos Validos");
				        	  sendMailHTMLCopiaOculta(to, from, subjet, content, usuario, password, firmado);
				        	  return;
				          }
			          }
				   }
				   // getNextException returns a general Exception, so only MessagingException
				   // links are followed; the walk stops at the first link of another type or at
				   // the end of the chain.
				   _mex = _mex.getNextException() instanceof MessagingException ? (MessagingException) _mex.getNextException() : null;
				}
				// Reached when no link led to a retry; the message of the top-level exception is
				// what the caller receives.
				String mensaje = "MessagingException - Error al enviar el mensaje. " + mex.getMessage();
				logger.error(mensaje);
				throw new MailException (mensaje);
			}catch (ConfigurationException e) {
			String mensaje = "ConfigurationException - Error al enviar el mensaje. " + e.getMessage();
			logger.error(mensaje);
			throw new MailException (mensaje);
		}
			}

	// Envio en copia oculta a varios destinatarios; si hay errores se reintenta con las
	// direcciones validas y se devuelven las direcciones invalidas
		@Override
		public Address[] sendMailHTMLCopiaOcultaValidas(String to, 
				  String from, 
				  String subjet, 
				  String content,
				  String usuario, 
				  String password, 
				  boolean firmado) throws MailException {

				// Returns null when every recipient was accepted. When a retry happens, the array
				// returned is the invalid list from this call's failure; the value returned by the
				// retry is dropped, so addresses rejected only on the retry are not included.
				String theSubject = null;
				
				try {        	
					String smtphost = getSmtpHost();
					String contenttype = getContentType();
					String def_subject = getDefaultSubject();
				
					if (subjet == null){
					 theSubject = def_subject; 
					} else { 
					 theSubject = subjet;
					};
					
					Properties props = new Properties();
					props.put("mail.smtp.host", smtphost);
					props.put("mail.smtp.auth", "true");
					Authenticator auth = new MailAuthenticator(usuario, password);
					Session msession = null;
					SecurityManager security = System.getSecurityManager();
					logger.debug("Security Manager: " + security);
					if (security == null) {
					 msession = Session.getInstance(props, auth);
					} else {
					 msession = Session.getDefaultInstance(props, auth);
					}
					
					// Destinatarios separados por ';'
					StringTokenizer st = new StringTokenizer (to, ";");
					// Same semicolon splitting as sendMailHTML: empty tokens are skipped, and one
					// malformed address aborts the call with MailException.
					InternetAddress[] destino =new InternetAddress[st.countTokens()]; 
					
					int i = 0;
					
					while(st.hasMoreTokens()){
						destino[i] = new InternetAddress(st.nextToken());
						logger.debug("DIRECCION " + i + " VALE: " + destino[i].getAddress());
						i++;
					}
					logger.debug("DIRECCIONES VALE: " + to);
					logger.debug("InternetAddress vale : " + destino.toString());
					
					InternetAddress remite = new InternetAddress(from);
						   
					MimeBodyPart mimeBodyPart = new MimeBodyPart();
					mimeBodyPart.setDataHandler(new DataHandler(content, contenttype));
					MimeMultipart multipart = new MimeMultipart(getMultiparType());
					multipart.addBodyPart(mimeBodyPart);
				
					if (firmado==false){
						MimeMessage msg = new MimeMessage(msession);
						// Unsigned path: all addresses go into BCC only, with no TO header.
						msg.addRecipients(Message.RecipientType.BCC, destino);
						msg.setSubject(theSubject);
						msg.setContent(multipart);
						msg.setFrom(remite);
						Transport.send(msg);
						logger.debug("Envio de mail. TO: " + to + ", SUBJECT:" + theSubject + ", CONTENT: " + content);  
						// null tells the caller that no address was rejected.
						return null;
					}else{
						try{
							SMimeBodyPart mimeBodyPart2 = new SMimeBodyPart();
							mimeBodyPart2.setDataHandler(new DataHandler(content, contenttype));
							SMimeMultipart multipart2 = new SMimeMultipart("alternative");
							multipart2.addBodyPart(mimeBodyPart2);
							
							FirmaMailIAIK firmaMail = FirmaMailIAIK.getInstance(null);
							Message msg = firmaMail.FirmaMensajeHTML(multipart2, msession, to, null, theSubject);					                    				
							msg.setRecipients(Message.RecipientType.TO, null);
							// As in sendMailHTMLCopiaOculta, the signed message's TO list is
							// replaced by BCC to the parsed addresses.
							msg.setRecipients(Message.RecipientType.BCC, destino);
							Transport.send(msg);
							logger.debug("Envio de mail. TO: " + to + ", SUBJECT:" + theSubject + ", CONTENT: " + content + ", FROM: " + from);
							// Successful signed send, so likewise no rejected addresses to report.
							return null;
						} catch (FileNotFoundException e) {
							UtilTrazas.errorStackTrace(logger, e);
							throw new MailException ("FileNotFoundException - Error al enviar el mensaje. " + e.getMessage());
						} catch (IOException e) {
							UtilTrazas.errorStackTrace(logger, e);
							throw new MailException ("IOException - Error al enviar el mensaje. " + e.getMessage());
						} catch (PKCSException e) {
							UtilTrazas.errorStackTrace(logger, e);
							throw new MailException ("PKCSException - Error al enviar el mensaje. " + e.getMessage());
						} catch (DNSinEException e) {
							UtilTrazas.errorStackTrace(logger, e);
							throw new MailException ("DNSinEException - Error al enviar el mensaje. " + e.getMessage());
						} catch (ErrorSignMessageException e) {
							UtilTrazas.errorStackTrace(logger, e);
							throw new MailException ("ErrorSignMessageException - Error al enviar el mensaje. " + e.getMessage());
						}
					}
			}catch (AddressException e){
				String mensaje = "AddressException - Error al enviar el mensaje. " + e.getMessage();
				logger.error(mensaje);
				throw new MailException (mensaje);
			} catch (MessagingException mex) {
				MessagingException _mex = mex;
				int n = 0;
				Address[] invalid = null;
				
				while (_mex != null) {
					logger.debug("--- Chained exception " + ++n + "----");
				    UtilTrazas.errorStackTrace(logger, _mex);

					if (_mex instanceof SendFailedException) {
				      SendFailedException sfex = (SendFailedException)_mex;
				      
				      //Se controla por si el error conectar con el servidor SMTP y al menos hay algún detinatario correcto
				      if (sfex.toString().indexOf("Sending failed") != -1){
				    	  // Unlike sendMailHTMLCopiaOculta, the 'Sending failed' test guards the
				    	  // whole block, and once it matches this method returns at the end of the
				    	  // block even when no valid address remained to retry.
				    	  invalid = sfex.getInvalidAddresses();
					      if (invalid != null) {
					          logger.debug("    ** Invalid Addresses");
					          if (invalid != null) {
					              for (int j = 0; j < invalid.length; j++)
					                 logger.debug("         " + invalid[j]);
					          }
					      }
					      Address[] valid = sfex.getValidUnsentAddresses();
					      if (valid != null) {
					    	  logger.debug("    ** Valid Addresses");
					    	  if (valid != null) {
					    		  // to is rebuilt from the valid unsent addresses, each followed
					    		  // by ';', exactly as in sendMailHTMLCopiaOculta.
					    		  to = "";
					              for (int j = 0; j < valid.length; j++){
					            	  logger.debug("         " + valid[j]);
					            	  to = to + valid[j].toString() + ";";
					              }
					          }
					          if (valid.length >= 1){
					        	  logger.debug("Enviando Correos Validos: " + to);
					        	  // Recursive retry with the valid addresses only; its return
					        	  // value is not used.
					        	  sendMailHTMLCopiaOcultaValidas(to, from, subjet, content, usuario, password, firmado);
					          }
					      }
					      // Returned whether or not a retry took place; it may be null if the
					      // server reported no invalid addresses.
					      return invalid;
				      }
				   }
					// Links whose text lacks 'Sending failed' are skipped, and the walk moves on
					// down the chain.
					_mex = _mex.getNextException() instanceof MessagingException ? (MessagingException) _mex.getNextException() : null;
				}
				String mensaje = "MessagingException - Error al enviar el mensaje. " + mex.getMessage();
				logger.error(mensaje);
				throw new MailException (mensaje);
			}catch (ConfigurationException e) {
			String mensaje = "ConfigurationException - Error al enviar el mensaje. " + e.getMessage();
			logger.error(mensaje);
			throw new MailException (mensaje);
		}
			}

	/**
	 * Sends one message to a long recipient list in BCC batches of registros addresses over a
	 * single SMTP connection, starting at index destEnviados of to. It reports how many recipients
	 * were accepted and how many were not. Errors end the run early and still return the counts
	 * reached so far instead of throwing.
	 */
	@Override
	public ResultadoEnvioTO sendMailMasivosHTMLCopiaOcultaValidas(ArrayList<String> to, 
			  String from, 
			  String subjet, 
			  String content,
			  String usuario, 
			  String password, 
			  boolean firmado, 
			  int registros,
			  String time_out,
			  int sleepTime,
			  int destEnviados) throws MailException {        
	     Transport t = null;
	     // Holds the addresses of the batch being filled; its size registros is the batch size and
	     // must be at least 1, since it is also used as a modulus below.
	     InternetAddress[] destinoAux = new InternetAddress[registros];
	     // Batch addresses as text, used only for the per-batch log line.
	     StringBuffer mails = new StringBuffer("");
	     int i=0;
	     int totalPaquetes = 0;
	     int contPaquetes =0;
	     int x;
	     int enviadas=0;
	     int noEnviadas=0;
	     String theSubject = null;
	     InternetAddress[] destino = null;
	     
     	String smtphost = getSmtpHost();
	    String contenttype = getContentType();
	    String def_subject = getDefaultSubject();
	
	    if (subjet == null){
	     theSubject = def_subject; 
	    } else { 
	     theSubject = subjet;
	    };
		
		Properties props = new Properties();
		props.put("mail.smtp.host", smtphost);
		// Both the connection timeout and the read timeout come from time_out, a millisecond count
		// given as text.
		props.put("mail.smtp.connectiontimeout", time_out);
		props.put("mail.smtp.timeout", time_out);
		props.put("mail.smtp.auth", "true");

		Authenticator auth = new MailAuthenticator(usuario, password);
		Session msession = null;
		SecurityManager security = System.getSecurityManager();
		logger.debug("Security Manager: " + security);
		if (security == null) {
		 msession = Session.getInstance(props, auth);
		} else { 
		 msession = Session.getDefaultInstance(props, auth);
		}
	
	    MimeBodyPart mimeBodyPart = new MimeBodyPart();
	    MimeMultipart multipart = new MimeMultipart(getMultiparType());
	
	    // One Message is built once and reused for every batch; only its BCC list changes between
	    // sends.
	    Message msg = new MimeMessage(msession);
	     try{
	          mimeBodyPart.setDataHandler(new DataHandler(content, contenttype));
	          multipart.addBodyPart(mimeBodyPart);
	          
	          InternetAddress remite = new InternetAddress(from);
	          
	          msg.setSubject(theSubject);
	          msg.setContent(multipart);
	          msg.setFrom(remite);
	           
	      } catch (AddressException e1) {
	    	  // Errors while setting the body, subject or sender are only logged, and sending then
	    	  // goes on with whatever parts were set.
	    	  UtilTrazas.errorStackTrace(logger, e1);
	
	     } catch (MessagingException e1) {
	    	 UtilTrazas.errorStackTrace(logger, e1);
	 }
	     try{
			     // The connection is opened once; connect() without arguments takes the host from
			     // the properties and the credentials from the Authenticator.
			     t = msession.getTransport("smtp");
			     
			     //Conectar con el servidor de correo
			     logger.debug("Conectando con el servidor de correo..");
			     t.connect();
			     
			     logger.debug("Enviando mensaje..");
			     long startTime = System.currentTimeMillis();
			     // x walks the list from destEnviados, and i counts the addresses parsed into the
			     // current batch. Invalid addresses are logged and skipped, but they still count
			     // toward the batch boundary.
			     for(x = destEnviados; x < to.size(); x++){
			    	try{
			         mails = mails.append(to.get(x)+";");
					 destinoAux[i] = new InternetAddress(to.get(x));
			         i++;
			     }catch(AddressException ex){
			    	 String mensaje = "AddressException - Error al enviar el mensaje. " + ex.getMessage();
			    	 logger.error(mensaje);
			    	 UtilTrazas.errorStackTrace(logger, ex);
			     }
			     // A batch is sent when x+1-destEnviados is a multiple of registros or the last
			     // element is reached, provided it holds at least one address. With 7 addresses,
			     // registros 3 and destEnviados 0, sends happen at x=2 and x=5 with full batches
			     // and at x=6 with a final batch of one.
			     if ((((x+1-destEnviados)%registros == 0) || ((x+1) == to.size())) && i > 0){//cada paquete de registros, o al final
			    	 try{ 
						         // A partial final batch is copied into an array of exactly i
						         // entries; a full batch uses Arrays.copyOf with i, which is less
						         // than registros when some addresses in it were invalid.
						         if (((x+1-destEnviados)%registros) != 0){//ultimo envio
							         destino = new InternetAddress[i];
							         for (int j =0; j < destino.length;j++){
							        	 destino[j] = destinoAux[j];
							         }
							         msg.addRecipients(Message.RecipientType.BCC, destino);
						         } else {
									 msg.addRecipients(Message.RecipientType.BCC, Arrays.copyOf(destinoAux, i));
									 contPaquetes++;
							     }
						         
						         // A fresh buffer and i=0 start the next batch only after a send
						         // has been attempted, so the next batch never repeats addresses
						         // from this one.
						         destinoAux = new InternetAddress[registros];
						         i=0;	
						         // totalPaquetes only numbers the batch in the log: full batches
						         // are counted by contPaquetes, and a partial final batch adds
						         // one, so the 7/3 example logs 1, 2 and 3.
						         if (((x+1-destEnviados)%registros) == 0) {
									 totalPaquetes = contPaquetes;
								 }else {
									 totalPaquetes = contPaquetes + 1;
								 }
								 logger.debug("Envio de mail " + String.valueOf(totalPaquetes) + ". TO: " + mails + ", SUBJECT: " + theSubject + ", CONTENT: " + content);  
								 mails = new StringBuffer("");
								 long oneStartTime = System.currentTimeMillis();
								 // Sends to exactly the current BCC list over the open connection
								 // and leaves the connection open for the next batch, unlike the
								 // static Transport.send.
								 t.sendMessage(msg, msg.getAllRecipients());
								 // enviadas grows by the size of this batch, read back from the
								 // message, only after sendMessage has returned without error.
								 enviadas += msg.getAllRecipients().length;
									 
							    try {
									// Pause of sleepTime milliseconds after each batch; an
									// interrupt only cuts the pause short and is logged.
									Thread.sleep(sleepTime);
								} catch (InterruptedException e) {
									UtilTrazas.errorStackTrace(logger, e);
							 }
							     long oneStopTime = System.currentTimeMillis();
							     // Clearing BCC keeps the batches separate; without it each
							     // addRecipients call would add to the previous batch's recipients
							     // and they would be sent again.
							     msg.setRecipients(Message.RecipientType.BCC, null);
								 logger.debug("tiempo de envio de un paquete: " + String.valueOf((oneStopTime-oneStartTime)));
			    		}catch (MessagingException mex) {
			    			// noEnviadas is everything from destEnviados on that was not counted
			    			// as sent, so it includes the failed batch, the batches never reached
			    			// and any addresses skipped as invalid; 7 addresses from 0 with the
			    			// third batch failing give 6 sent and 1 unsent.
			    			noEnviadas = to.size()-destEnviados-enviadas;
			    			ResultadoEnvioTO resultEnvio = new ResultadoEnvioTO();
			    			resultEnvio.setUnsentAddress(noEnviadas);
			    			resultEnvio.setSentAddress(enviadas);
							UtilTrazas.errorStackTrace(logger, mex);
			    			return resultEnvio;
			    		}
		         catch (Exception e) {
					// Any other failure inside a batch ends the run with the same count
					// computation.
					noEnviadas = to.size()-destEnviados-enviadas;
					ResultadoEnvioTO resultEnvio = new ResultadoEnvioTO();
					resultEnvio.setUnsentAddress(noEnviadas);
					resultEnvio.setSentAddress(enviadas);
					UtilTrazas.errorStackTrace(logger, e);
					return resultEnvio;
				}
			    }
			    }
			    long stopTime = System.currentTimeMillis();
			    logger.debug("Tiempo total del envio: " + String.valueOf((stopTime-startTime)));
			    // Cerrar el transporte
			    logger.debug("Cerrando conexión con el servidor de correo..");
			    // Normal completion closes the connection here; the finally block checks
			    // isConnected, so it does not close it a second time.
			    t.close();
			    logger.debug("Mensaje Enviado: TO: " + to + ", SUBJECT: " + theSubject + ", CONTENT: " + content);
	    	}catch(Exception me){
	    			// Failures outside the batch block, such as the connection attempt, also end
	    			// the run with counts instead of an exception.
	    			String mensaje = "ConfigurationException - Error al enviar el mensaje. " + me.getMessage();
	    			logger.error(mensaje);
	    			UtilTrazas.errorStackTrace(logger, me);
					noEnviadas = to.size()-destEnviados-enviadas;
					ResultadoEnvioTO resultEnvio = new ResultadoEnvioTO();
					resultEnvio.setUnsentAddress(noEnviadas);
					resultEnvio.setSentAddress(enviadas);
					return resultEnvio;
		    }finally{
	    		// Runs on every exit, including the early returns above, and closes the connection
	    		// if it is still open; a failed close is logged and swallowed.
	    		if(t.isConnected()){
	    			logger.debug("Finally: Conexión establecida. Se procede a desconectar");
	    			try {
						t.close();
					} catch (MessagingException e) {
						logger.error("Finally: Error al cerrar la conexión: "+ e.getMessage());
						UtilTrazas.errorStackTrace(logger, e);
					}
	    			logger.debug("Finally: Conexión cerrada");
	    		}else{
	    			logger.debug("Finally: Conexión no abierta o cerrada con anterioridad.");
	    		}
			}
	    	// Normal end: if every batch was accepted and no address was invalid, noEnviadas is 0.
	    	noEnviadas = to.size()-destEnviados-enviadas;
			ResultadoEnvioTO resultEnvio = new ResultadoEnvioTO();
			resultEnvio.setUnsentAddress(noEnviadas);
			resultEnvio.setSentAddress(enviadas);
			return resultEnvio;    	   
	    }	

	@Override
	public void sendMailTextoPlanoFirmadoYCifrado(String to, 
			   String cc, 
			   String from, 
			   String subject, 
			   String content,
			   String usuario, 
			   String password,
			   String rutaCertCifrado) throws MailException {
		// Forwards every argument unchanged to the IAIK implementation below.
		sendMailTextoPlanoFirmadoYCifradoIAIK(to, cc, from, subject, content, usuario, password, rutaCertCifrado);
		}  

	/**
	 * Signed-and-encrypted counterpart of sendMailTextoPlanoFirmadoIAIK: rutaCertCifrado goes to
	 * FirmaYCifraMensaje along with the content and addressing, and the returned message is sent
	 * as is. from is not used, and no subject fallback applies.
	 */
	public void sendMailTextoPlanoFirmadoYCifradoIAIK(String to, 
			   String cc, 
			   String from, 
			   String subject, 
			   String content,
			   String usuario, 
			   String password,
			   String rutaCertCifrado) throws MailException {

		try {        	
			String smtphost = getSmtpHost();
			Session msession = null;
			
			Properties props = new Properties();
			props.put("mail.smtp.host", smtphost);
			props.put("mail.smtp.auth", "true");
			
			Authenticator auth = new MailAuthenticator(usuario, password);
			
			SecurityManager security = System.getSecurityManager();
			
			if (security == null) {
			msession = Session.getInstance(props, auth);
			} else {
			msession = Session.getDefaultInstance(props, auth);
			}

			FirmaMailIAIK firmaMail = FirmaMailIAIK.getInstance(null);
			// Signing, encryption, recipients and subject are all handled by FirmaYCifraMensaje;
			// this method only supplies the Session and sends the result.
			Message msg = firmaMail.FirmaYCifraMensaje(content, msession,to, cc, subject,rutaCertCifrado);
			
			
			Transport.send(msg);
			}catch (AddressException e){
				// Failures are wrapped as MailException in the same way as in the signed-only
				// send, with the stack trace logged only for DNSinEException.
				String mensaje = "AddressException - Error al enviar el mensaje. " + e.getMessage();
				logger.error(mensaje);
				throw new MailException (mensaje);
			} catch (MessagingException e) {
				String mensaje = "MessagingException - Error al enviar el mensaje. " + e.getMessage();
				logger.error(mensaje);
				throw new MailException (mensaje);
			}catch (ConfigurationException e){
				String mensaje = "ConfigurationException - Error al enviar el mensaje. " + e.getMessage();
				logger.error(mensaje);
				throw new MailException (mensaje);
			} catch (PKCSException e) {
				String mensaje = "PKCSException - Error al enviar el mensaje. " + e.getMessage();
				logger.error(mensaje);
				throw new MailException (mensaje);
			}catch (IOException e){
				String mensaje = "IOException - Error al enviar el mensaje. " + e.getMessage();
				logger.error(mensaje);
				throw new MailException (mensaje);
			}catch (ErrorSignMessageException e){
				String mensaje = "ErrorSignMessageException - Error al enviar el mensaje. " + e.getMessage();
				logger.error(mensaje);
				throw new MailException (mensaje);
			}catch (DNSinEException e){
				String mensaje = "DNSinCNException - Error al enviar el mensaje. " + e.getMessage();
				logger.error(mensaje);
				UtilTrazas.errorStackTrace(logger, e);
				throw new MailException (mensaje);
			}    
			}
	
	 @Override
	 public void sendMailTextoPlanoAttachFirmadoYCifrado(String to, 
				String cc, 
				String from, 
				String subject, 
				String content,
				String usuario, 
				String password,
				String rutaCertCifrado,
				String rutaAttach) throws MailException {
			 // Forwards every argument unchanged to the IAIK implementation below.
			 sendMailTextoPlanoAttachFirmadoYCifradoIAIK(to, cc, from, subject, content, usuario, password, rutaCertCifrado, rutaAttach);
			}  

		/**
		 * Same steps as the encrypted send above, with rutaAttach also passed to
		 * FirmaYCifraMensajeConAttach.
		 */
		public void sendMailTextoPlanoAttachFirmadoYCifradoIAIK(String to, 
				   String cc, 
				   String from, 
				   String subject, 
				   String content,
				   String usuario, 
				   String password,
				   String rutaCertCifrado,
				   String rutaAttach) throws MailException {

			try {        	
				String smtphost = getSmtpHost();
				Session msession = null;
				
				Properties props = new Properties();
				props.put("mail.smtp.host", smtphost);
				props.put("mail.smtp.auth", "true");
				
				Authenticator auth = new MailAuthenticator(usuario, password);
				
				SecurityManager security = System.getSecurityManager();
				
				if (security == null) {
				msession = Session.getInstance(props, auth);
				} else {
				msession = Session.getDefaultInstance(props, auth);
				}
				

				FirmaMailIAIK firmaMail = FirmaMailIAIK.getInstance(null);
				Message msg = firmaMail.FirmaYCifraMensajeConAttach(content, msession,to, cc, subject,rutaCertCifrado, rutaAttach);
				
				
				Transport.send(msg);
				}catch (AddressException e){
					String mensaje = "AddressException - Error al enviar el mensaje. " + e.getMessage();
					logger.error(mensaje);
					throw new MailException (mensaje);
				} catch (MessagingException e) {
					String mensaje = "MessagingException - Error al enviar el mensaje. " + e.getMessage();
					logger.error(mensaje);
					throw new MailException (mensaje);
				}catch (ConfigurationException e){
					String mensaje = "ConfigurationException - Error al enviar el mensaje. " + e.getMessage();
					logger.error(mensaje);
					throw new MailException (mensaje);
				} catch (PKCSException e) {
					String mensaje = "PKCSException - Error al enviar el mensaje. " + e.getMessage();
					logger.error(mensaje);
					throw new MailException (mensaje);
				}catch (IOException e){
					String mensaje = "IOException - Error al enviar el mensaje. " + e.getMessage();
					logger.error(mensaje);
					throw new MailException (mensaje);
				}catch (ErrorSignMessageException e){
					String mensaje = "ErrorSignMessageException - Error al enviar el mensaje. " + e.getMessage();
					logger.error(mensaje);
					throw new MailException (mensaje);
				}catch (DNSinEException e){
					String mensaje = "DNSinCNException - Error al enviar el mensaje. " + e.getMessage();
					logger.error(mensaje);
					UtilTrazas.errorStackTrace(logger, e);
					throw new MailException (mensaje);
				}    
				}
		
	/**
	 * Collects the inbox messages that match condiciones and have not been seen, marks each one as
	 * seen and returns them wrapped as correoTO. Mail errors are only logged, so an empty list can
	 * mean either no new mail or a failed connection.
	 */
	@Override
	public ArrayList leerCorreosNuevos(String usuario,
                                              String password,
                                              boolean purgado,
                                              SearchTerm condiciones)
		throws  ConfigurationException{

		Store store= null;
		Folder folder = null;
		ArrayList listaMensajes = new ArrayList();
		
		try {
			        	
        	String smtphost = getSmtpHost();
	        
	        Properties props = new Properties();
	        // The SMTP properties and the Authenticator only configure the Session; the store
	        // itself logs in with the explicit host, usuario and password passed to connect.
	        props.put("mail.smtp.host", smtphost);
	        props.put("mail.smtp.auth", "true");
	        Authenticator auth = new MailAuthenticator(usuario, password);
	        Session msession = null;
	        SecurityManager security = System.getSecurityManager();
	        if (security == null) {
	            msession = Session.getInstance(props, auth);
	        } else {
	            msession = Session.getDefaultInstance(props, auth);
	        }
	        
	        logger.debug(" HOST: " + smtphost + ", USUARIO: " + usuario + ", PWD: ****, PROTOCOLO: " + PROTOCOLO);

	         store = msession.getStore(PROTOCOLO);
	        // The store connects to smtpHost, so that single host must serve both SMTP and the
	        // PROTOCOLO store.
	        store.connect(smtphost, usuario, password);	
	        folder = store.getDefaultFolder();
	        folder = folder.getFolder(MBOX);
	        // READ_WRITE is needed because the loop changes the SEEN flag on the server.
	        folder.open(Folder.READ_WRITE);	
	         
	       // search applies condiciones in the folder; the unseen test in the loop is applied on
	       // top of its result.
	       Message msgs[] = folder.search(condiciones);
	        int numCorreos=msgs.length;
	        logger.debug("CORE: NUMERO DE CORREOS: "+numCorreos);      
	        Message message = null;
	        // Solo se recogen los no leidos, marcandolos como leidos
	        for (int i=0; i<numCorreos; i++) {
	        	message = msgs[i];
	            // SEEN is set before the correoTO is built; if building it fails with IOException
	            // the flag is reset, so the message is offered again by a later call.
	            if (!message.isSet(Flags.Flag.SEEN)) {
	            	message.setFlag(Flags.Flag.SEEN, true);
	            	try {
	            		correoTO correo = new correoTO(msgs[i]);
	            		listaMensajes.add(correo);
					} catch (IOException e) {
						UtilTrazas.errorStackTrace(logger, e);
						message.setFlag(Flags.Flag.SEEN, false);
					}
	            }
	        }
	        logger.debug(" !!!!!!!!!!!!!!!!!!!!!!!!!!!!!>>>>>>>>>>>>>>\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bdlistaMensajes: " + listaMensajes.size());
	         
		} catch (NoSuchProviderException ex) {
			UtilTrazas.errorStackTrace(logger, ex);
		} catch (MessagingException ex) {
			UtilTrazas.errorStackTrace(logger, ex);
		}finally {
	          try {
	        	  // purgado is the expunge flag of Folder.close: when true, messages marked as
	        	  // deleted are removed as the folder closes. Any exception while closing is
	        	  // swallowed, so the list collected so far is still returned.
	        	  folder.close(purgado);
	              store.close();
			} catch (Exception e) {
				// se ignoran los errores al cerrar
			}
		}
		return listaMensajes;
	}

	@Override
	public cuerpoMensajeTO obtenerAttach(Multipart mp) throws ConfigurationException, FileNotFoundException, 
															  DNSinEException, IOException, MessagingException, PKCSException{
	
		// Delegates to FirmaMailIAIK and lets all of its checked exceptions reach the caller
		// unchanged.
		FirmaMailIAIK firmaMail = FirmaMailIAIK.getInstance(null);
		return firmaMail.obtenerAttach(mp);
	}

	// Descifra los correos que llegan cifrados, comprueba su firma y obtiene su informacion
	@Override
	public void obtenerInfoCorreo(correoTO correo, String certificadoCifrado, String pwd)
	{
		// The three steps run on the same correoTO in a fixed order: decryption with the
		// certificate at certificadoCifrado and pwd, then the signature check, then extraction of
		// the message information. Any exception stops the sequence at that step and is only
		// logged, so the caller sees no error and must judge the outcome from the state of correo.
		logger.debug("Ruta certificado vale: " + certificadoCifrado);
		logger.debug("PWD certificado vale: ****");
		logger.debug("Antes de DescrifrarMensaje");
		try {
			// Obtained with an empty string, where the send paths pass null or the sender address.
			FirmaMailIAIK firmaMail = FirmaMailIAIK.getInstance("");
			logger.debug("Antes de DescrifrarMensaje");
			firmaMail.DescifraMensaje(correo, certificadoCifrado, pwd);
			logger.debug("Despues de DescrifrarMensaje");
			logger.debug("Antes de CompruebaFirmaMensaje");
			firmaMail.CompruebaFirmaMensaje(correo);
			logger.debug("Despues de CompruebaFirmaMensaje");
			logger.debug("Antes de obtenerInfoMensaje");
			firmaMail.obtenerInfoMensaje(correo);
			logger.debug("Despues de obtenerInfoMensaje");
		} catch (ConfigurationException e) {
			UtilTrazas.errorStackTrace(logger, e);
			
		} catch (FileNotFoundException e) {
			UtilTrazas.errorStackTrace(logger, e);
			
		} catch (IOException e) {
			UtilTrazas.errorStackTrace(logger, e);
			
		} catch (PKCSException e) {
			UtilTrazas.errorStackTrace(logger, e);
			
		} catch (DNSinEException e) {
			UtilTrazas.errorStackTrace(logger, e);
			
		}
		catch (Exception e) {
			// This last catch also takes runtime exceptions, so nothing escapes the method.
			logger.error("obtenerInfoCorreo: Excepción Genérica: " + e.getMessage());
			UtilTrazas.errorStackTrace(logger, e);
		}
	}
 
		@Override
		public void sendMailTextoPlanoFirmadoYCifradoFNMT(String to, 
												   String cc, 
												   String from, 
												   String subject, 
												   String content,
												   String usuario, 
												   String password,
												   String rutaCertCifrado) throws MailException {
				// Forwards every argument unchanged to the FNMT implementation below.
				sendMailTextoPlanoFirmadoYCifradoFNMTIAIK(to, cc, from, subject, content, usuario, password, rutaCertCifrado);
				}  

		/**
		 * Same steps as sendMailTextoPlanoFirmadoYCifradoIAIK, except that
		 * FirmaMailIAIK.getInstance receives the from address instead of null.
		 */
		public void sendMailTextoPlanoFirmadoYCifradoFNMTIAIK(String to, 
															   String cc, 
															   String from, 
															   String subject, 
															   String content,
															   String usuario, 
															   String password,
															   String rutaCertCifrado) throws MailException {

				try {        	
					String smtphost = getSmtpHost();
					Session msession = null;
					
					Properties props = new Properties();
					props.put("mail.smtp.host", smtphost);
					props.put("mail.smtp.auth", "true");
					
					Authenticator auth = new MailAuthenticator(usuario, password);
					
					SecurityManager security = System.getSecurityManager();
					
					if (security == null) {
					msession = Session.getInstance(props, auth);
					} else {
					msession = Session.getDefaultInstance(props, auth);
					}

					FirmaMailIAIK firmaMail = FirmaMailIAIK.getInstance(from);
					// The sender address reaches the signer only through getInstance;
					// FirmaYCifraMensaje gets the same arguments as in the non-FNMT variant.
					Message msg = firmaMail.FirmaYCifraMensaje(content, msession,to, cc, subject,rutaCertCifrado);
					
					
					Transport.send(msg);
					}catch (AddressException e){
						String mensaje = "AddressException - Error al enviar el mensaje. " + e.getMessage();
						logger.error(mensaje);
						throw new MailException (mensaje);
					} catch (MessagingException e) {
						String mensaje = "MessagingException - Error al enviar el mensaje. " + e.getMessage();
						logger.error(mensaje);
						throw new MailException (mensaje);
					}catch (ConfigurationException e){
						String mensaje = "ConfigurationException - Error al enviar el mensaje. " + e.getMessage();
						logger.error(mensaje);
						throw new MailException (mensaje);
					} catch (PKCSException e) {
						String mensaje = "PKCSException - Error al enviar el mensaje. " + e.getMessage();
						logger.error(mensaje);
						throw new MailException (mensaje);
					}catch (IOException e){
						String mensaje = "IOException - Error al enviar el mensaje. " + e.getMessage();
						logger.error(mensaje);
						throw new MailException (mensaje);
					}catch (ErrorSignMessageException e){
						String mensaje = "ErrorSignMessageException - Error al enviar el mensaje. " + e.getMessage();
						logger.error(mensaje);
						throw new MailException (mensaje);
					}catch (DNSinEException e){
						String mensaje = "DNSinCNException - Error al enviar el mensaje. " + e.getMessage();
						logger.error(mensaje);
						UtilTrazas.errorStackTrace(logger, e);
						throw new MailException (mensaje);
					}    
					}
			
			 @Override
			 public void sendMailTextoPlanoAttachFirmadoYCifradoFNMT(String to, 
						String cc, 
						String from, 
						String subject, 
						String content,
						String usuario, 
						String password,
						String rutaCertCifrado,
						String rutaAttach) throws MailException {
					 // Forwards every argument unchanged to the FNMT implementation below.
					 sendMailTextoPlanoAttachFirmadoYCifradoFNMTIAIK(to, cc, from, subject, content, usuario, password, rutaCertCifrado, rutaAttach);
					}  

			/**
			 * FNMT counterpart of sendMailTextoPlanoAttachFirmadoYCifradoIAIK: the signer is
			 * obtained with the from address, and the attachment at rutaAttach is included by
			 * FirmaYCifraMensajeConAttach.
			 */
			public void sendMailTextoPlanoAttachFirmadoYCifradoFNMTIAIK(String to, 
										   String cc, 
										   String from, 
										   String subject, 
										   String content,
										   String usuario, 
										   String password,
										   String rutaCertCifrado,
										   String rutaAttach) throws MailException {

					try {        	
						String smtphost = getSmtpHost();
						Session msession = null;
						
						Properties props = new Properties();
						props.put("mail.smtp.host", smtphost);
						props.put("mail.smtp.auth", "true");
						
						Authenticator auth = new MailAuthenticator(usuario, password);
						
						SecurityManager security = System.getSecurityManager();
						
						if (security == null) {
						msession = Session.getInstance(props, auth);
						} else {
						msession = Session.getDefaultInstance(props, auth);
						}
						

						FirmaMailIAIK firmaMail = FirmaMailIAIK.getInstance(from);
						Message msg = firmaMail.FirmaYCifraMensajeConAttach(content, msession,to, cc, subject,rutaCertCifrado, rutaAttach);
						
						
						Transport.send(msg);
						}catch (AddressException e){
							String mensaje = "AddressException - Error al enviar el mensaje. " + e.getMessage();
							logger.error(mensaje);
							throw new MailException (mensaje);
						} catch (MessagingException e) {
							String mensaje = "MessagingException - Error al enviar el mensaje. " + e.getMessage();
							logger.error(mensaje);
							throw new MailException (mensaje);
						}catch (ConfigurationException e){
							String mensaje = "ConfigurationException - Error al enviar el mensaje. " + e.getMessage();
							logger.error(mensaje);
							throw new MailException (mensaje);
						} catch (PKCSException e) {
							String mensaje = "PKCSException - Error al enviar el mensaje. " + e.getMessage();
							logger.error(mensaje);
							throw new MailException (mensaje);
						}catch (IOException e){
							String mensaje = "IOException - Error al enviar el mensaje. " + e.getMessage();
							logger.error(mensaje);
							throw new MailException (mensaje);
						}catch (ErrorSignMessageException e){
							String mensaje = "ErrorSignMessageException - Error al enviar el mensaje. " + e.getMessage();
							logger.error(mensaje);
							throw new MailException (mensaje);
						}catch (DNSinEException e){
							String mensaje = "DNSinCNException - Error al enviar el mensaje. " + e.getMessage();
							logger.error(mensaje);
							UtilTrazas.errorStackTrace(logger, e);
							throw new MailException (mensaje);
						}    
						}
}
