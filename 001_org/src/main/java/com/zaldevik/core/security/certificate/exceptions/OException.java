package com.zaldevik.core.security.certificate.exceptions;

/** El O del certificado no tiene la forma [DESCRIPCIONRA] / [LITERALRA] / [CODRA]. */
public class OException extends Exception {

    public OException() {
	super();
    }

    public OException(String mensaje) {
	super(mensaje);
    }
}
