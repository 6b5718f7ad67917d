/*
 * Checked exception, built bare or with an error message, that callers must catch or declare.
 */
package org.dalralio.aca2.apprenovaciononline.exceptions;

public class CertificadoFirmaCaducadoException extends Exception {

	public CertificadoFirmaCaducadoException(){

		super();
	}
	public CertificadoFirmaCaducadoException(String sError){

		super(sError);
	}

}
