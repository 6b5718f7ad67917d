/*
 * Picks out the certificates read from cards that are due for renewal under the configured
 * policies, and reads the policy identifier out of an X.509 certificate. validarCertificados walks
 * every card's certificates and compares each certificate's policy against each configured policy.
 * It writes the matched renewal type and san onto the certificate objects themselves.
 * obtenerOIDPolitica extracts the first policy identifier from a certificate's policies extension,
 * and bin2hex renders bytes as lowercase two-digit hex. All methods are static and share no state
 * besides the OID constant.
 */
package org.dalralio.aca2.util;

import com.zaldevik.core.security.certificate.exceptions.OIDKOException;

import iaik.asn1.ObjectID;
import iaik.x509.V3Extension;
import iaik.x509.X509ExtensionInitException;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.dalralio.aca2.apprenovaciononline.genericClass.logger.TrazasSingleton;
import org.dalralio.aca2.pojos.Configuracion;
import org.dalralio.aca2.pojos.DatosCertificado;
import org.dalralio.aca2.pojos.Politica;
import org.dalralio.aca2.pojos.Tarjeta;

/**
 * Clase UtilCertificados <br> 
 * Proporciona métodos útiles para el tratamiento de certificados.
 */
public class UtilCertificados {

	/**
	 * Standard OID of the X.509 certificate policies extension, looked up by obtenerOIDPolitica.
	 */
	private static String OID_ID_EXTENSION_POLITICA_CERTIFICADOS = "2.5.29.32";
	
	
	/**
	 * Método que filtra los certificados de las tarjetas, devolviendo solo aquellos cuya política
	 * configurada admite renovación (tipo "S" o "C") y cuya fecha de renovación ya se alcanza
	 * sumando a hoy los días de renovación de la política.
	 * 
	 * @param  listDatosTarjeta  Lista con los datos de las tarjetas.
	 * @param  configuracion  Objeto con los datos de configuración de la aplicación.
	 * @param  trazas  Objeto para la impresión de trazas.
	 * @return Lista con los datos de los certificados que deben renovarse. 
	 * @throws Exception
	 */
	public static List<DatosCertificado> validarCertificados(List<Tarjeta> listDatosTarjeta,Configuracion configuracion, TrazasSingleton trazas) throws Exception{
		
		List<DatosCertificado> lCertificadosFiltrados = new ArrayList<DatosCertificado>();
	    // Reset for each certificate at the top of the inner loop, while tipoRenovacion and
	    // iDiasRenovacion keep the last matched policy's values across certificates.
	    boolean bCertificadoParaRenovar = false;
	    Integer iDiasRenovacion = 0;
	    String tipoRenovacion = null;
	    
	    
	    for(Iterator<Tarjeta> iterDatosTarjeta = listDatosTarjeta.iterator();iterDatosTarjeta.hasNext();){	     
	    	
	    	Tarjeta datosTarjeta =  (Tarjeta) iterDatosTarjeta.next();
	    	
	    	List<DatosCertificado> lCertificadosRecibidos = datosTarjeta.getDatosCertificado(); 
	    	
	    	for(Iterator<DatosCertificado> iterCertificados = lCertificadosRecibidos.iterator();iterCertificados.hasNext();){
	    		
	    		DatosCertificado datosCertificado = (DatosCertificado)iterCertificados.next();
	    		// Same object as datosCertificado, so the setters below change the certificate
	    		// held in the card's list, even when it is not returned.
	    		DatosCertificado itemCertificado = datosCertificado;
	    		itemCertificado.setIdSlot(datosCertificado.getIdSlot());
	    		
	    		bCertificadoParaRenovar = false;
	    		
		        List<Politica> listPoliticas = configuracion.getPoliticas().getPoliticas(); 
		        
		        for(Iterator<Politica> iterPoliticas = listPoliticas.iterator();iterPoliticas.hasNext();){
		        	Politica itemPolitica = (Politica)iterPoliticas.next();
		        	// Every configured policy whose OID equals the certificate's policy is tried
		        	// in list order; a null certificate policy throws NullPointerException here.
		        	if(itemCertificado.getPolitica().equals(itemPolitica.getOidPolitica())){
		        		tipoRenovacion = itemPolitica.getTipoRenovacion().toUpperCase();	 
		        	    // Policies with any other renewal type are skipped, so a certificate
		        	    // matching only such policies is never returned.
		        	    if ((tipoRenovacion.equals("S"))||(tipoRenovacion.equals("C"))){
		        	        iDiasRenovacion = itemPolitica.getDiasRenovar();
		        	        //Fecha de renovación del certificado, la fecha origen.
		        	        Date fechaRenovacionCertificado = itemCertificado.getFechaRenovacion();
		        	        
		        	        
		        	        //Propiedades nuevas para el certificado
		        	        itemCertificado.setTipoRenovacion(tipoRenovacion);
		        	        itemCertificado.setSan(itemPolitica.getSan());
		        	        
		        	        //Ojo. Aquí se compara poniendo como inicio el día actual
		        	        Calendar c = Calendar.getInstance();
	        	        	// The comparison date keeps the current time of day, so the equality
	        	        	// test only matches to the millisecond. Example: with 30 renewal days
	        	        	// and a renewal date 20 days from now, today+30 is after it and the
	        	        	// certificate is selected; with a renewal date 40 days away it is not.
	        	        	c.add(Calendar.DAY_OF_YEAR, itemPolitica.getDiasRenovar());
	        	        	//Fecha a la que hay que sumarle el numero de días de renovación, 
	        	        	//es decir, sea "hoy" la fecha mínima que cae: "hoy+numero de días de renovar"
	        	        	//debe ser igual o posterior a la fecha de renovación del certificado
	        	        	Date fechaComparacion = c.getTime();
	        	        	if (fechaComparacion.equals(fechaRenovacionCertificado) || fechaComparacion.after(fechaRenovacionCertificado)){
	        	        		bCertificadoParaRenovar = true;
		        	        	// Leaves only the policy loop, so tipoRenovacion and san stay as
		        	        	// set by the first policy that passes the date test.
		        	        	break;
	        	        	}
		        	    }		            		 
		        	}	        	  
		        } //FIN FOR POLITICAS
		        
		        if (bCertificadoParaRenovar){
		        	lCertificadosFiltrados.add(itemCertificado);		            
		        }
		        
	    	}
	   }
	    
	    return lCertificadosFiltrados;
	}

	
	/**
	 * Obtiene el OID de la política de un certificado de usuario.
	 * 
	 * @param  certificado  Certificado X509 del usuario.
	 * @param  trazas  Objeto para la impresión de trazas.
	 * @return OID de la política.
	 * @throws OIDKOException
	 * @throws CertificateException
	 */
	public static String obtenerOIDPolitica(X509Certificate certificado, TrazasSingleton trazas) throws OIDKOException, CertificateException{	
		trazas.trazaInfo(UtilCertificados.class.toString(),"*** Inicio obtenerOIDPolitica");
		X509Certificate[] certArray = new X509Certificate[1];
		
		certArray[0] = certificado;
		
		// Converts the JCA certificate to an IAIK certificate so its extensions can be read
		// through IAIK's ASN.1 API. The conversion sits outside the try, so its exceptions are not
		// turned into OIDKOException.
		iaik.x509.X509Certificate[] certChain = iaik.utils.Util.convertCertificateChain(certArray);
		iaik.x509.X509Certificate iaikcert = certChain[0];	
		ObjectID object = new ObjectID(OID_ID_EXTENSION_POLITICA_CERTIFICADOS);
		
		try {
			
			V3Extension extension = iaikcert.getExtension(object);
			if(extension == null){
				trazas.trazaInfo(UtilCertificados.class.toString(),"obtenerOIDPolitica. El certificado no contiene el dato con la directiva que indica el tipo de certificado, puede tratarse de un certificado de administrador de aca o de operador de aca, se obtendrá la política con otros datos del certificado");
				trazas.trazaInfo(UtilCertificados.class.toString(),"*** Fin obtenerOIDPolitica");
				// An empty string, not an exception, marks a certificate without the policies
				// extension, so callers must check for it.
				return "";	
			}
			if (extension.toASN1Object().countComponents() > 0){				 
				
				trazas.trazaInfo(UtilCertificados.class.toString(),"*** Fin obtenerOIDPolitica");
				   // Takes the first policy entry in the sequence and its first element, the
				   // policy identifier; any further policies in the certificate are ignored.
				   return extension.toASN1Object().getComponentAt(0).getComponentAt(0).getValue().toString();
			}else{
				trazas.trazaInfo(UtilCertificados.class.toString(),"*** Fin obtenerOIDPolitica");
				// Caught by the handler below and replaced with a new OIDKOException, so every
				// failure after conversion reaches the caller as OIDKOException, with its stack
				// trace printed.
				throw new OIDKOException();
			}
		} catch (X509ExtensionInitException e){
			 e.printStackTrace();
			 trazas.trazaInfo(UtilCertificados.class.toString(),"*** Fin obtenerOIDPolitica");
			 throw new OIDKOException();
		} catch (OIDKOException e) {
			e.printStackTrace();
			trazas.trazaInfo(UtilCertificados.class.toString(),"*** Fin obtenerOIDPolitica");
			throw new OIDKOException();
		} catch(Exception e){
			e.printStackTrace();
			trazas.trazaInfo(UtilCertificados.class.toString(),"*** Fin obtenerOIDPolitica");
			throw new OIDKOException();
		}
		
	} 
	
	
	
	/**
	 * Conversor de array de bytes a hexadecimal.
	 * 
	 * @param arr  Array de bytes.
	 * @return String con el hexadecimal del array.
	 */
	public static String bin2hex(byte[] arr) { 
        StringBuffer sb = new StringBuffer(); 
          
        // A null array throws NullPointerException; an empty one yields an empty string.
        for (int i = 0; i < arr.length; i++) { 

              
            // toHexString drops leading zeros and sign-extends negatives: 0x05 gives "5", 0x1f
            // gives "1f", and -128 gives "ffffff80".
            String str = Integer.toHexString((int)arr[i]);  
              
            if(str.length() == 2)
                sb.append(str); 
              
              
            // Single digits are zero-padded, so 0x05 becomes "05" and every byte adds exactly two
            // characters.
            if(str.length() < 2){         
                sb.append("0");
                sb.append(str);
            }
              
            // Los bytes negativos se extienden con signo; se conservan los dos últimos dígitos
            if(str.length() > 2)        
                sb.append(str.substring(str.length() - 2)); 
                 
        } 
          
          
        return sb.toString(); 
          
    } 
}
