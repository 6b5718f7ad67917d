package org.dalralio.aca2.apprenovaciononline.genericClass.exceptions;

/**
 * Cuando quiero obtener info del token pero no hay slots creados
 */
public class NoHayTarjetaException extends Exception {

    public NoHayTarjetaException() {
        super();
    }

}
