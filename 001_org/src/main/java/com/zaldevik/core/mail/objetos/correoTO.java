/*
 * Wraps one mail message as a value object. The constructor reads the subject, sender, TO
 * recipients, sent date, size, the X-Mailer header and the flag text from a javax.mail message
 * once, when the object is built. The S/MIME fields are never filled here and stay null or false
 * until some caller sets them: the encryption and signing markers, the recipient and signer infos,
 * the signed-and-encrypted multipart and the decrypted data source. The parsed body object is also
 * attached from outside, through setCuerpo. guardarEml writes the held MimeMessage to disk as an
 * .eml file after checking that the target stays inside the given folder.
 */
package com.zaldevik.core.mail.objetos;

import com.zaldevik.core.trace.ILog;
import com.zaldevik.core.trace.LogFactory;
import com.zaldevik.core.trace.UtilTrazas;
import com.zaldevik.core.transferObject.ValueObjectBase;

import iaik.pkcs.pkcs7.RecipientInfo;
import iaik.pkcs.pkcs7.SignerInfo;
import iaik.security.smime.SMimeMultipart;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.activation.DataSource;
import javax.mail.Address;
import javax.mail.Flags;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import org.jdom.Element;

/**
 * Encapsula un mensaje
 */
 
public class correoTO extends ValueObjectBase{
    
    private static ILog logger;
    
    
    /**
     * Message that getMm and guardarEml work from. It is a copy when built from a Message, and the
     * caller's own object when built from a MimeMessage.
     */
    MimeMessage mm=null;
    Address []from=null;
    Address []to=null;        
    /**
     * Holds only the values of the X-Mailer header, not all headers, or null when the message has
     * none.
     */
    String []headers=null;
    String subject=null;
    int size=0;
    Date fechaEnvio=null;
    /**
     * Built once in the constructor, so later flag changes on the message are not reflected here.
     */
    String flagsSistema = null;
    String flagsUsuario = null;
    cuerpoMensajeTO cuerpo=null;
    
    
    
    //indica si el mensaje es cifrado
    boolean cifrado=false;
    //indica si el mensaje es firmado
    boolean firmado=false;
    
    //si el mensaje esta cifrado, nos quedamos con los recipinet Infos, que seria el equivalente 
    // al los destinatarios
    RecipientInfo[] recipients=null;
    //si el mensaje esta firmado, nos quedamos con los datos de quien lo firma
    X509Certificate signer=null;
    SignerInfo[] signer_infos=null;
    
    //si el mensaje es cifrado y firmado, nos quedamos con los datos para verificar , en caso 
    // de que el mensaje sea cifrado y firmado por si se desea descifrarlo
    SMimeMultipart multipartSC=null;

    //si el mensaje es cifrado y firmado, nos quedamos con El contenido descifrado del mismo
    // de que el mensaje sea cifrado y firmado por si se desea descifrarlo se trabaja a nivel de
    //datasources para poder manejarlo mejor por las clases utilitarias que lo manejan.
    DataSource datasourceDesencriptado=null;
    
    
    /**objeto en si contenido del mensaje de correo*/
    Object contenidoMensaje=null;
    /**objeto en si contenido del cuerpo una vez desencriptado*/
    Object contenidoDescifrado=null;

    static{
        logger=LogFactory.getCoreLog(correoTO.class.getName());
    }


    public RecipientInfo[] getRecipients() {
        return recipients;
    }


    public void setRecipients(RecipientInfo[] recipients) {
        this.recipients = recipients;
    }


    public boolean isCifrado() {
        return cifrado;
    }


    public void setCifrado(boolean estaCifrado) {
        this.cifrado = estaCifrado;
    }
 

    public String getFlagsSistema() {
        return flagsSistema;
    }


    public void setFlagsSistema(String flagsSistema) {
        this.flagsSistema = flagsSistema;
    }


    public String getFlagsUsuario() {
        return flagsUsuario;
    }


    public void setFlagsUsuario(String flagsUsuario) {
        this.flagsUsuario = flagsUsuario;
    }



    /**
     * Always returns null; no XML form of the message is built.
     */
    public  Element toJDOM() {
        return null;
    }
    
    
    public correoTO(){}
    
    /**
     * The argument must really be a MimeMessage because it is cast; any other Message type fails
     * with ClassCastException.
     */
    public correoTO(Message m) throws IOException, MessagingException{
      logger.debug("CORREOTO: ENTRA EN EL CONSTRUCTOR");

        // The MimeMessage copy constructor gives this object its own message, so later changes to
        // the caller's message do not reach mm.
        mm= new MimeMessage ((MimeMessage)m);
      
        subject=m.getSubject();
        from=m.getFrom();
        to=m.getRecipients(Message.RecipientType.TO);
        fechaEnvio=m.getSentDate();
        // javax.mail reports -1 here when the size cannot be determined.
        size=m.getSize();

        
        headers=m.getHeader("X-Mailer");
        Flags flags=m.getFlags();
        
        flagsSistema=this.obtenerFlagsSistema(flags);
        flagsUsuario=this.obtenerFlagsUsuario(flags);

        // Content is read from the copy, so a multipart body comes back as a Multipart object and
        // plain text as a String.
        contenidoMensaje=mm.getContent();
    }
    
    /**
     * Keeps the caller's message itself instead of a copy, so changes made through getMm reach the
     * caller's object, and the other way round.
     */
    public correoTO(MimeMessage m) throws IOException, MessagingException{
       mm= m;
        subject=m.getSubject();
        from=m.getFrom();
        to=m.getRecipients(Message.RecipientType.TO);
        fechaEnvio=m.getSentDate();
        size=m.getSize();
        headers=m.getHeader("X-Mailer");
        Flags flags=m.getFlags();

        flagsSistema=this.obtenerFlagsSistema(flags);
        flagsUsuario=this.obtenerFlagsUsuario(flags);
        contenidoMensaje=mm.getContent();
    }


    public Date getFechaEnvio() {
        return fechaEnvio;
    }


    public void setFechaEnvio(Date fechaEnvio) {
        this.fechaEnvio = fechaEnvio;
    }


    public Address[] getFrom() {
        return from;
    }


    public void setFrom(Address[] from) {
        this.from = from;
    }


    public String[] getHeaders() {
        return headers;
    }


    public void setHeaders(String[] headers) {
        this.headers = headers;
    }


    public int getSize() {
        return size;
    }


    public void setSize(int size) {
        this.size = size;
    }


    public String getSubject() {
        return subject;
    }


    public void setSubject(String subject) {
        this.subject = subject;
    }


    public Address[] getTo() {
        return to;
    }


    public void setTo(Address[] to) {
        this.to = to;
    }



    /**
     * Turns the system flags into IMAP-style names joined by single spaces, in the order
     * getSystemFlags returns them. For a message marked SEEN and ANSWERED the result holds \Seen
     * and \Answered separated by one space; a message with no flags gives an empty string.
     */
    private String obtenerFlagsSistema(Flags flags) {
        StringBuffer sb = new StringBuffer();
        String s=" ";
        	boolean first = true;
    		Flags.Flag[] sf = flags.getSystemFlags();
    		
    		for (int i = 0; i < sf.length; i++) {
    			Flags.Flag f = sf[i];
    			// Flags outside these six, such as USER, hit the continue before the separator
    			// logic, so they leave no extra space.
    			if (f == Flags.Flag.ANSWERED)
    				s = "\\Answered";
    			else if (f == Flags.Flag.DELETED)
    				s = "\\Deleted";
    			else if (f == Flags.Flag.DRAFT)
    				s = "\\Draft";
    			else if (f == Flags.Flag.FLAGGED)
    				s = "\\Flagged";
    			else if (f == Flags.Flag.RECENT)
    				s = "\\Recent";
    			else if (f == Flags.Flag.SEEN)
    				s = "\\Seen";
    			else
    				continue;
     
    			// first suppresses the leading space, so a separator goes only between names.
    			if (first)
    				first = false;
    			else
    				sb.append(' ');
    			sb.append(s);
    		}
    
    		return sb.toString();
    	}


    /**
     * Joins the user-defined flag strings with single spaces, in the order getUserFlags returns
     * them. For example, urgent and work become "urgent work", and no user flags give an empty
     * string.
     */
    private String obtenerFlagsUsuario(Flags flags) {
        StringBuffer sb = new StringBuffer();
        String s=" ";
        
            String[] uf = flags.getUserFlags();
            boolean first = true;
            for (int i = 0; i < uf.length; i++) {
                s = uf[i];
                if (first)
                    first = false;
                else
                    sb.append(' ');
                sb.append(s);
            }
    
        return sb.toString();
     }
    
  
    public boolean isFirmado() {
        return firmado;
    }


    public void setFirmado(boolean estaFirmado) {
        this.firmado = estaFirmado;
    }


    public X509Certificate getSigner() {
        return signer;
    }


    public void setSigner(X509Certificate signer) {
        this.signer = signer;
    }


    /**
     * Returns the certificate subject's distinguished name as text. setSigner must have been
     * called first; with signer still null this throws NullPointerException.
     */
    public String getFirmadoPor() {
        return signer.getSubjectDN().toString();
    }


    public SignerInfo[] getSigner_infos() {
        return signer_infos;
    }


    public void setSigner_infos(SignerInfo[] signer_infos) {
        this.signer_infos = signer_infos;
    }


    public SMimeMultipart getMultipartSC() {
        return multipartSC;
    }


    public void setMultipartSC(SMimeMultipart multipartSC) {
        this.multipartSC = multipartSC;
    }
    
    
    public DataSource getDatasourceDesencriptado() {
        return datasourceDesencriptado;
    }


    public void setDatasourceDesencriptado(DataSource datasourceDesencriptado) {
        this.datasourceDesencriptado = datasourceDesencriptado;
    }
    public MimeMessage getMm() {
        return this.mm;
    }
    
    public void setMm(MimeMessage mm) {
        this.mm = mm;
    }

    public Object getContenidoMensaje() {
        return contenidoMensaje;
    }


    public void setContenidoMensaje(Object contenidoMensaje) {
        this.contenidoMensaje = contenidoMensaje;
    }
    public Object getContenidoDescifrado() {
        return contenidoDescifrado;
    }


    public void setContenidoDescifrado(Object contenidoDescifrado) {
        this.contenidoDescifrado = contenidoDescifrado;
    }

    
    public cuerpoMensajeTO getCuerpo() {
        return cuerpo;
    }


    public void setCuerpo(cuerpoMensajeTO cuerpo) {
        this.cuerpo = cuerpo;
    }

    /**
     * ruta is joined to the subject by plain concatenation, so it must end with a separator for
     * the file to land inside that folder. A null subject yields a file named null.eml. Failures
     * are logged and not rethrown, so the caller gets no sign that nothing was written.
     */
    public void guardarEml(String ruta) {
        File saveFile=new File(ruta+subject+".eml");
        FileOutputStream out = null;
        try
    	{
         // A subject holding a path separator or ".." would move the file out of ruta. This check
         // turns that case into an IOException, which the catch below logs.
         if (!estaEnRuta(ruta, saveFile)) {
             throw new IOException("Ruta de fichero no válida: "+saveFile.getPath());
         }
         out = new FileOutputStream(saveFile);
         mm.writeTo(out);
      }catch (FileNotFoundException e) {
        // FileNotFoundException is a subclass of IOException, so its catch must stay before the
        // IOException one to be reached.
        logger.error("No se encontró el fichero "+saveFile.getAbsolutePath()+"\n"+
                  "Error: "+e.getMessage());
      }catch (java.io.IOException e1) {
        UtilTrazas.errorStackTrace(logger,e1);
      }catch(javax.mail.MessagingException e2){
          UtilTrazas.errorStackTrace(logger,e2);          
      }finally {
          try { if (out != null) out.close(); } catch (IOException e3) { UtilTrazas.errorStackTrace(logger,e3); }
      }
}

    /**
     * Compares the canonical form of the folder that ruta names with the canonical form of the
     * file's parent folder. Canonical paths resolve "." and "..", so a file one level deeper or
     * higher does not match.
     */
    private static boolean estaEnRuta(String ruta, File fichero) throws IOException {
        // Appending "_" and taking the parent yields the folder that ruta denotes, whether or not
        // it ends in a separator. For example, "/tmp/mail/" gives /tmp/mail, while "/tmp/mail"
        // gives /tmp, which matches a file /tmp/mailAsunto.eml built by the same concatenation.
        File base = new File(ruta + "_").getAbsoluteFile().getParentFile();
        File padre = fichero.getAbsoluteFile().getParentFile();
        return base != null && padre != null
                && base.getCanonicalPath().equals(padre.getCanonicalPath());
    }

}
