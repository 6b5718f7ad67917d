/*
 * Derives, once per instance, the target operating system, the deployment environment, and the
 * matching configuration-download URL and renewal endpoint from the properties, then exposes them
 * through read-only getters. The constructor stores the properties before calling
 * iniciaVarEntornoYSistema, which reads them, and only afterwards sets the development-run flag.
 * Each derived value is written both to the log4j logger and to the traces.
 */
package org.dalralio.aca2.util;

import org.dalralio.aca2.apprenovaciononline.genericClass.logger.TrazasSingleton;
import org.apache.log4j.Logger;

public class UtilEntorno {
	private final static Logger logger = LoggerRenovacion.getLoggerRenovacion("apprenovaciononline");

	/**
	 * The trace folder is built with Windows separators regardless of the host system.
	 */
	static TrazasSingleton trazas = TrazasSingleton.getInstance(System.getProperty("user.home") + "\\AppData\\Local",
			"ACA2RENOVACIONONLINE", null, 0, 1);
	private static String nombreClase = UtilEntorno.class.getName();

	/**
	 * Constructor.
	 * 
	 * @param utilProperties
	 */
	public UtilEntorno(UtilProperties utilProperties) {
		// Must come first: iniciaVarEntornoYSistema reads this field and would fail on null.
		this.utilProperties = utilProperties;
		
		iniciaVarEntornoYSistema();
		
		// Only the exact text "true" enables it; the field initializer to false runs before this
		// constructor body, so this assignment is the one that counts.
		ejecucionEclipse = "true".equals(utilProperties.getProperty("ejecucionEclipse"));
	}
	
	/**
	 * Informa de si se está ejecutando desde un Eclipse.
	 * @return
	 */
	public boolean esEjecucionEclipse() {
		return ejecucionEclipse;
	}
	
	/**
	 * Informa de si el sistema operativo bajo el que corre la aplicacion es el
	 * especificado.
	 * 
	 * @param sistemaOperativo
	 * @return
	 */
	public boolean esSistemaOperativo(SO sistemaOperativo) {
		// Compares with the system named in the properties, not with the one the JVM reports.
		return this.sistemaOperativo == sistemaOperativo;
	}

	/**
	 * Informa de si el entorno de implantacion definido es el especificado.
	 * 
	 * @param entorno
	 * @return
	 */
	public boolean esEntorno(Entorno entorno) {
		return this.entorno == entorno;
	}

	/**
	 * Devuelve el path al cacerts.
	 * 
	 * @return
	 */
	public String getPathToCacerts() {
		return pathToCacerts;
	}
	
	/**
	 * Devuelve la URL de descarga de la configuracion.
	 * 
	 * @return
	 */
	public String getURLConfiguracion() {
		return sURLConfiguracion;
	}
	
	/**
	 * Devuelve la URL del endpoint del servicio de renovacion.
	 * 
	 * @return
	 */
	public String getURLEndPointDescarga() {
		return sURLEndPointDescarga;
	}

	private UtilProperties utilProperties;
	private SO sistemaOperativo;
	private Entorno entorno;
	private String pathToCacerts;
	private String sURLConfiguracion;
	private String sURLEndPointDescarga;
	private boolean ejecucionEclipse = false;
	
	/**
	 * A missing or unrecognised sistema defaults to WINDOWS, and a missing or unrecognised entorno
	 * defaults to PRODUCCION, so neither field is null after this runs.
	 */
	void iniciaVarEntornoYSistema() {
		String sSO = utilProperties.getProperty("sistema");
		if (sSO != null) {
			switch (sSO) {
			case "MAC":
				sistemaOperativo = SO.MAC;
				break;
			case "WINDOWS":
				sistemaOperativo = SO.WINDOWS;
				break;
			case "LINUX":
				sistemaOperativo = SO.LINUX;
				break;
			default:
				sistemaOperativo = SO.WINDOWS;
			}
		} else {
			sistemaOperativo = SO.WINDOWS;
		}
		logger.info("Aplicacion generada para el Sistema Operativo: " + sistemaOperativo);
		trazas.trazaInfo(nombreClase, "Aplicacion generada para el Sistema Operativo: " + sistemaOperativo);

		String sEntorno = utilProperties.getProperty("entorno");
		if (sEntorno != null) {
			switch (sEntorno) {
			case "INTEGRACION":
				entorno = Entorno.INTEGRACION;
				break;
			case "DEMO":
				entorno = Entorno.DEMO;
				break;
			// Production is matched by the short value PRO; any other text, PRODUCCION included,
			// also ends in PRODUCCION through the default.
			case "PRO":
				entorno = Entorno.PRODUCCION;
				break;
			default:
				entorno = Entorno.PRODUCCION;
			}
		} else {
			entorno = Entorno.PRODUCCION;
		}
		logger.info("Aplicacion concebida para ser ejecutada en el entorno: " + entorno);
		trazas.trazaInfo(nombreClase, "Aplicacion concebida para ser ejecutada en el entorno: " + entorno);

		pathToCacerts = utilProperties.getProperty("pathACACerts");

		// The certificate store path is read in every environment but only logged for INTEGRACION.
		if (entorno == Entorno.INTEGRACION) {
			logger.info("acacacerts.jks esperado en: " + pathToCacerts);
			trazas.trazaInfo(nombreClase, "acacacerts.jks esperado en: " + pathToCacerts);
		}
		
		String propiedadURLConfiguracion=null;
		String propiedadEndPointDescarga=null;
		
		// entorno is always set above, so one case always assigns both property names; DEMO reads
		// the .pre keys.
		switch (entorno) {
		case INTEGRACION:
			propiedadURLConfiguracion = "url.descargar.configuracion.integracion";
			propiedadEndPointDescarga = "endpoint.ws.renovar.integracion";
			break;
		case DEMO:
			propiedadURLConfiguracion = "url.descargar.configuracion.pre";
			propiedadEndPointDescarga = "endpoint.ws.renovar.pre";
			break;
		case PRODUCCION:
			propiedadURLConfiguracion = "url.descargar.configuracion.pro";
			propiedadEndPointDescarga = "endpoint.ws.renovar.pro";
			break;
		}
		
		sURLConfiguracion = utilProperties.getProperty(propiedadURLConfiguracion);
		logger.info("URL Configuracion: " + sURLConfiguracion);
		trazas.trazaInfo(nombreClase, "URL Configuracion: " + sURLConfiguracion);
		
		sURLEndPointDescarga = utilProperties.getProperty(propiedadEndPointDescarga);
		logger.info("URL Descarga: " + sURLEndPointDescarga);
		trazas.trazaInfo(nombreClase, "URL Descarga: " + sURLEndPointDescarga);
	}
}
