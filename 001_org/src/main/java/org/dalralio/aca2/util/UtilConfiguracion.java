/*
 * Reads values out of the configuration objects by linear search: a parameter by id, a driver
 * library by description, and a translated text by key and language. getTexto chooses the text
 * column by comparing the language code with the codes held in the properties. When that yields
 * nothing it falls back to the default error entry, and it passes the result through
 * convertir_Tildes.
 */
package org.dalralio.aca2.util;

import org.dalralio.aca2.apprenovaciononline.genericClass.logger.TrazasSingleton;
import org.dalralio.aca2.pojos.Driver;
import org.dalralio.aca2.pojos.Drivers;
import org.dalralio.aca2.pojos.Parametro;
import org.dalralio.aca2.pojos.Parametros;
import org.dalralio.aca2.pojos.Texto;
import org.dalralio.aca2.pojos.Textos;

/**
 * Utilidad para la obtención de parámetros de configuración desde la un objeto por si mismo.
 * Así como el objeto de Traducciones, etc...
 * 
 */
public class UtilConfiguracion {

	public static String getParametro(Parametros parametros, String idParametro) {
		// The first parameter with an equal id wins; an unknown id gives "" rather than null.
		String val = "";

		for (int i = 0; i < parametros.getParametros().size(); i++) {
			Parametro parametro = parametros.getParametros().get(i);
			if (parametro.getId().equals(idParametro)) {
				val = parametro.getValue();
				break;
			}
		}

		return val;
	}

	public static String getDll(Drivers drivers, String so) {
		String sDll = "";

		for (int i = 0; i < drivers.getDrivers().size(); i++) {
			Driver driver = drivers.getDrivers().get(i);
			// Matched exactly, case included, against the driver description; no match gives "".
			if (driver.getDescripcion().equals(so)) {
				sDll = driver.getDll();
				break;
			}
		}

		return sDll;
	}

	/**
	 * Devuelve el texto registrado en el XML según el key seleccionado y el idioma.
	 * @param key
	 * @param idioma
	 * @return
	 */
	public static String getTexto(String key, String idioma, Textos textos, TrazasSingleton trazas) {

		String sTexto = "";
		Texto item;
		// Built on each call to read the five language codes used in the comparisons.
		UtilProperties utilProperties = new UtilProperties(trazas);

		for (int i = 0; i < textos.getTextos().size(); i++) {
			item = textos.getTextos().get(i);

			if (item.getKey().equals(key)) {

				// A language matching none of the five codes leaves the text "", which triggers
				// the fallback below.
				if (idioma.equals(utilProperties.getProperty("idioma.espanol"))) {
					sTexto = item.getEs();
				} else if (idioma.equals(utilProperties.getProperty("idioma.ingles"))) {
					sTexto = item.getEn();
				} else if (idioma.equals(utilProperties.getProperty("idioma.catalan"))) {
					sTexto = item.getCa();
				} else if (idioma.equals(utilProperties.getProperty("idioma.euskera"))) {
					sTexto = item.getEu();
				} else if (idioma.equals(utilProperties.getProperty("idioma.gallego"))) {
					sTexto = item.getGl();
				}
				// Setting i to the size ends the loop after the first entry with this key.
				i = textos.getTextos().size();
			}
		}

		// SI ES BLANCO CARGO EL TEXTO POR DEFECTO.
		if (sTexto.equals("")) {
			// Used when the key is missing or its text for this language is empty; if this entry
			// also gives nothing, "" is returned.
			String key_df = "error.sin.respuesta"; // TEXTO POR DEFECTO SI NO EXISTE TRADUCCION EL XML.

			for (int i = 0; i < textos.getTextos().size(); i++) {
				item = textos.getTextos().get(i);

				if (item.getKey().equals(key_df)) {

					if (idioma.equals(utilProperties.getProperty("idioma.espanol"))) {
						sTexto = item.getEs();
					} else if (idioma.equals(utilProperties.getProperty("idioma.ingles"))) {
						sTexto = item.getEn();
					} else if (idioma.equals(utilProperties.getProperty("idioma.catalan"))) {
						sTexto = item.getCa();
					} else if (idioma.equals(utilProperties.getProperty("idioma.euskera"))) {
						sTexto = item.getEu();
					} else if (idioma.equals(utilProperties.getProperty("idioma.gallego"))) {
						sTexto = item.getGl();
					}
					i = textos.getTextos().size();
				}
			}
		}
		return convertir_Tildes(sTexto);
	}

	/**
	 * Replaces each listed two-character sequence with the accented letter it maps to, in the
	 * order shown; text containing none of them is returned unchanged.
	 */
	private static String convertir_Tildes(String cadenaTexto) {
		String conversion = cadenaTexto;
		conversion = conversion.replace("Ã¯", "ï");
		conversion = conversion.replace("Ã©", "é");
		conversion = conversion.replace("Ã¡", "á");
		conversion = conversion.replace("Ã³", "ó");
		conversion = conversion.replace("Ãº", "ú");
		conversion = conversion.replace("\u00c3\u00ad", "í");
		conversion = conversion.replace("\u00c3\u00a0", "à");
		return conversion;
	}
}
