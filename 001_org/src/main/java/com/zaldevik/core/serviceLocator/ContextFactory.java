/*
 * Keeps one shared instance that caches an InitialContext per name; getContextByName is
 * synchronized, so concurrent first calls for a name store only one context.
 */
package com.zaldevik.core.serviceLocator;

import com.zaldevik.core.serviceLocator.exception.ServiceLocatorException;

import java.util.HashMap;
import java.util.Map;

import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Contextos JNDI por nombre, creados una vez cada uno.
 */
public class ContextFactory {

	private static final ContextFactory instancia = new ContextFactory();

	private final Map<String, InitialContext> contextos = new HashMap<String, InitialContext>();

	public static ContextFactory getContext() {
		return instancia;
	}

	public synchronized InitialContext getContextByName(String nombre) throws ServiceLocatorException {
		InitialContext contexto = contextos.get(nombre);
		if (contexto == null) {
			try {
				// The name is not passed to InitialContext, so each entry is a default context;
				// the name serves only as the map key and in the error text.
				contexto = new InitialContext();
			} catch (NamingException e) {
				throw new ServiceLocatorException("Imposible crear el contexto " + nombre, e);
			}
			contextos.put(nombre, contexto);
		}
		return contexto;
	}
}
