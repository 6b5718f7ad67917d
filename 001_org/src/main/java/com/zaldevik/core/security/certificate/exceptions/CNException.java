package com.zaldevik.core.security.certificate.exceptions;

/** El CN del certificado no sigue ninguno de los formatos de DN de las politicas. */
public class CNException extends Exception {

    public CNException() {
	super();
    }

    public CNException(String mensaje) {
	super(mensaje);
    }
}
