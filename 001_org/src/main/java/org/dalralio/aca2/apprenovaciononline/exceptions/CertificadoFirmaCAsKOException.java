/*
 * Checked exception that carries an optional error text and must be caught or declared by callers.
 */
package org.dalralio.aca2.apprenovaciononline.exceptions;

public class CertificadoFirmaCAsKOException extends Exception {
	public CertificadoFirmaCAsKOException(){

		super();
	}
	public CertificadoFirmaCAsKOException(String sError){

		super(sError);
	}
}
