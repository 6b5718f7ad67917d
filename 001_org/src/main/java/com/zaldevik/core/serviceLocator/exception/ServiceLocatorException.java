package com.zaldevik.core.serviceLocator.exception;

/**
 * Error al localizar un recurso JNDI.
 */
public class ServiceLocatorException extends Exception {

	public ServiceLocatorException(String mensaje, Throwable causa) {
		super(mensaje, causa);
	}
}
