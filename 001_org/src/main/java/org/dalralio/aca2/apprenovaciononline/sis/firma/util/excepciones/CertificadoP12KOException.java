/*
 * Checked exception that keeps its error text in its own field, read through getError, since
 * getMessage stays null.
 */
package org.dalralio.aca2.apprenovaciononline.sis.firma.util.excepciones;

@SuppressWarnings("serial")
public class CertificadoP12KOException extends Exception {
	
	String error;
	public CertificadoP12KOException(String error){
		this.error=error;
	}
	public String getError(){
		return error;
	}
}
