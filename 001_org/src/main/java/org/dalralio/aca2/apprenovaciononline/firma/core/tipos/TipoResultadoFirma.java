package org.dalralio.aca2.apprenovaciononline.firma.core.tipos;

/**
 * Clase con las constantes que definen los diferentes estados de resultados del proceso de firma.
 */
public class TipoResultadoFirma {
    /**
     * Constantes de los posibles mensajes de respuesta que pueden generarse al finalizar un proceso de firma
     */
    public static final String FIRMA_OK                     = "FIRMA_OK";
    public static final String TEXTO_NO_ESPECIFICADO        = "TEXTO_NO_ESPECIFICADO";
    public static final String FIRMA_KO                     = "FIRMA_KO";
    public static final String CERTIFICADO_NOT_FOUND        = "CERTIFICADO_NOT_FOUND";
    
    public static final String FIRMA_CERTIFICADO_KO         = "FIRMA_CERTIFICADO_KO"; // Mensaje de respuesta
    
    /**
     * Proceso el resultado final del proceso de certificado
     * @param textoExcepcion texto del resultado de la validacion del certificado
     * @return FIRMA_OK si el certificado es correcto, FIRMA_KO en otro caso
     */
    public static String tratarErrorCertificado(String textoExcepcion){
	    String resultado=FIRMA_KO;
        System.out.println("TextoExcepcion    --->>>>"+textoExcepcion);
	        if (textoExcepcion.equals("CERTIFICADO_OK")){
	            resultado=FIRMA_OK;
	        }
	    return resultado;
    }
	 
}
