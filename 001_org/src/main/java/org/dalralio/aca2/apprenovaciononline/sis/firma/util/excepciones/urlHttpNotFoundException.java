/*
 * Checked exception carrying an integer result from the thrower, read back through getResultado;
 * no message is set.
 */
package org.dalralio.aca2.apprenovaciononline.sis.firma.util.excepciones;

@SuppressWarnings("serial")
public class urlHttpNotFoundException extends Exception {
	
	int resultado;
	public urlHttpNotFoundException(int result){
		resultado=result;
	}
	public int getResultado(){
		return resultado;		
	}
}
