/*
 * Checked exception created with no message, or with one passed to Exception's constructor.
 */
package org.dalralio.aca2.apprenovaciononline.sis.firma.util.excepciones;

@SuppressWarnings("serial")
public class DNSinNumSerieException extends Exception {

	public DNSinNumSerieException(){
		
	}
	
	
	public DNSinNumSerieException(String s){
		super(s);
	}
	
	
	
}
