/*
 * Checked exception, thrown with or without a message, that callers must handle.
 */
package org.dalralio.aca2.apprenovaciononline.exceptions;

public class CertificadoFirmaKOException extends Exception {
	public CertificadoFirmaKOException(){

		super();
	}
	public CertificadoFirmaKOException(String sError){

		super(sError);
	}
}
