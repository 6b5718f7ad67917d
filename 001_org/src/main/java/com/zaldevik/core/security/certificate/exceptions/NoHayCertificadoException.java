package com.zaldevik.core.security.certificate.exceptions;

/** La peticion no trae certificado de cliente. */
public class NoHayCertificadoException extends Exception {

    public NoHayCertificadoException() {
	super();
    }

    public NoHayCertificadoException(String mensaje) {
	super(mensaje);
    }
}
