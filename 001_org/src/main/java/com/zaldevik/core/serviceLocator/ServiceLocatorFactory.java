package com.zaldevik.core.serviceLocator;

/**
 * Da el localizador de servicios, uno para toda la aplicacion.
 */
public class ServiceLocatorFactory {

	private static IServiceLocator serviceLocator = null;

	public static synchronized IServiceLocator getServiceLocator() {
		if (serviceLocator == null) {
			serviceLocator = new ServiceLocatorImpl();
		}
		return serviceLocator;
	}
}
