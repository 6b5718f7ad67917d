/*
 * One in-memory cache per name, created on first request and then shared.
 */
package com.zaldevik.core.cache;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * Da una cache en memoria por nombre.
 */
public class CacheFactory {

	private static final Map<String, ICache> caches = new HashMap<String, ICache>();

	public static synchronized ICache getCache(String nombre) {
		ICache cache = caches.get(nombre);
		if (cache == null) {
			cache = new Cache();
			caches.put(nombre, cache);
		}
		return cache;
	}

	/**
	 * Hashtable's methods implement ICache, so null keys or values throw NullPointerException.
	 */
	private static class Cache extends Hashtable<Object, Object> implements ICache {
	}
}
