/*
 * Reads settings.properties from the classpath on the first getConfiguration call and keeps it for
 * the one shared instance. getPlantillaXML looks up a resource name in that configuration and
 * returns that resource's text decoded as UTF-8. Both go through leer, which loads a whole
 * classpath resource into memory and turns a missing resource or a read error into
 * ConfigurationException.
 */
package com.zaldevik.core.settings;

import com.zaldevik.core.settings.exceptions.ConfigurationException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Configuracion leida una vez del fichero settings.properties del classpath.
 */
public class SettingsSingleton implements ISettings {

	public static final String FICHERO = "/settings.properties";

	/** Clave con el recurso del classpath que tiene la plantilla de logback. */
	public static final String PLANTILLA_XML = "com.zaldevik.core.trace.plantillaXML";

	private static final SettingsSingleton instancia = new SettingsSingleton();

	private Configuration configuration = null;

	public static ISettings getInstance() {
		return instancia;
	}

	public synchronized Configuration getConfiguration() throws ConfigurationException {
		if (configuration == null) {
			Configuration leida = new Configuration();
			try {
				leida.load(new java.io.ByteArrayInputStream(leer(FICHERO)));
			} catch (IOException e) {
				throw new ConfigurationException(FICHERO + ": " + e.getMessage());
			}
			// Assigned only after a successful load, so a failed read leaves configuration null
			// and the next call reads the file again.
			configuration = leida;
		}
		return configuration;
	}

	public String getPlantillaXML() throws ConfigurationException {
		String recurso = getConfiguration().getProperty(PLANTILLA_XML);
		// A missing key gives null rather than an exception.
		if (recurso == null) {
			return null;
		}
		try {
			return new String(leer(recurso), "UTF-8");
		} catch (IOException e) {
			throw new ConfigurationException(recurso + ": " + e.getMessage());
		}
	}

	/**
	 * Names are resolved by Class.getResourceAsStream, so a leading slash, as in FICHERO, starts
	 * at the classpath root.
	 */
	private static byte[] leer(String recurso) throws ConfigurationException {
		InputStream in = SettingsSingleton.class.getResourceAsStream(recurso);
		if (in == null) {
			throw new ConfigurationException("No se encuentra " + recurso + " en el classpath");
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toByteArray();
		} catch (IOException e) {
			throw new ConfigurationException(recurso + ": " + e.getMessage());
		}
	}
}
