/*
 * Checked exception with an optional error text that callers must catch or declare.
 */
package org.dalralio.aca2.apprenovaciononline.exceptions;

public class CertificadoFirmaRevocadoException extends Exception {
	public CertificadoFirmaRevocadoException(){

		super();
	}
	public CertificadoFirmaRevocadoException(String sError){

		super(sError);
	}
}
