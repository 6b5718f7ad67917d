/*
 * Checked exception that takes no message; callers recognise it by type alone.
 */
package org.dalralio.aca2.apprenovaciononline.sis.firma.util.excepciones;

@SuppressWarnings("serial")
public class CertificadoNoEncontradoExcpetion extends Exception {

	public static void main(String[] args){
	}
}
