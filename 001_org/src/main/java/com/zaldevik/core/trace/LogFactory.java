/*
 * Keeps one ILog per name in a map guarded by the class lock, building it from the shared settings
 * on the first request. Later calls with the same name return that same object.
 */
package com.zaldevik.core.trace;

import com.zaldevik.core.settings.Configuration;
import com.zaldevik.core.settings.SettingsSingleton;
import com.zaldevik.core.settings.exceptions.ConfigurationException;

import java.util.HashMap;
import java.util.Map;

/**
 * Da una traza por nombre. La clave com.zaldevik.core.trace.tipo elige la implementacion:
 * "log4j" (Trace), "logback" (TraceBack); cualquier otro valor, o sin configuracion, DefaultTrace.
 */
public class LogFactory {

	public static final String TIPO = "com.zaldevik.core.trace.tipo";

	private static final Map<String, ILog> trazas = new HashMap<String, ILog>();

	public static synchronized ILog getCoreLog(String name) {
		ILog log = trazas.get(name);
		if (log == null) {
			log = crear(name);
			trazas.put(name, log);
		}
		return log;
	}

	private static ILog crear(String name) {
		try {
			Configuration config = SettingsSingleton.getInstance().getConfiguration();
			String tipo = config.getProperty(TIPO, "");
			if (tipo.equals("log4j")) {
				return new Trace(name, config);
			}
			if (tipo.equals("logback")) {
				return new TraceBack(name, config);
			}
		} catch (ConfigurationException e) {
			// A configuration read error is printed to standard error and the caller still gets a
			// DefaultTrace, so asking for a log never throws this exception.
			System.err.println(e.getMessage());
		}
		return new DefaultTrace();
	}
}
