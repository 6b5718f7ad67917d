package org.dalralio.aca2.apprenovaciononline.sis.firma.util.validacion;

/**
 *              TIPOS DE VALIDACION:
 *              ====================
 *
 *   Los posibles tipos de validación del certificado son:
 *
 *   1 - VALIDACION_VIGENCIA: El certificado está vigente (no ha expirado)
 *   2 - VALIDACION_CADENA_CAS: La cadena de certificación del certificado
 *       llega hasta un root-CA válido
 *   3 - VALIDACION_REVOCACION: Comprobación de estado de revocación del
 *       certificado
 *   4 - VALIDACION_TOTAL: Se realizan todos los tipos de validación
 */

public class TipoValidacion {

	//tipos posibles
	public static final String VALIDACION_VIGENCIA = "VIGENCIA";
	public static final String VALIDACION_CADENA_CAS= "CADENA_CAS";
	public static final String VALIDACION_REVOCACION = "REVOCACION";
	public static final String VALIDACION_TOTAL = "TOTAL";
	public static final String SEPARADOR = "#";
	
}
