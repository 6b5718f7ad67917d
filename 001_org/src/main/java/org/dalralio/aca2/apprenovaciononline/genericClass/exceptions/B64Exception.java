package org.dalralio.aca2.apprenovaciononline.genericClass.exceptions;

/**
 * Excepcioon en la codificación en Base64
 */
public class B64Exception extends Exception {

    public B64Exception(String excdesc) {
        super(excdesc);
    }
}
