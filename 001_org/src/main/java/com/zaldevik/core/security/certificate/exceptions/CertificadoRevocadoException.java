package com.zaldevik.core.security.certificate.exceptions;

/** El certificado esta revocado (o no se pudo leer su CRL). */
public class CertificadoRevocadoException extends Exception {

    public CertificadoRevocadoException() {
	super();
    }

    public CertificadoRevocadoException(String mensaje) {
	super(mensaje);
    }
}
