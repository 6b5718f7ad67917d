package org.dalralio.aca2.apprenovaciononline.genericClass.exceptions;

/**
 * Cuando el pin del usuario está bloqueado
 */
public class PinBloqueadoException extends Exception {

    public PinBloqueadoException() {
        super();
    }

}
