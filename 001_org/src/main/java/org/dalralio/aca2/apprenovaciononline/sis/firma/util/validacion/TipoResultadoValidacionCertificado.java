/*
 * String constants naming the possible outcomes of validating a certificate, so results can be
 * compared with equals against these fields.
 */
package org.dalralio.aca2.apprenovaciononline.sis.firma.util.validacion;

public class TipoResultadoValidacionCertificado {

	//resultados posibles
	public static final String CERTIFICADO_OK = "CERTIFICADO_OK";
	public static final String CERTIFICADO_CADUCADO = "CERTIFICADO_CADUCADO";
	public static final String CERTIFICADO_REVOCADO = "CERTIFICADO_REVOCADO";
	public static final String CERTIFICADO_CASKO = "CERTIFICADO_CASKO";
	public static final String CERTIFICADO_AUN_SIN_VIGENCIA = "CERTIFICADO_AUN_SIN_VIGENCIA";
	public static final String CRLS_KO = "CRLS_KO";
	/**
	 * Unlike the other constants, this value is longer than the constant's name, so any code
	 * matching the literal text must use the full string.
	 */
	public static final String CERTIFICADO_CON_PROBLEMAS = "CERTIFICADO_CON_PROBLEMAS_EN_VALIDACION";
	
}
