/*
 * Pairs an X509 certificate with a PKCS#11 Key object in a plain holder without checks, so both
 * stay null until set.
 */
package org.dalralio.aca2.apprenovaciononline.sis.firma.util;

import iaik.pkcs.pkcs11.objects.Key;

import java.security.cert.X509Certificate;

/**
 * Certificado de firma y su clave privada en la tarjeta.
 */
public class CertificadoP12TO {

	private X509Certificate cert;
	private Key privateKey;

	public X509Certificate getCert() {
		return cert;
	}

	public void setCert(X509Certificate cert) {
		this.cert = cert;
	}

	public Key getPrivateKey() {
		return privateKey;
	}

	public void setPrivateKey(Key privateKey) {
		this.privateKey = privateKey;
	}
}
