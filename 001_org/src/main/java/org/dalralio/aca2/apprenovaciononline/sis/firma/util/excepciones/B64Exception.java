/*
 * Checked exception whose detail message is the given description, passed straight to Exception.
 */
package org.dalralio.aca2.apprenovaciononline.sis.firma.util.excepciones;

@SuppressWarnings("serial")
public class B64Exception extends Exception {
	
	public B64Exception(String excdesc) {
		super (excdesc);
	}
	 
}
