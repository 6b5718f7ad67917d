/*
 * Checked exception built either empty or with a detail message handed to Exception.
 */
package org.dalralio.aca2.apprenovaciononline.sis.firma.util.excepciones;

@SuppressWarnings("serial")
public class DNSinCNException extends Exception {

	public DNSinCNException(){
		
	}
	
	
	public DNSinCNException(String s){
		super(s);
	}
	
	
	
}
