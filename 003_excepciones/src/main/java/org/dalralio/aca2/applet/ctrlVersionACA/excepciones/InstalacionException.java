/*
 * Checked exception whose error text is read with obtenerTextoError, not getMessage.
 */
package org.dalralio.aca2.applet.ctrlVersionACA.excepciones;

public class InstalacionException extends Exception {
	String textoError				 = "";
	
	public InstalacionException(String texto){ 
		// The superclass message is never set, so getMessage returns null.
		this.textoError = texto;
	}
	
	public String obtenerTextoError(){
		return this.textoError;
	}
	
	public static void main(String[] args) {
		
	}
}
