/*
 * Wraps the trimmed text of one Apellido1 element. Factory.parse reads it with getElementText,
 * which leaves the reader on the end tag.
 */
package org.dalralio.www.aca2_ws_renovacion_online;

/**
 * Dato del censo (elemento Apellido1 de DatosCertificadoType).
 */
public class Apellido1_type1 {

	private String valor;

	public String getApellido1_type1() {
		return valor;
	}

	public static class Factory {
		public static Apellido1_type1 parse(javax.xml.stream.XMLStreamReader reader) throws Exception {
			Apellido1_type1 object = new Apellido1_type1();
			object.valor = reader.getElementText().trim();
			return object;
		}
	}
}
