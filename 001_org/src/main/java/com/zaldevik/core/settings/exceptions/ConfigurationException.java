package com.zaldevik.core.settings.exceptions;

/**
 * La configuracion no se puede leer.
 */
public class ConfigurationException extends Exception {

	public ConfigurationException(String mensaje) {
		super(mensaje);
	}
}
