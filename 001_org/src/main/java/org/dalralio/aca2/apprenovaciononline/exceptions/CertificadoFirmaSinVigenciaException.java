/*
 * Checked exception, raised bare or with a message, that callers must catch or declare.
 */
package org.dalralio.aca2.apprenovaciononline.exceptions;

public class CertificadoFirmaSinVigenciaException extends Exception {
	public CertificadoFirmaSinVigenciaException(){

		super();
	}
	public CertificadoFirmaSinVigenciaException(String sError){

		super(sError);
	}
}
