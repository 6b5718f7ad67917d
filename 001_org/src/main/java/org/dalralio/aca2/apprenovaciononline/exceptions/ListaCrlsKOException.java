/*
 * Checked exception with an optional message that callers must catch or declare.
 */
package org.dalralio.aca2.apprenovaciononline.exceptions;

public class ListaCrlsKOException extends Exception {
	public ListaCrlsKOException(){

		super();
	}
	public ListaCrlsKOException(String sError){

		super(sError);
	}
}
