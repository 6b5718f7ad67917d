package com.zaldevik.core.cache;

/**
 * Cache de objetos por clave.
 */
public interface ICache {

	boolean containsKey(Object clave);

	Object get(Object clave);

	Object put(Object clave, Object valor);
}
