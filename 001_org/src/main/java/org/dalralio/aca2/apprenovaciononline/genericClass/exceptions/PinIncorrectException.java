package org.dalralio.aca2.apprenovaciononline.genericClass.exceptions;

/**
 * Cuando el usuario pone un pin incorrecto
 */
public class PinIncorrectException extends Exception {

    public PinIncorrectException() {
        super();
    }

}
