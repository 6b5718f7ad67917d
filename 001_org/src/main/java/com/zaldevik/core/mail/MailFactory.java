package com.zaldevik.core.mail;

/**
 * Da a los llamadores el servicio de correo (el constructor de MailImpl es protegido).
 */
public class MailFactory {

	public static IMail getMail() {
		return new MailImpl();
	}
}
