/*
 * Loads the properties file from the classpath only once, into a static Properties shared by every
 * instance. The first constructor call does the read while holding the class lock, so getProperty
 * needs some instance built first. Reading through a UTF-8 Reader avoids the ISO-8859-1 default of
 * load(InputStream).
 */
package org.dalralio.aca2.util;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import org.dalralio.aca2.apprenovaciononline.genericClass.logger.TrazasSingleton;

/**
 * Propiedades de la aplicacion, leidas (UTF-8) del fichero aca2renovacion.properties de la raiz del classpath.
 */
public class UtilProperties {

	private static final String FICHERO = "aca2renovacion.properties";
	private static Properties properties;

	public UtilProperties(TrazasSingleton trazas) {
		synchronized (UtilProperties.class) {
			if (properties == null) {
				Properties leidas = new Properties();
				// If the file is missing, the null stream makes the reader throw. That failure is
				// logged and an empty Properties is kept, so every key reads null and the read is
				// never retried.
				try (InputStream in = UtilProperties.class.getClassLoader().getResourceAsStream(FICHERO)) {
					leidas.load(new InputStreamReader(in, "UTF-8"));
				} catch (Exception e) {
					trazas.trazaError(UtilProperties.class.getName(), "No se puede leer " + FICHERO + ": " + e);
				}
				properties = leidas;
			}
		}
	}

	public String getProperty(String key) {
		return properties.getProperty(key);
	}
}
