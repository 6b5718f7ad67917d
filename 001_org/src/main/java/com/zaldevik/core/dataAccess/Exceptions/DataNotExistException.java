package com.zaldevik.core.dataAccess.Exceptions;

/**
 * La consulta no devuelve datos.
 */
public class DataNotExistException extends Exception {

	public DataNotExistException() {
		super();
	}
}
