package com.zaldevik.core.exception;

/**
 * Error de la aplicacion.
 */
public class PRAException extends Exception {

	public PRAException(String mensaje) {
		super(mensaje);
	}
}
