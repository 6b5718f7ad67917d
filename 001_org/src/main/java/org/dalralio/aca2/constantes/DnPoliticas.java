package org.dalralio.aca2.constantes;

/**
 * Constantes para los DN de las políticas soportadas
 *
 */

public class DnPoliticas {
	
	
	
	
	//cadenas para el subject DN de cada una de las políticas
	/** DN para el certificado de administración*/
	public static String DN_ADMINISTRACION = "C=\"[C]\",O=\"[CODRA]/[DESRIPCIONRA]/[LITERALRA]\",OU=\"[TITLE]\",CN=\"[NOMBRE] [APELLIDO1] [APELLIDO2]/[NIF] ([ABR])\",E=\"[EMAIL]\"";
	public final static String ADMIN_C = "[C]";
	public final static String ADMIN_CODRA =  "[CODRA]";
	public final static String ADMIN_DESRIPCIONRA =  "[DESRIPCIONRA]";
	public final static String ADMIN_LITERALRA =  "[LITERALRA]";
	public final static String ADMIN_TITLE =  "[TITLE]";
	public final static String ADMIN_NOMBRE =  "[NOMBRE]";
	public final static String ADMIN_APELLIDO1 =  "[APELLIDO1]";
	public final static String ADMIN_APELLIDO2 =  "[APELLIDO2]";
	public final static String ADMIN_NIF =  "[NIF]";
	public final static String ADMIN_ABR =  "[ABR]";
	public final static String ADMIN_EMAIL = "[EMAIL]";

	/** DN para el certificado Secure Client Device para empleado público*/
	public static String DN_SCD_EMPLEADO = "1.3.6.1.4.1.16533.30.1=\"[APELLIDO2]\",SN=\"[APELLIDO1]\",G=\"[NOMBRE]\",2.5.4.5=\"[NIF]\",1.3.6.1.4.1.4710.1.3.2=\"[CIFRA]\",TITLE=\"[TITLE]\",ST=\"[S]\",C=\"[C]\",O=\"[DESRIPCIONRA]/[LITERALRA]/[CODRA]\",OU=\"[DEPARTAMENTO]\",CN=\"NOMBRE [APELLIDO1] [APELLIDO2] [NOMBRE] - NIF [NIF]\",E=\"[EMAIL]\"";
	/** DN para el certificado Secure Client Device para colegiado*/
	public static String DN_SCD_COLEGIADO = "1.3.6.1.4.1.16533.30.1=\"[APELLIDO2]\",SN=\"[APELLIDO1]\",G=\"[NOMBRE]\",2.5.4.5=\"[NIF]\",TITLE=\"[TITLE]\",ST=\"[S]\",C=\"[C]\",O=\"[DESRIPCIONRA]/[LITERALRA]/[CODRA]\",OU=\"[CP] /[NUMCOLEGIADO]\",CN=\"NOMBRE [APELLIDO1] [APELLIDO2] [NOMBRE] - NIF [NIF]\",E=\"[EMAIL]\"";
	/** DN para el certificado Secure Client Device para persona jurídica*/
	public static String DN_SCD_PJURIDICA = "C=\"[C]\",1.3.6.1.4.1.18838.1.1=\"[OID_1_3_6_1_4_1_18838_1_1]\",ST=\"[S]\",2.5.4.12=\"[TITLE]\",OU=\"[CP]\",O=\"[DESRIPCIONRA]/[LITERALRA]/[CODRA]\",2.5.4.5=\"[NIF]\",2.5.4.4=\"[APELLIDO1]\",2.5.4.42=\"[GIVENNAME]\",CN=\"[NOMBRE]\",E=\"[EMAIL]\"";
	public static String DN_SFT_PJURIDICA = "C=\"[C]\",1.3.6.1.4.1.18838.1.1=\"[OID_1_3_6_1_4_1_18838_1_1]\",ST=\"[S]\",2.5.4.12=\"[TITLE]\",OU=\"[CP]\",O=\"[DESRIPCIONRA]/[LITERALRA]/[CODRA]\",2.5.4.5=\"[NIF]\",2.5.4.4=\"[APELLIDO1]\",2.5.4.42=\"[GIVENNAME]\",CN=\"[NOMBRE]\",E=\"[EMAIL]\"";
	public static String DN_SFT_EMPLEADO = "1.3.6.1.4.1.16533.30.1=\"[APELLIDO2]\",SN=\"[APELLIDO1]\",G=\"[NOMBRE]\",1.3.6.1.4.1.4710.1.3.2=\"[CIFRA]\",TITLE=\"[TITLE]\",ST=\"[S]\",C=\"[C]\",O=\"[DESRIPCIONRA]/[LITERALRA]/[CODRA]\",OU=\"[DEPARTAMENTO]\",CN=\"NOMBRE [APELLIDO1] [APELLIDO2] [NOMBRE] - NIF [NIF]\",E=\"[EMAIL]\"";
	public static String DN_SFT_COLEGIADO = "1.3.6.1.4.1.16533.30.1=\"[APELLIDO2]\",SN=\"[APELLIDO1]\",G=\"[NOMBRE]\",2.5.4.5=\"[NIF]\",TITLE=\"[TITLE]\",ST=\"[S]\",C=\"[C]\",O=\"[DESRIPCIONRA]/[LITERALRA]/[CODRA]\",OU=\"[CP] /[NUMCOLEGIADO]\",CN=\"NOMBRE [APELLIDO1] [APELLIDO2] [NOMBRE] - NIF [NIF]\",E=\"[EMAIL]\"";
	public static String DN_SCD_PROFESIONES = "1.3.6.1.4.1.16533.30.1=\"[APELLIDO2]\",SN=\"[APELLIDO1]\",G=\"[NOMBRE]\",2.5.4.5=\"[NIF]\",1.3.6.1.4.1.4710.1.3.2=\"[CIFRA]\",TITLE=\"[TITLE]\",ST=\"[S]\",C=\"[C]\",O=\"[DESRIPCIONRA]/[LITERALRA]/[CODRA]\",OU=\"[DEPARTAMENTO]\",CN=\"NOMBRE [APELLIDO1] [APELLIDO2] [NOMBRE] - NIF [NIF]\",E=\"[EMAIL]\"";
	public static String DN_SCD_COLEUROPPEO = "1.3.6.1.4.1.16533.30.1=\"[APELLIDO2]\",SN=\"[APELLIDO1]\",G=\"[NOMBRE]\",2.5.4.5=\"[NIF]\",1.3.6.1.4.1.4710.1.3.2=\"[CIFRA]\",TITLE=\"[TITLE]\",ST=\"[S]\",C=\"[C]\",O=\"[DESRIPCIONRA]/[LITERALRA]/[CODRA]\",OU=\"ENTEJ/[NUMCOLEGIADO]\",CN=\"NOMBRE [APELLIDO1] [APELLIDO2] [NOMBRE] - NIF [NIF]\",E=\"[EMAIL]\"";
	
	//LSS Funcionales(organizativos)
	public static String DN_SCD_LSS = "C=\"[C]\",TITLE=\"[TITLE]\",OU=\"[DESRIPCIONRA]\",O=\"[DESRIPCIONRA]\",E=\"[EMAIL]\",2.5.4.5=\"[NIF]\",SN=\"[APELLIDO1]\",G=\"[NOMBRE]\",CN=\"[NOMBRE] [APELLIDO1]\"";
	//AUTORIZACION NUEVOS
	public static String DN_SCD_AUTORIZADO = "1.3.6.1.4.1.16533.30.1=\"[APELLIDO2]\",SN=\"[APELLIDO1]\",G=\"[NOMBRE]\",SERIALNUMBER=\"[NIF]\",1.3.6.1.4.1.16533.30.2=\"[NIFAUTOR]\",TITLE=\"[TITLE]\",ST=\"[S]\",C=\"[C]\",O=\"[OAUTOR]\",OU=\"[NOMBREAUTOR]\",CN=\"NOMBRE [APELLIDO1] [APELLIDO2] [NOMBRE] - NIF [NIF]\",E=\"[EMAIL]\"";
	public static String DN_SCD_REPRESENTANTE = "1.3.6.1.4.1.16533.30.1=\"[APELLIDO2REPRESENTANTE]\",SN=\"[APELLIDO1REPRESENTANTE]\",G=\"[GIVENNAME]\",SERIALNUMBER=\"[NIF]\",TITLE=\"[TITLE]\",C=\"[C]\",O=\"[NOMBRE]\",2.5.4.97=\"VATES-[OID_1_3_6_1_4_1_18838_1_1]\",CN=\"[NIF] [NOMBREREPRESENTANTE] [APELLIDO1REPRESENTANTE] (R:[OID_1_3_6_1_4_1_18838_1_1])\",E=\"[EMAIL]\"";
	
	//Tsjs
	public static String DN_TSJS_COLEGIADO = "1.3.6.1.4.1.16533.30.1=\"[APELLIDO2]\",SN=\"[APELLIDO1]\",G=\"[NOMBRE]\",2.5.4.5=\"[NIF]\",TITLE=\"[TITLE]\",ST=\"[S]\",C=\"[C]\",O=\"[DESRIPCIONRA]/[LITERALRA]/[CODRA]\",OU=\"[CP] /[NUMCOLEGIADO]\",CN=\"NOMBRE [APELLIDO1] [APELLIDO2] [NOMBRE] - NIF [NIF]\",E=\"[EMAIL]\"";

	public static String DN_TSJS_EMPLEADO = "1.3.6.1.4.1.16533.30.1=\"[APELLIDO2]\",SN=\"[APELLIDO1]\",G=\"[NOMBRE]\",2.5.4.5=\"[NIF]\",1.3.6.1.4.1.4710.1.3.2=\"[CIFRA]\",TITLE=\"[TITLE]\",ST=\"[S]\",C=\"[C]\",O=\"[DESRIPCIONRA]/[LITERALRA]/[CODRA]\",OU=\"[DEPARTAMENTO]\",CN=\"NOMBRE [APELLIDO1] [APELLIDO2] [NOMBRE] - NIF [NIF]\",E=\"[EMAIL]\"";

	public static String DN_TSJS_COLEUROPPEO = "1.3.6.1.4.1.16533.30.1=\"[APELLIDO2]\",SN=\"[APELLIDO1]\",G=\"[NOMBRE]\",2.5.4.5=\"[NIF]\",1.3.6.1.4.1.4710.1.3.2=\"[CIFRA]\",TITLE=\"[TITLE]\",ST=\"[S]\",C=\"[C]\",O=\"[DESRIPCIONRA]/[LITERALRA]/[CODRA]\",OU=\"ENTEJ/[NUMCOLEGIADO]\",CN=\"NOMBRE [APELLIDO1] [APELLIDO2] [NOMBRE] - NIF [NIF]\",E=\"[EMAIL]\"";
	
	public static String DN_TSJS_PROFESIONES = "1.3.6.1.4.1.16533.30.1=\"[APELLIDO2]\",SN=\"[APELLIDO1]\",G=\"[NOMBRE]\",2.5.4.5=\"[NIF]\",1.3.6.1.4.1.4710.1.3.2=\"[CIFRA]\",TITLE=\"[TITLE]\",ST=\"[S]\",C=\"[C]\",O=\"[DESRIPCIONRA]/[LITERALRA]/[CODRA]\",OU=\"[DEPARTAMENTO]\",CN=\"NOMBRE [APELLIDO1] [APELLIDO2] [NOMBRE] - NIF [NIF]\",E=\"[EMAIL]\"";

	public static String DN_TSJS_LSS = "C=\"[C]\",TITLE=\"[TITLE]\",OU=\"[DESRIPCIONRA]\",O=\"[DESRIPCIONRA]\",E=\"[EMAIL]\",2.5.4.5=\"[NIF]\",SN=\"[APELLIDO1]\",G=\"[NOMBRE]\",CN=\"[NOMBRE] [APELLIDO1]\"";
	//AUTORIZACION NUEVOS Tsjs
	public static String DN_TSJS_AUTORIZADO = "1.3.6.1.4.1.16533.30.1=\"[APELLIDO2]\",SN=\"[APELLIDO1]\",G=\"[NOMBRE]\",SERIALNUMBER=\"[NIF]\",1.3.6.1.4.1.16533.30.2=\"[NIFAUTOR]\",TITLE=\"[TITLE]\",ST=\"[S]\",C=\"[C]\",O=\"[OAUTOR]\",OU=\"[NOMBREAUTOR]\",CN=\"NOMBRE [APELLIDO1] [APELLIDO2] [NOMBRE] - NIF [NIF]\",E=\"[EMAIL]\"";
	public static String DN_TSJS_REPRESENTANTE = "1.3.6.1.4.1.16533.30.1=\"[APELLIDO2REPRESENTANTE]\",SN=\"[APELLIDO1REPRESENTANTE]\",G=\"[GIVENNAME]\",SERIALNUMBER=\"[NIF]\",TITLE=\"[TITLE]\",C=\"[C]\",O=\"[NOMBRE]\",2.5.4.97=\"VATES-[OID_1_3_6_1_4_1_18838_1_1]\",CN=\"[NIF] [NOMBREREPRESENTANTE] [APELLIDO1REPRESENTANTE] (R:[OID_1_3_6_1_4_1_18838_1_1])\",E=\"[EMAIL]\"";

	
	
	
	//cadenas para los datos de los subjects
	/** DN que corresponde al campo email*/
	public static final String DN_EMAIL = "[EMAIL]";
	/** DN que corresponde al nombre común para los certificados de administración*/
	public static final String DN_CN_ADM = "[NOMBRE] [APELLIDO1] [APELLIDO2] / [NIF] ([ABR])";
	/** DN que corresponde al nombre común*/
	public static final String DN_CN = "NOMBRE [APELLIDO1] [APELLIDO2] [NOMBRE] - NIF [NIF]";
	
	public static final String DN_CN_REPRESENTANTE = "[NIF] [NOMBREREPRESENTANTE] [APELLIDO1REPRESENTANTE] (R:[OID_1_3_6_1_4_1_18838_1_1])";

	public static final String DN_2_5_4_97 = "VATES-[OID_1_3_6_1_4_1_18838_1_1]";
	
	public static final String DN_CN_LSS = "[NOMBRE] [APELLIDO1]";
	
	/** DN que corresponde al title*/
	public static final String DN_TITLE = "[TITLE]";
	/** DN que corresponde al organization para los certificados de Administración*/
	public static final String DN_O_ADM = "[CODRA] / [DESRIPCIONRA] / [LITERALRA]";
	/** DN que corresponde al organization*/
	public static final String DN_O = "[DESRIPCIONRA] / [LITERALRA] / [CODRA]";
	public static final String DN_RACOL = "[CODRA] / [CODCOLEGIO]";
	/** DN que corresponde al country*/
	public static final String DN_C = "[C]";
	/** DN que corresponde al apellido2*/
	public static final String DN_APELLIDO2 = "[APELLIDO2]";
	/** DN que corresponde al apellido1*/
	public static final String DN_APELLIDO1 = "[APELLIDO1]";
	/** DN que corresponde al nombre*/
	public static final String DN_GIVENNAME = "[GIVENNAME]";
	/** DN que corresponde al nif*/
	public static final String DN_NIF = "[NIF]";
	/** DN que corresponde al estado*/
	public static final String DN_S = "[S]";	
	/** DN que corresponde a la unidad organizativa para el caso del colegiado*/
	public static final String DN_OU_COLEGIADO = "[CP] / [NUMCOLEGIADO]";	
	/** DN que corresponde al departamento*/
	public static final String DN_DEPARTAMENTO = "[DEPARTAMENTO]";	
	/** DN que corresponde al OID 1.3.6.1.4.1.4710.1.3.2*/
	public static final String DN_CIFRA = "[CIFRA]";	
	/** DN que corresponde a la descripción de la RA*/
	public static final String DN_DESRIPCIONRA = "[DESRIPCIONRA]";	
	/** DN que corresponde a la palabra nombre*/
	public static final String DN_NOMBRE = "[NOMBRE]";	
	/** DN que corresponde al código postal*/
	public static final String DN_CP = "[CP]";
	/** OID 1.3.6.1.4.1.18838.1.1*/
	public static final String DN_OID_1_3_6_1_4_1_18838_1_1 = "[OID_1_3_6_1_4_1_18838_1_1]";
	/** numero de colegiado*/
	public static final String DN_NUM_COLEGIADO = "[NUMCOLEGIADO]";
	
	/** Nif del autor de la autorización*/
	public static final String DN_NIF_AUTOR = "[NIFAUTOR]";
	/** Nombre del autor de la autorización*/
	public static final String DN_NOMBRE_AUTOR= "[NOMBREAUTOR]";
	/** Organizacion del autor de la autorización*/
	public static final String DN_O_AUTOR = "[OAUTOR]";
	
	/** oid 1.3.6.1.4.1.16533.30.1 apellido2*/
	public static final String DN_1_3_6_1_4_1_16533_30_1 = "[APELLIDO2REPRESENTANTE]";
	
	public static final String NOMBREREPRESENTANTE = "[NOMBREREPRESENTANTE]";
	
	public static final String APELLIDO1REPRESENTANTE = "[APELLIDO1REPRESENTANTE]";
	
		
	public static final String DN_DESCRIPTION = "[DESCRIPTION]";
	
	/** DN que corresponde al literal de la RA*/
	public static final String DN_LITERALRA = "[LITERALRA]";
	
	public static final String DN_CODRA = "[CODRA]";	

	public final static String DN_CODCOLEGIO ="[CODCOLEGIO]";
	
	public static final String DN_ROL = "[ROL]";
	
	public static final String DN_ABR_TILE = "[ABR]";
	
}
