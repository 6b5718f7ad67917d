/*
 * Builds a LocaleManagerImpl from a Properties object and queries it with stub requests and with a
 * raw locale string. It then feeds a second instance a malformed locale list and expects a
 * ConfigurationException from init.
 */
package com.zaldevik.core.mlanguage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zaldevik.core.settings.exceptions.ConfigurationException;

import java.lang.reflect.Proxy;
import java.util.Locale;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.Test;

/** The request's parameter, else the browser's locale, if configured; else the default. */
class LocaleManagerImplTest {

    /**
     * A dynamic proxy answers getParameter with the given string and every other request method,
     * getLocale included, with the given Locale.
     */
    private static HttpServletRequest peticion(String parametro, Locale navegador) {
        return (HttpServletRequest) Proxy.newProxyInstance(LocaleManagerImplTest.class.getClassLoader(),
                new Class<?>[] {HttpServletRequest.class},
                (p, m, a) -> m.getName().equals("getParameter") ? parametro : navegador);
    }

    @Test
    void eligeElLocaleDelUsuario() throws Exception {
        Properties p = new Properties();
        p.setProperty("pra.locale.LocaleManager.defaultLocale", "es_ES");
        // The list is pipe-separated language_COUNTRY codes, so two locales are allowed here and
        // getAllLocales must report two.
        p.setProperty("pra.locale.LocaleManager.locales", "es_ES|en_GB");
        LocaleManager lm = new LocaleManagerImpl();
        lm.init(p);

        // en_GB from the parameter beats FRANCE from the browser. With no parameter, UK is taken
        // because en_GB is listed. FRANCE is not listed, so the result falls back to the default
        // es_ES.
        assertEquals(Locale.UK, lm.getUserLocale(peticion("en_GB", Locale.FRANCE)));
        assertEquals(Locale.UK, lm.getUserLocale(peticion(null, Locale.UK)));
        assertEquals(new Locale("es", "ES"), lm.getUserLocale(peticion(null, Locale.FRANCE)));
        assertEquals(new Locale("es", "ES"), lm.getUserLocaleString("fr_FR"));
        assertEquals(2, lm.getAllLocales().size());

        // The entry "en" has no country part, and init is expected to reject it; a fresh instance
        // is used so the first one's state is untouched.
        p.setProperty("pra.locale.LocaleManager.locales", "es_ES|en");
        assertThrows(ConfigurationException.class, () -> new LocaleManagerImpl().init(p));
    }
}
