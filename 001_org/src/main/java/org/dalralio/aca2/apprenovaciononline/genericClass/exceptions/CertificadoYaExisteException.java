package org.dalralio.aca2.apprenovaciononline.genericClass.exceptions;

/**
 * Cuando se quiere añadir un certificado que ya existe en el dispositivo
 */
public class CertificadoYaExisteException extends Exception {


    public CertificadoYaExisteException() {
        super();
    }
}
