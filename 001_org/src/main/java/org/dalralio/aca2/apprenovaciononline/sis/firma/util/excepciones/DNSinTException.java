/*
 * Checked exception built either empty or with a detail message handed to Exception.
 */
package org.dalralio.aca2.apprenovaciononline.sis.firma.util.excepciones;

@SuppressWarnings("serial")
public class DNSinTException extends Exception {

	public DNSinTException(){
		
	}
	
	
	public DNSinTException(String s){
		super(s);
	}
	
	
	
}
