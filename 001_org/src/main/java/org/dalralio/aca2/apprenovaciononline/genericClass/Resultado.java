/*
 * Defines the text result codes, grouped by the card step they report on: initialising a card,
 * installing or deleting certificates, selecting and logging in to a card, generating a PKCS#10
 * request, downloading a certificate, and changing PIN and PUK. Every constant's value is
 * identical to its own name. All values are therefore distinct, and a code read back as text maps
 * to exactly one constant.
 */
package org.dalralio.aca2.apprenovaciononline.genericClass;

/**
 * All members are public static final String constants, usable without creating an instance.
 */
public class Resultado {

	// Mensajes en Inicializar Tarjeta
	public static final String NO_TARJETA               = "NO_TARJETA";
	public static final String NO_TOKEN                 = "NO_TOKEN";
	public static final String TOKEN_OK                 = "TOKEN_OK" ;
	public static final String TARJETA_INCORRECTA       = "TARJETA_INCORRECTA";
	public static final String TARJETA_OPERADOR         = "TARJETA_OPERADOR";	
	public static final String NO_LABELTARJETA          = "NO_LABELTARJETA";
	public static final String NO_PINTARJETA            = "NO_PINTARJETA";
	public static final String NO_PUKTARJETA            = "NO_PUKTARJETA";
	public static final String TARJETA_INICIALIZADA     = "TARJETA_INICIALIZADA";
	public static final String TARJETA_YA_INICIALIZADA  = "TARJETA_YA_INICIALIZADA";
	public static final String NO_DLL                   = "NO_DLL";
	public static final String ERROR_INSTALACION        = "ERROR_INSTALACION";
	public static final String DDL_YA_CARGADA           = "DDL_YA_CARGADA";
	public static final String TARJETA_LLENA            = "TARJETA_LLENA";
	public static final String TARJETA_OK               = "TARJETA_OK";

    // Instalar Certificado
	public static final String DEL_CERT_OK              = "DEL_CERT_OK";
	public static final String DEL_CERT_KO              = "DEL_CERT_KO";
	public static final String INSTAL_CERT_OK           = "INSTAL_CERT_OK";
	public static final String INSTAL_CERT_KO           = "INSTAL_CERT_KO";

    public static final String CERTIFICADO_FOUND        = "CERTIFICADO_FOUND";
	public static final String CERTIFICADO_NOT_FOUND    = "CERTIFICADO_NOT_FOUND";

	// Mensajes Seleccionar Tarjeta
	public static final String ERROR                    = "ERROR";
	public static final String TARJETA_NO_SOPORTADA     = "TARJETA_NO_SOPORTADA";

    // Mensajes en Login Tarjeta
    public static final String TOKEN_KO                 = "TOKEN_KO";
	public static final String PIN_TARJETA_INCORRECTA   = "PIN_TARJETA_INCORRECTA";     
    
    // Mensajes en Genera PKCS10
    public static final String GEN_PKCS10_KO            = "GEN_PKCS10_KO";
	public static final String GEN_PKCS10_OK            = "GEN_PKCS10_OK";
    
	/**
	 * DESCARGA_NO_HAY_PKCS7 is a separate value from the general DESCARGA_KO, so a missing PKCS#7
	 * response can be reported on its own.
	 */
	public static final String DESCARGA_OK              = "DESCARGA_OK";        // Descarga Certif. OK
	public static final String DESCARGA_NO_HAY_PKCS7    = "DESCARGA_NO_HAY_PKCS7";
	public static final String DESCARGA_KO              = "DESCARGA_KO";
	public static final String ERROR_FIRMA              = "ERROR_FIRMA";
	/**
	 * PIN_TARJETA_BLOQUEADA differs from PIN_TARJETA_INCORRECTA and PIN_TARJETA_INVALIDO, so a
	 * blocked PIN can be told apart from a wrong or invalid one.
	 */
	public static final String PIN_TARJETA_BLOQUEADA    = "PIN_TARJETA_BLOQUEADA";    

	// Mensajes en PIN PUK
	public static final String NO_HAY_PIN               = "NO_HAY_PIN";
	public static final String PIN_TARJETA_INVALIDO     = "PIN_TARJETA_INVALIDO";    
	public static final String PIN_LEN_RANGE            = "PIN_LEN_RANGE";    
    
	public static final String PUKTARJETA_LONG_KO       = "PUKTARJETA_LONG_KO";

	public static final String PIN_PUK_CAMBIADO         = "PIN_PUK_CAMBIADO";

	public static final String SALTA_CMB_PINPUK         = "SALTA_CMB_PINPUK";

	public static final String PUK_TARJETA_INCORRECTA   = "PUK_TARJETA_INCORRECTA";    
	
	public static final String PUK_LEN_RANGE            = "PUK_LEN_RANGE";

	public static final String PUK_TARJETA_INVALIDO     = "PUK_TARJETA_INVALIDO";    
	
	public static final String PIN_TARJETA_ACTUALIZADO  = "PIN_TARJETA_ACTUALIZADO";
	
    public static final String TARJETA_1024             = "TARJETA_1024";
    
    public static final String ERROR_BORRAR_CERTIFICADO = "ERROR_BORRAR_CERTIFICADO";
   
}
