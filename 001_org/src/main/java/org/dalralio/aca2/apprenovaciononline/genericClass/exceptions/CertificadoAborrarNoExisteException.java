package org.dalralio.aca2.apprenovaciononline.genericClass.exceptions;

/**
 * Cuando se quiere eliminar un certificado pero no existe en el dispositivo
 */
public class CertificadoAborrarNoExisteException extends Exception {

    public CertificadoAborrarNoExisteException() {
        super();
    }


}
