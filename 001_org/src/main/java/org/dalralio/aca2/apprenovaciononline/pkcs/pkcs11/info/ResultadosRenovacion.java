/*
 * Defines string result codes whose values equal their own names, covering token failure, PIN
 * length out of range, wrong or blocked card PIN, a full card, and PKCS#10 generation success or
 * failure.
 */
package org.dalralio.aca2.apprenovaciononline.pkcs.pkcs11.info;

public class ResultadosRenovacion {
	public static final String TOKEN_KO = "TOKEN_KO";
	public static final String PIN_LEN_RANGE = "PIN_LEN_RANGE";
	public static final String PIN_TARJETA_INCORRECTA = "PIN_TARJETA_INCORRECTA";
	public static final String PIN_TARJETA_BLOQUEADA = "PIN_TARJETA_BLOQUEADA";
	public static final String TARJETA_LLENA = "TARJETA_LLENA";
	public static final String GEN_PKCS10_OK = "GEN_PKCS10_OK";
	public static final String GEN_PKCS10_KO = "GEN_PKCS10_KO";
}
