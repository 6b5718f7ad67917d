package com.zaldevik.core.settings;

import com.zaldevik.core.settings.exceptions.ConfigurationException;

/**
 * Acceso a la configuracion del nucleo.
 */
public interface ISettings {

	Configuration getConfiguration() throws ConfigurationException;

	/** Plantilla XML de logback, con las propiedades de la configuracion como variables. */
	String getPlantillaXML() throws ConfigurationException;
}
