package com.zaldevik.core.dataAccess.Exceptions;

/**
 * Error en el acceso a la base de datos.
 */
public class ErrorDataAccess extends Exception {

	public ErrorDataAccess() {
		super();
	}

	public ErrorDataAccess(String mensaje) {
		super(mensaje);
	}
}
