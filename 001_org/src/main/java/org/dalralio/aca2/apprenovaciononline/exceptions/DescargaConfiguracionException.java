package org.dalralio.aca2.apprenovaciononline.exceptions;

/**
 * Excepcion que captura los errores que se pueden producir al descargar la configuracion de validacion
 */
 
public class DescargaConfiguracionException extends Exception{
    /**
     * Constructor de la clase sin parametros    
     */
     public DescargaConfiguracionException(){
       super();
    }
    /**
     * Constructor 
     */
     public DescargaConfiguracionException(String sError){
       super(sError);
    }
}
