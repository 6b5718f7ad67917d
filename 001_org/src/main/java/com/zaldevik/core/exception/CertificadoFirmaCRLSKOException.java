package com.zaldevik.core.exception;

/**
 * No se pudo saber el estado de revocacion del certificado (responder OCSP o
 * CRL no disponibles o sin respuesta valida).
 */
public class CertificadoFirmaCRLSKOException extends Exception {

    public CertificadoFirmaCRLSKOException() {
	super();
    }

    public CertificadoFirmaCRLSKOException(String mensaje) {
	super(mensaje);
    }
}
