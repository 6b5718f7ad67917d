package com.zaldevik.core.trace;

import com.zaldevik.core.settings.Configuration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementacion de las trazas sobre SLF4J/logback.
 */
public class TraceBack implements ILog{
	
	public static final int INFORMATION = 1;
	public static final int WARNING = 2;
	public static final int ERROR = 3;
	public static final int FATAL = 4;
	public static final int DEBUG = 0;

	/**
	 * log de la clase
	 */
	private Logger log = null;
	
	/**
	 * constructor
	 * 
	 * @param className nombre de la clase
	 * @throws IllegalArgumentException si el argumento es nulo o vacio.
	 * @throws IllegalStateException si ha habido problemas con la configuracion de log.
	 */
	public TraceBack(String className, Configuration config) {
		if ((className == null) || (className.compareToIgnoreCase("") == 0)) {
			throw new IllegalArgumentException("The className must be NOT NULL nor empty");
		}
		
		log = LoggerFactory.getLogger(className);
		
		try {
			LogbackConfigurator.doConfigure(config);
		} catch (Exception e) {
			throw new IllegalStateException("Error de configuración del log");
		}
		
	}
	/* (non-Javadoc)
	 * @see com.zaldevik.core.trace.ILog#debug(java.lang.Object)
	 */
	public void debug(Object message) {
		log.debug(String.valueOf(message));

	}

	/* (non-Javadoc)
	 * @see com.zaldevik.core.trace.ILog#error(java.lang.Object)
	 */
	public void error(Object message) {
		log.error(String.valueOf(message));


	}

	/* (non-Javadoc)
	 * @see com.zaldevik.core.trace.ILog#isDebugEnabled()
	 */
	public boolean isDebugEnabled() {
		return log.isDebugEnabled();
	}

	/* (non-Javadoc)
	 * @see com.zaldevik.core.trace.ILog#fatal(java.lang.Object)
	 */
	public void fatal(Object message) {
		// SLF4J no tiene nivel fatal: se registra como error
		log.error(String.valueOf(message));

	}

	/* (non-Javadoc)
	 * @see com.zaldevik.core.trace.ILog#info(java.lang.Object)
	 */
	public void info(Object message) {
		log.info(String.valueOf(message));

	}

	/* (non-Javadoc)
	 * @see com.zaldevik.core.trace.ILog#warn(java.lang.Object)
	 */
	public void warn(Object message) {
		log.warn(String.valueOf(message));

	}
}
