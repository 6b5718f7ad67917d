/*
 * Maps two extended key usage OIDs to display text.
 */
package org.dalralio.aca2.apprenovaciononline.pkcs.pkcs11.info.util;

public class oidConstant {


	public static String CLIEN_AUTH 			= "1.3.6.1.5.5.7.3.2";
	public static String EMAIL_PROTECTION 	= "1.3.6.1.5.5.7.3.4";
	public static String CLIEN_AUTH_STR 			= "No repudio, Clave de cifrado";
	public static String EMAIL_PROTECTION_STR 	= "Firma digital, Encriptaci\ufffdn de datos ";

	/**
	 * Exact string match; any other OID yields an empty string rather than null.
	 */
	public static String ObtenerStrOid(String oid){
		if (oid.equals(CLIEN_AUTH)) return CLIEN_AUTH_STR;
		else if (oid.equals(EMAIL_PROTECTION))return EMAIL_PROTECTION_STR;
		else return "";
	}
}
