package com.zaldevik.core.settings;

import java.util.Properties;

/**
 * Propiedades de configuracion del nucleo.
 */
public class Configuration extends Properties {
}
