/*
 * Logging calls at five levels, plus a check on whether debug output is on.
 */
package com.zaldevik.core.trace;

/**
 * Trazas del nucleo.
 */
public interface ILog {

	void debug(Object message);

	void error(Object message);

	void info(Object message);

	void warn(Object message);

	void fatal(Object message);

	boolean isDebugEnabled();
}
