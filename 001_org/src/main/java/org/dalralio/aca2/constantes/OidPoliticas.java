package org.dalralio.aca2.constantes;

public class OidPoliticas {
	public static String OID_ADMINISTRACION = "1.3.6.1.4.1.16533.10.1.1";
	// Oid de un certificado de empleado de la corporación
	public static String OID_SCD_EMPLEADO 	= "1.3.6.1.4.1.16533.10.3.1";	
	public static String OID_TSJS_EMPLEADO 	= "1.3.6.1.4.1.16533.10.23.1";
	public static String OID_SFT_EMPLEADO 	= "1.3.6.1.4.1.16533.10.3.1";
    // Oid de un certificado de colegiado de la corporación
 	public static String OID_SCD_COLEGIADO 	= "1.3.6.1.4.1.16533.10.2.1";
 	public static String OID_TSJS_COLEGIADO = "1.3.6.1.4.1.16533.10.22.1";
 	public static String OID_SFT_COLEGIADO 	= "1.3.6.1.4.1.16533.10.2.1";
 	// OID de un certificado de persona juridíca
 	public static String OID_SCD_PJURIDICA	= "1.3.6.1.4.1.16533.10.5.1";	
 	public static String OID_SFT_PJURIDICA	= "1.3.6.1.4.1.16533.20.2.1";	
    // OID de un certificado de certificado de profesiones de la corporación
    public static String OID_SCD_PROFESIONES 	= "1.3.6.1.4.1.16533.20.4.1";
    public static String OID_TSJS_PROFESIONES 	= "1.3.6.1.4.1.16533.20.24.1";
	// Oid de un certificado de colegiado europeo de la corporación
    public static String OID_SCD_COLEUROPEO = "1.3.6.1.4.1.16533.10.9.1";
    public static String OID_TSJS_COLEUROPEO = "1.3.6.1.4.1.16533.10.29.1";
	// Oid de un certificado del LSS de la corporación
   	public static String OID_SCD_LSS =  "1.3.6.1.4.1.16533.20.5.1";
   	public static String OID_TSJS_LSS =  "1.3.6.1.4.1.16533.20.25.1";

	
}
