/*
 * Checked exception whose detail message is the text supplied by the thrower.
 */
package org.dalralio.aca2.apprenovaciononline.sis.firma.util.excepciones;

@SuppressWarnings("serial")
public class ErrorAlFirmarException extends Exception {

	public ErrorAlFirmarException(String string) {
		super(string);
	}
	
}
