/*
 * Checked exception that prints a fixed line to standard output each time it is constructed, with
 * no message.
 */
package org.dalralio.aca2.apprenovaciononline.sis.firma.util.excepciones;

@SuppressWarnings("serial")
public class PinIncorrectException extends Exception{
	public PinIncorrectException(){
		System.out.println ("PIN INCORRECTO estoy en PinIncorrectException"); 
	}
}
