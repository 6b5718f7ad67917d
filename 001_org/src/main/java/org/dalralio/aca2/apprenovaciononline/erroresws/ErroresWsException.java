package org.dalralio.aca2.apprenovaciononline.erroresws;

/**
 * Error devuelto por el servicio web de renovacion. El mensaje es la clave del texto a mostrar.
 */
public class ErroresWsException extends Exception {

	public ErroresWsException(String claveTexto) {
		super(claveTexto);
	}
}
