/*
 * Checked exception with a message, thrown by IMail send methods.
 */
package com.zaldevik.core.mail;

public class MailException extends Exception {

	public MailException(String mensaje) {
		super(mensaje);
	}
}
