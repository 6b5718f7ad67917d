package org.dalralio.aca2.apprenovaciononline.genericClass.exceptions;

/**
 * Cuando la tarjeta no está inicializada aun, pero sí formateada
 */
public class TarjetaNoInicializadaException extends Exception {

    public TarjetaNoInicializadaException() {
        super();
    }

}
