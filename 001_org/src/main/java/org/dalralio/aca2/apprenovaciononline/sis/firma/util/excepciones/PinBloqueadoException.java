/*
 * Checked exception that prints a fixed line to standard output each time it is constructed, with
 * no message.
 */
package org.dalralio.aca2.apprenovaciononline.sis.firma.util.excepciones;

@SuppressWarnings("serial")
public class PinBloqueadoException extends Exception {
	public PinBloqueadoException(){
		System.out.println ("PIN BLOQUEADO estoy en PinBloqueadoException"); 
	}
}
