/*
 * Lists the upper-case policy descriptions that Politicas compares against each Politica's
 * description to find that policy's OID.
 */
package org.dalralio.aca2.pojos;

public class Constantes {
	public static final String POL_ADMINISTRADOR_ACA="ADMINISTRADOR ACA";
	public static final String POL_OPERADOR_ACA="OPERADOR ACA";
	/**
	 * Politicas upper-cases each description and then compares it with equals, so these values
	 * must stay fully upper case; a value holding a lower-case letter could never match.
	 */
	public static final String POL_ADMINISTRADOR="ADMINISTRACION";
	public static final String POL_SCD_EMPLEADO="SCD-EMPLEADO";
	public static final String POL_SFT_EMPLEADO="SFT-EMPLEADO";
	public static final String POL_SCD_COLEGIADO="SCD-COLEGIADO";
	public static final String POL_SFT_COLEGIADO="SFT-COLEGIADO";
	public static final String POL_SCD_PJURIDICA="SCD-PJURIDICA";
	public static final String POL_SFT_PJURIDICA="SFT-PJURIDICA";
	public static final String POL_SCD_PROFESIONES="SCD-PROFESIONES";
	public static final String POL_SCD_COLEUROPEO="SCD-COLEUROPEO";
	public static final String POL_SCD_LSS="SCD-LSS";
	public static final String POL_SCD_AUTORIZADO="SCD-AUTORIZADO";
	/**
	 * The lookup uses the value, which ends in PJ, and not the constant's name, so a description
	 * reading only SCD-REPRESENTANTE would not match.
	 */
	public static final String POL_SCD_REPRESENTANTE="SCD-REPRESENTANTEPJ";
	public static final String POL_TSJS_COLEGIADO="TSJS-COLEGIADO";
	public static final String POL_TSJS_EMPLEADO=	"TSJS-EMPLEADO";
	public static final String POL_TSJS_COLEUROPEO="TSJS-COLEUROPEO";	
	public static final String POL_TSJS_PROFESIONES	="TSJS-PROFESIONES";
	public static final String POL_TSJS_LSS="TSJS-LSS";
	public static final String POL_TSJS_AUTORIZADO="TSJS-AUTORIZADO";
	public static final String POL_TSJS_REPRESENTANTE="TSJS-REPRESENTANTEPJ";

}
