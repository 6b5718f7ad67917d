package org.dalralio.aca2.apprenovaciononline.genericClass.exceptions;

/**
 * Cuando la tarjeta usada no está soportada
 */
public class TarjetaNoSoportadaException extends Exception {

    public TarjetaNoSoportadaException() {
        super();
    }

}
