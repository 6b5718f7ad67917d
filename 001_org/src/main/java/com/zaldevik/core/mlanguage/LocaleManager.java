/*
 * Chooses a Locale from a request, from a string or by default; init takes Properties and may
 * throw ConfigurationException, and getAllLocales returns a raw HashMap.
 */
package com.zaldevik.core.mlanguage;

import com.zaldevik.core.settings.exceptions.ConfigurationException;

import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

/**
 * Eleccion del locale del usuario entre los configurados.
 */
public interface LocaleManager {

	Locale getUserLocale(HttpServletRequest request);

	Locale getUserLocaleString(String localeString);

	Locale getDefaultLocale();

	HashMap getAllLocales();

	boolean isLocale(String locale);

	void init(Properties prop) throws ConfigurationException;
}
