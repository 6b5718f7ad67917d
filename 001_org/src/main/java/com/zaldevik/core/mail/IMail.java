/*
 * Defines the mail service that MailFactory.getMail() returns. A few setters cover the SMTP host,
 * content type, default subject and multipart type. The sending methods come in overload families
 * (plain, HTML, blind copy, bulk, with attachments, signed, signed and encrypted), and the reading
 * methods cover new messages, attachments and message info. Sending methods report failure as
 * MailException, except enviarEml, which throws the JavaMail and file exceptions directly. The
 * overloads differ mainly in whether they take a cc address and a user and password.
 */
package com.zaldevik.core.mail;

import com.zaldevik.core.mail.objetos.ResultadoEnvioTO;
import com.zaldevik.core.mail.objetos.correoTO;
import com.zaldevik.core.mail.objetos.cuerpoMensajeTO;
import org.dalralio.aca2.apprenovaciononline.sis.firma.util.excepciones.DNSinEException;
import com.zaldevik.core.settings.exceptions.ConfigurationException;

import iaik.pkcs.PKCSException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.mail.Address;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.search.SearchTerm;

/**
 * Envio y lectura de correo. Se obtiene con MailFactory.getMail().
 */
public interface IMail {

	/**
	 * Each MailFactory.getMail() call returns a new object, so call these setters on the same
	 * object that is later used to send.
	 */
	void setSmtpHost(String smtpHost);

	void setContentType(String contentType);

	void setDefaultSubject(String defaultSubject);

	void setMultiparType(String multiparType);

	void sendMail(String to, String from, String subjet, String content) throws MailException;

	/**
	 * Parameter order varies between overloads: cc sits right after to, and usuario and password
	 * follow content, so String arguments of the same count are easy to swap by mistake.
	 */
	void sendMail(String to, String cc, String from, String subjet, String content, String usuario, String password) throws MailException;

	void sendMail(String to, String cc, String from, String subjet, String content) throws MailException;

	void sendMail(String to, String from, String subjet, String content, String usuario, String password) throws MailException;

	void sendMailTextoPlano(String to, String from, String subjet, String content, String usuario, String password) throws MailException;

	void sendMailTextoPlano(String to, String cc, String from, String subjet, String content, String usuario, String password) throws MailException;

	void sendMailWhitAttachment(String to, String from, String subjet, String content, String filename) throws MailException;

	void sendMailWhitAttachment(String to, String cc, String from, String subjet, String content, String filename) throws MailException;

	/**
	 * This is the only sendMailWhitAttachment overload that takes several files; filenames is a
	 * raw List, so its element types are not checked at compile time.
	 */
	void sendMailWhitAttachment(String to, String from, String subjet, String content, String usuario, String password, List filenames) throws MailException;

	void sendMailWhitAttachment(String to, String from, String subjet, String content, String usuario, String password, String filename) throws MailException;

	void sendMailTextoPlanoSinFirmar(String to, String cc, String from, String subjet, String content, String usuario, String password) throws MailException;

	void sendMailTextoPlanoFirmado(String to, String from, String subject, String content, String usuario, String password) throws MailException;

	void sendMailTextoPlanoFirmado(String to, String cc, String from, String subject, String content, String usuario, String password) throws MailException;

	/**
	 * Takes a file path instead of message fields; failures surface as FileNotFoundException or
	 * MessagingException, not MailException.
	 */
	void enviarEml(String ficheroEml, String usuario, String password) throws FileNotFoundException, MessagingException;

	void sendMailHTML(String to, String from, String subjet, String content, String usuario, String password, boolean firmado) throws MailException;

	void sendMailHTMLCopiaOculta(String to, String from, String subjet, String content, String usuario, String password, boolean firmado) throws MailException;

	/**
	 * Takes the same inputs as sendMailHTMLCopiaOculta but returns an Address array.
	 */
	Address[] sendMailHTMLCopiaOcultaValidas(String to, String from, String subjet, String content, String usuario, String password, boolean firmado) throws MailException;

	/**
	 * Bulk variant that takes a list of recipients and returns a ResultadoEnvioTO with counts of
	 * sent and unsent addresses; time_out is passed as a String, while sleepTime, registros and
	 * destEnviados are ints.
	 */
	ResultadoEnvioTO sendMailMasivosHTMLCopiaOcultaValidas(ArrayList<String> to, String from, String subjet, String content, String usuario, String password, boolean firmado, int registros, String time_out, int sleepTime, int destEnviados) throws MailException;

	/**
	 * The signed-and-encrypted variants take rutaCertCifrado as a path; the Attach variants add
	 * rutaAttach for one attached file.
	 */
	void sendMailTextoPlanoFirmadoYCifrado(String to, String cc, String from, String subject, String content, String usuario, String password, String rutaCertCifrado) throws MailException;

	void sendMailTextoPlanoAttachFirmadoYCifrado(String to, String cc, String from, String subject, String content, String usuario, String password, String rutaCertCifrado, String rutaAttach) throws MailException;

	/**
	 * Returns a raw ArrayList and declares only ConfigurationException; condiciones is a JavaMail
	 * SearchTerm that selects the messages.
	 */
	ArrayList leerCorreosNuevos(String usuario, String password, boolean purgado, SearchTerm condiciones) throws ConfigurationException;

	/**
	 * Takes a JavaMail Multipart and declares file, IO, messaging and PKCS exceptions besides
	 * DNSinEException, so callers must handle many kinds of failure.
	 */
	cuerpoMensajeTO obtenerAttach(Multipart mp) throws ConfigurationException, FileNotFoundException, DNSinEException, IOException, MessagingException, PKCSException;

	/**
	 * Returns nothing and declares no checked exception; certificadoCifrado and pwd are passed
	 * along with the given correoTO.
	 */
	void obtenerInfoCorreo(correoTO correo, String certificadoCifrado, String pwd);

	void sendMailTextoPlanoFirmadoYCifradoFNMT(String to, String cc, String from, String subject, String content, String usuario, String password, String rutaCertCifrado) throws MailException;

	void sendMailTextoPlanoAttachFirmadoYCifradoFNMT(String to, String cc, String from, String subject, String content, String usuario, String password, String rutaCertCifrado, String rutaAttach) throws MailException;
}
