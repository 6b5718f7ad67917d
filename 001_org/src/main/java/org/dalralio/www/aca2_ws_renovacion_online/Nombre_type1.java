/*
 * Holds the trimmed text of a single element. Factory.parse expects the reader on that element's
 * start tag, and getElementText leaves it on the matching end tag.
 */
package org.dalralio.www.aca2_ws_renovacion_online;

/**
 * Dato del censo (elemento Nombre de DatosCertificadoType).
 */
public class Nombre_type1 {

	private String valor;

	public String getNombre_type1() {
		return valor;
	}

	public static class Factory {
		public static Nombre_type1 parse(javax.xml.stream.XMLStreamReader reader) throws Exception {
			Nombre_type1 object = new Nombre_type1();
			object.valor = reader.getElementText().trim();
			return object;
		}
	}
}
