package org.dalralio.aca2.constantes;

public class DnPoliticas {

	public static String DN_ADMINISTRACION = "C=\"[C]\",O=\"[CODRA] / [DESRIPCIONRA] / [LITERALRA]\",OU=\"[TITLE]\",CN=\"[NOMBRE] [APELLIDO1] [APELLIDO2] / [NIF] ([ABR])\",E=\"[EMAIL]\"";
	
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

	// DN de un certificado de empleado de la corporación
	public static String DN_SCD_EMPLEADO = "1.3.6.1.4.1.16533.30.1=\"[APELLIDO2]\",SN=\"[APELLIDO1]\",G=\"[NOMBRE]\",2.5.4.5=\"[NIF]\",1.3.6.1.4.1.16533.30.2=\"[CIFRA]\",TITLE=\"[TITLE]\",ST=\"[S]\",C=\"[C]\",O=\"[DESRIPCIONRA]\",1.3.6.1.4.1.16533.30.3=\"[CODRA] / [CODCOLEGIO]\",OU=\"[DEPARTAMENTO]\",CN=\"NOMBRE [APELLIDO1] [APELLIDO2] [NOMBRE] - NIF [NIF]\",E=\"[EMAIL]\"";
	// DN de un certificado de colegiado de la corporación
	public static String DN_SCD_COLEGIADO = "1.3.6.1.4.1.16533.30.1=\"[APELLIDO2]\",SN=\"[APELLIDO1]\",G=\"[NOMBRE]\",2.5.4.5=\"[NIF]\",TITLE=\"[TITLE]\",ST=\"[S]\",C=\"[C]\",O=\"[DESRIPCIONRA]\",1.3.6.1.4.1.16533.30.3=\"[CODRA] / [CODCOLEGIO]\",OU=\"[CP] /[NUMCOLEGIADO]\",CN=\"NOMBRE [APELLIDO1] [APELLIDO2] [NOMBRE] - NIF [NIF]\",E=\"[EMAIL]\"";
	// DN de un certificado de persona jurídica de la corporación
	public  static String DN_SCD_PJURIDICA= "C=\"[C]\",1.3.6.1.4.1.18838.1.1=\"[OID_1_3_6_1_4_1_18838_1_1]\",ST=\"[S]\",2.5.4.12=\"[TITLE]\",OU=\"[CP]\",O=\"[DESRIPCIONRA]\",1.3.6.1.4.1.16533.30.3=\"[CODRA] / [CODCOLEGIO]\",2.5.4.5=\"[NIF]\",2.5.4.4=\"[APELLIDO1]\",2.5.4.42=\"[GIVENNAME]\",CN=\"[NOMBRE]\",E=\"[EMAIL]\"";
	// DN de un certificado de sello de fechas de la corporación
	public static String DN_SFT_PJURIDICA = "C=\"[C]\",1.3.6.1.4.1.18838.1.1=\"[OID_1_3_6_1_4_1_18838_1_1]\",ST=\"[S]\",2.5.4.12=\"[TITLE]\",OU=\"[CP]\",O=\"[DESRIPCIONRA]\",1.3.6.1.4.1.16533.30.3=\"[CODRA] / [CODCOLEGIO]\",2.5.4.5=\"[NIF]\",2.5.4.4=\"[APELLIDO1]\",2.5.4.42=\"[GIVENNAME]\",CN=\"[NOMBRE]\",E=\"[EMAIL]\"";
	// DN de un sello de fechas de empleado de la corporación
	public static String DN_SFT_EMPLEADO  = "1.3.6.1.4.1.16533.30.1=\"[APELLIDO2]\",SN=\"[APELLIDO1]\",G=\"[NOMBRE]\",1.3.6.1.4.1.16533.30.2=\"[CIFRA]\",TITLE=\"[TITLE]\",ST=\"[S]\",C=\"[C]\",O=\"[DESRIPCIONRA]\",1.3.6.1.4.1.16533.30.3=\"[CODRA] / [CODCOLEGIO]\", OU=\"[DEPARTAMENTO]\",CN=\"NOMBRE [APELLIDO1] [APELLIDO2] [NOMBRE] - NIF [NIF]\",E=\"[EMAIL]\"";
	// DN de un sello de fechas de colegiado de la corporación
	public static String DN_SFT_COLEGIADO = "1.3.6.1.4.1.16533.30.1=\"[APELLIDO2]\",SN=\"[APELLIDO1]\",G=\"[NOMBRE]\",2.5.4.5=\"[NIF]\",TITLE=\"[TITLE]\",ST=\"[S]\",C=\"[C]\",O=\"[DESRIPCIONRA]\",1.3.6.1.4.1.16533.30.3=\"[CODRA] / [CODCOLEGIO]\",OU=\"[CP] /[NUMCOLEGIADO]\",CN=\"NOMBRE [APELLIDO1] [APELLIDO2] [NOMBRE] - NIF [NIF]\",E=\"[EMAIL]\"";
	// DN de un certificado de profesiones de la corporación 
	public static String DN_SCD_PROFESIONES = "1.3.6.1.4.1.16533.30.1=\"[APELLIDO2]\",SN=\"[APELLIDO1]\",G=\"[NOMBRE]\",2.5.4.5=\"[NIF]\",1.3.6.1.4.1.16533.30.2=\"[CIFRA]\",TITLE=\"[TITLE]\",ST=\"[S]\",C=\"[C]\",O=\"[DESRIPCIONRA]\",1.3.6.1.4.1.16533.30.3=\"[CODRA] / [CODCOLEGIO]\",OU=\"[DEPARTAMENTO]\",CN=\"NOMBRE [APELLIDO1] [APELLIDO2] [NOMBRE] - NIF [NIF]\",E=\"[EMAIL]\"";
	// DN de un certificado de colegiado europeo de la corporación
	public static String DN_SCD_COLEUROPPEO = "1.3.6.1.4.1.16533.30.1=\"[APELLIDO2]\",SN=\"[APELLIDO1]\",G=\"[NOMBRE]\",2.5.4.5=\"[NIF]\",1.3.6.1.4.1.16533.30.2=\"[CIFRA]\",TITLE=\"[TITLE]\",ST=\"[S]\",C=\"[C]\",O=\"[DESRIPCIONRA]\",1.3.6.1.4.1.16533.30.3=\"[CODRA] / [CODCOLEGIO]\",OU=\"CGAE/[NUMCOLEGIADO]\",CN=\"NOMBRE [APELLIDO1] [APELLIDO2] [NOMBRE] - NIF [NIF]\",E=\"[EMAIL]\"";
	// DN de un certificado del LSS de la corporación
	public static String DN_SCD_LSS = "C=\"[C]\",TITLE=\"[TITLE]\",OU=\"[DESRIPCIONRA]\",O=\"[DESRIPCIONRA]\",E=\"[EMAIL]\",2.5.4.5=\"[NIF]\",SN=\"[APELLIDO1]\",G=\"[NOMBRE]\",CN=\"[NOMBRE] [APELLIDO1]\"";
	public static String DN_SCD_AUTORIZADO	= "1.3.6.1.4.1.16533.30.1=\"[APELLIDO2]\",SN=\"[APELLIDO1]\",G=\"[NOMBRE]\",SERIALNUMBER=\"[NIF]\",1.3.6.1.4.1.16533.30.2=\"[NIFAUTOR]\",TITLE=\"[TITLE]\",ST=\"[S]\",C=\"[C]\",O=\"[OAUTOR]\",OU=\"[NOMBREAUTOR]\",CN=\"NOMBRE [APELLIDO1] [APELLIDO2] [NOMBRE] - NIF [NIF]\",E=\"[EMAIL]\"";
	public static String DN_SCD_REPRESENTANTE = "1.3.6.1.4.1.16533.30.1=\"[APELLIDO2REPRESENTANTE]\",SN=\"[APELLIDO1REPRESENTANTE]\",G=\"[GIVENNAME]\",SERIALNUMBER=\"[NIF]\",TITLE=\"[TITLE]\",C=\"[C]\",O=\"[NOMBRE]\",2.5.4.97=\"VATES-[OID_1_3_6_1_4_1_18838_1_1]\",CN=\"[NIF] [NOMBREREPRESENTANTE] [APELLIDO1REPRESENTANTE] (R:[OID_1_3_6_1_4_1_18838_1_1])\",E=\"[EMAIL]\"";
	
	public static String DN_TSJS_COLEGIADO = "1.3.6.1.4.1.16533.30.1=\"[APELLIDO2]\",SN=\"[APELLIDO1]\",G=\"[NOMBRE]\",2.5.4.5=\"[NIF]\",TITLE=\"[TITLE]\",ST=\"[S]\",C=\"[C]\",O=\"[DESRIPCIONRA]\",1.3.6.1.4.1.16533.30.3=\"[CODRA] / [CODCOLEGIO]\",OU=\"[CP] /[NUMCOLEGIADO]\",CN=\"NOMBRE [APELLIDO1] [APELLIDO2] [NOMBRE] - NIF [NIF]\",E=\"[EMAIL]\"";
	public static String DN_TSJS_EMPLEADO = "1.3.6.1.4.1.16533.30.1=\"[APELLIDO2]\",SN=\"[APELLIDO1]\",G=\"[NOMBRE]\",2.5.4.5=\"[NIF]\",1.3.6.1.4.1.16533.30.2=\"[CIFRA]\",TITLE=\"[TITLE]\",ST=\"[S]\",C=\"[C]\",O=\"[DESRIPCIONRA]\",1.3.6.1.4.1.16533.30.3=\"[CODRA] / [CODCOLEGIO]\",OU=\"[DEPARTAMENTO]\",CN=\"NOMBRE [APELLIDO1] [APELLIDO2] [NOMBRE] - NIF [NIF]\",E=\"[EMAIL]\"";
	public static String DN_TSJS_COLEUROPPEO = "1.3.6.1.4.1.16533.30.1=\"[APELLIDO2]\",SN=\"[APELLIDO1]\",G=\"[NOMBRE]\",2.5.4.5=\"[NIF]\",1.3.6.1.4.1.16533.30.2=\"[CIFRA]\",TITLE=\"[TITLE]\",ST=\"[S]\",C=\"[C]\",O=\"[DESRIPCIONRA]\",1.3.6.1.4.1.16533.30.3=\"[CODRA] / [CODCOLEGIO]\",OU=\"CGAE/[NUMCOLEGIADO]\",CN=\"NOMBRE [APELLIDO1] [APELLIDO2] [NOMBRE] - NIF [NIF]\",E=\"[EMAIL]\"";
	public static String DN_TSJS_PROFESIONES = "1.3.6.1.4.1.16533.30.1=\"[APELLIDO2]\",SN=\"[APELLIDO1]\",G=\"[NOMBRE]\",2.5.4.5=\"[NIF]\",1.3.6.1.4.1.16533.30.2=\"[CIFRA]\",TITLE=\"[TITLE]\",ST=\"[S]\",C=\"[C]\",O=\"[DESRIPCIONRA]\",1.3.6.1.4.1.16533.30.3=\"[CODRA] / [CODCOLEGIO]\",OU=\"[DEPARTAMENTO]\",CN=\"NOMBRE [APELLIDO1] [APELLIDO2] [NOMBRE] - NIF [NIF]\",E=\"[EMAIL]\"";
	public static String DN_TSJS_LSS = "C=\"[C]\",TITLE=\"[TITLE]\",OU=\"[DESRIPCIONRA]\",O=\"[DESRIPCIONRA]\",E=\"[EMAIL]\",2.5.4.5=\"[NIF]\",SN=\"[APELLIDO1]\",G=\"[NOMBRE]\",CN=\"[NOMBRE] [APELLIDO1]\"";
	public static String DN_TSJS_AUTORIZADO	= "1.3.6.1.4.1.16533.30.1=\"[APELLIDO2]\",SN=\"[APELLIDO1]\",G=\"[NOMBRE]\",SERIALNUMBER=\"[NIF]\",1.3.6.1.4.1.16533.30.2=\"[NIFAUTOR]\",TITLE=\"[TITLE]\",ST=\"[S]\",C=\"[C]\",O=\"[OAUTOR]\",OU=\"[NOMBREAUTOR]\",CN=\"NOMBRE [APELLIDO1] [APELLIDO2] [NOMBRE] - NIF [NIF]\",E=\"[EMAIL]\"";
	public static String DN_TSJS_REPRESENTANTE = "1.3.6.1.4.1.16533.30.1=\"[APELLIDO2REPRESENTANTE]\",SN=\"[APELLIDO1REPRESENTANTE]\",G=\"[GIVENNAME]\",SERIALNUMBER=\"[NIF]\",TITLE=\"[TITLE]\",C=\"[C]\",O=\"[NOMBRE]\",2.5.4.97=\"VATES-[OID_1_3_6_1_4_1_18838_1_1]\",CN=\"[NIF] [NOMBREREPRESENTANTE] [APELLIDO1REPRESENTANTE] (R:[OID_1_3_6_1_4_1_18838_1_1])\",E=\"[EMAIL]\"";
	
	public static final String DN_EMAIL = "[EMAIL]";
	
	public static final String DN_CN_ADM = "[NOMBRE] [APELLIDO1] [APELLIDO2] / [NIF] ([ABR])";
	// CN HABITUAL
	public static final String DN_CN = "NOMBRE [APELLIDO1] [APELLIDO2] [NOMBRE] - NIF [NIF]";
	public static final String DN_CN_REPRESENTANTE = "[NIF] [NOMBREREPRESENTANTE] [APELLIDO1REPRESENTANTE] (R:[OID_1_3_6_1_4_1_18838_1_1])";
	public static final String DN_2_5_4_97 = "VATES-[OID_1_3_6_1_4_1_18838_1_1]";
	public static final String DN_CN_LSS = "[NOMBRE] [APELLIDO1]";
	
	public static final String DN_TITLE = "[TITLE]";
	// ORGANIZACION
	public static final String DN_O_ADM = "[CODCOLEGIO] / [DESRIPCIONRA] / [LITERALRA]";
	public static final String DN_O = "[DESRIPCIONRA]";
	public static final String DN_RACOL = "[CODRA] / [CODCOLEGIO]";
	public static final String DN_C = "[C]";
	// NOMBRE
	public static final String DN_APELLIDO2 = "[APELLIDO2]";
	public static final String DN_APELLIDO1 = "[APELLIDO1]";
	public static final String DN_GIVENNAME = "[GIVENNAME]";
	public static final String DN_NIF = "[NIF]";
	public static final String DN_S = "[S]";
	public static final String DN_OU_COLEGIADO = "[CP] / [NUMCOLEGIADO]";
	public static final String DN_DEPARTAMENTO = "[DEPARTAMENTO]";
	public static final String DN_CIFRA = "[CIFRA]";
	public static final String DN_DESRIPCIONRA = "[DESRIPCIONRA]";
	public static final String DN_NOMBRE = "[NOMBRE]";
	public static final String DN_CP = "[CP]";
	public static final String DN_OID_1_3_6_1_4_1_18838_1_1 = "[OID_1_3_6_1_4_1_18838_1_1]";
	public static final String DN_NUM_COLEGIADO = "[NUMCOLEGIADO]";
	public static final String DN_NIF_AUTOR = "[NIFAUTOR]";
	public static final String DN_NOMBRE_AUTOR = "[NOMBREAUTOR]";
	public static final String DN_O_AUTOR = "[OAUTOR]";
	public static final String DN_1_3_6_1_4_1_16533_30_1 = "[APELLIDO2REPRESENTANTE]";
	public final static String NOMBREREPRESENTANTE = "[NOMBREREPRESENTANTE]";
	public final static String APELLIDO1REPRESENTANTE = "[APELLIDO1REPRESENTANTE]";
	public final static String DN_DESCRIPTION ="[DESCRIPTION]";
	public final static String DN_LITERALRA ="[LITERALRA]";
	public final static String DN_CODRA ="[CODRA]";
	public final static String DN_CODCOLEGIO ="[CODCOLEGIO]";
	public static final String DN_ROL = "[ROL]";
	public static final String DN_ABR_TILE = "[ABR]";
	
}
