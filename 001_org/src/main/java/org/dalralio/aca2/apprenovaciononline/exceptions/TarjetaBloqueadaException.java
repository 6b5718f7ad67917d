/*
 * Checked exception, built bare or with an error message, that callers must catch or declare.
 */
package org.dalralio.aca2.apprenovaciononline.exceptions;

public class TarjetaBloqueadaException extends Exception {
	public TarjetaBloqueadaException(){

		super();
	}
	public TarjetaBloqueadaException(String sMensajeError){

		super(sMensajeError);
	}
}
