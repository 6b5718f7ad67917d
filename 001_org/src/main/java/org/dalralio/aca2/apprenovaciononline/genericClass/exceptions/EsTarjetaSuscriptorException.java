package org.dalralio.aca2.apprenovaciononline.genericClass.exceptions;

/**
 * Cuando se quiere solicitar un certificado AC y nos encontramos con una tarjeta de suscriptor
 */
public class EsTarjetaSuscriptorException extends Exception {
    public EsTarjetaSuscriptorException() {
        super();
    }

}
