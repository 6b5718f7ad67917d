/*
 * Checked exception whose only content is the given message text.
 */
package com.zaldevik.core.mail.Exception;

public class errorDescifraMensajeException extends Exception {

	public errorDescifraMensajeException(String mensaje) {
		super(mensaje);
	}
}
