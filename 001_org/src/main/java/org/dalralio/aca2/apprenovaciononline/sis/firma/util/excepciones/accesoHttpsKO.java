/*
 * Checked exception that stores error text in its own field, read with getError, while getMessage
 * stays null.
 */
package org.dalralio.aca2.apprenovaciononline.sis.firma.util.excepciones;

@SuppressWarnings("serial")
public class accesoHttpsKO extends Exception{
	
	String error;
	public accesoHttpsKO(String error){
		this.error=error;
	}
	public String getError(){
		return error;
	}
}
