package com.zaldevik.core.mail;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * Da al servidor de correo el usuario y la clave con que se creo.
 */
public class MailAuthenticator extends Authenticator {

	private final String usuario;
	private final String password;

	public MailAuthenticator(String usuario, String password) {
		this.usuario = usuario;
		this.password = password;
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(usuario, password);
	}
}
