/*
 * Holds pairs of public string constants, each a code for a signing or validation process with a
 * readable label beside it. Every label's name ends in STR or _STR. The class has no methods or
 * state, so callers must match a code to its label themselves. Because the codes are strings,
 * compare them with equals rather than as numbers.
 */
package org.dalralio.aca2.apprenovaciononline.firma.core.tipos;

/**
 * Clase con las constantes que definen los diferentes tipos de procesos de firma.
 */
public class TipoProcesoFirma {
    
	 /**
	  * Its value "1" is also used by FIRMA_PDF_PADES, so a check of a code against "1" cannot tell
	  * these two constants apart.
	  */
	 public static final String FIRMA_PDF_CORPORATIVO="1";
	 public static final String FIRMA_PDF_CORPORATIVOSTR="PDF_Corporativo";
	 public static final String FIRMA_JAR_CORPORATIVO="2";
	 public static final String FIRMA_JAR_CORPORATIVOSTR="JAR_Corporativo";
	 /**
	  * The code values do not follow one numbering run, so refer to each process by its constant
	  * name and never derive a code from its neighbours.
	  */
	 public static final String FIRMA_TEXTO="1786504788";
	 public static final String FIRMA_TEXTOSTR="TEXTO_Cliente";
	 public static final String FIRMA_PDF_REMOTO="3751508966";
	 public static final String FIRMA_PDF_REMOTOSTR="PDF_Remoto";
	 public static final String FIRMA_FICHERO_CLIENTE="5";
	 public static final String FIRMA_FICHERO_CLIENTESTR="FICHERO_Cliente";
	 public static final String FIRMA_PDF_LOCAL="4294735177";
	 public static final String FIRMA_PDF_LOCALSTR="PDF_Local";
	 public static final String FIRMA_CORREO_CORPORATIVO="7";
	 public static final String FIRMA_CORREO_CORPORATIVOSTR="CORREO_Corporativo";
	 public static final String FIRMA_CORREO_CLIENTE="2122141559";
	 public static final String FIRMA_CORREO_CLIENTESTR="CORREO_Cliente";
	 public static final String FIRMA_TEXTO_CORPORATIVO="9";
	 /**
	  * From here on the label suffix is _STR instead of STR, so use each label's exact name.
	  */
	 public static final String FIRMA_TEXTO_CORPORATIVO_STR="TEXTO_Corporativo";
	 public static final String VALIDAR_FIRMA_TEXTO="10";
	 public static final String VALIDAR_FIRMA_TEXTO_STR="VALIDAR_Firma_Texto";
	 public static final String VALIDAR_FIRMA_PDF="11";
	 public static final String VALIDAR_FIRMA_PDF_STR="VALIDAR_Firma_PDF";
	 public static final String VALIDAR_FIRMA_CORREO="12";
	 public static final String VALIDAR_FIRMA_CORREO_STR="VALIDAR_Firma_Correo";
	 public static final String VALIDAR_CERTIFICADO="13";
	 public static final String VALIDAR_CERTIFICADO_STR="VALIDAR_Certificado";
     /**
      * This code is "100", while the other short codes here run from "1" to "18".
      */
     public static final String VALIDAR_FIRMA_WEB_PDF="100";
     public static final String VALIDAR_FIRMA_WEB_PDF_STR="VALIDAR_Firma_Web_PDF";
     public static final String FIRMA_XML_CORPORATIVO="14";
     public static final String FIRMA_XML_CORPORATIVO_STR="XML_Corporativo";
     public static final String FIRMA_XML_CLIENTE="882233385";
     public static final String FIRMA_XML_CLIENTE_STR="XML_Cliente";
     public static final String VALIDAR_FIRMA_XML="16";
     public static final String VALIDAR_FIRMA_XML_STR="VALIDAR_Firma_XML";
     public static final String VALIDAR_CERTIFICADO_FIRMA="17";
     public static final String VALIDAR_CERTIFICADO_FIRMA_STR="VALIDAR_CERTIFICADO_FIRMA"; 
     public static final String ASOCIAR_FIRMAS="18";
     public static final String ASOCIAR_FIRMAS_STR="ASOCIAR_FIRMAS"; 
     /**PARA INDICAR FORMATO PADES*/
     public static final String FIRMA_PDF_PADES="1";
}
