package com.zaldevik.core.trace;

/**
 * Traza por defecto: solo muestra errores y fatales por la salida de error.
 */
public class DefaultTrace implements ILog {

	/**
	 * Constructor de la clase
	 */
	public DefaultTrace() {
		super();
	}
	/* (non-Javadoc)
	 * @see com.zaldevik.core.trace.ILog#debug(java.lang.Object)
	 */
	public void debug(Object message) {
		// Se descarta
	}

	/* (non-Javadoc)
	 * @see com.zaldevik.core.trace.ILog#error(java.lang.Object)
	 */
	public void error(Object message) {
		System.err.println(message);
	}

	/* (non-Javadoc)
	 * @see com.zaldevik.core.trace.ILog#isDebugEnabled()
	 */
	public boolean isDebugEnabled() {
		return false;
	}

	/* (non-Javadoc)
	 * @see com.zaldevik.core.trace.ILog#fatal(java.lang.Object)
	 */
	public void fatal(Object message) {
		System.err.println(message);
	}

	/* (non-Javadoc)
	 * @see com.zaldevik.core.trace.ILog#info(java.lang.Object)
	 */
	public void info(Object message) {
		// Se descarta
	}

	/* (non-Javadoc)
	 * @see com.zaldevik.core.trace.ILog#warn(java.lang.Object)
	 */
	public void warn(Object message) {
		// Se descarta
	}

}
