package com.zaldevik.core.dataAccess.Exceptions;

/**
 * El dato ya existe (clave duplicada).
 */
public class DataExistException extends Exception {

	public DataExistException(String mensaje) {
		super(mensaje);
	}
}
