/*
 * Wraps the trimmed text of one Apellido2 element. Factory.parse reads it with getElementText,
 * which leaves the reader on the end tag.
 */
package org.dalralio.www.aca2_ws_renovacion_online;

/**
 * Dato del censo (elemento Apellido2 de DatosCertificadoType).
 */
public class Apellido2_type1 {

	private String valor;

	public String getApellido2_type1() {
		return valor;
	}

	public static class Factory {
		public static Apellido2_type1 parse(javax.xml.stream.XMLStreamReader reader) throws Exception {
			Apellido2_type1 object = new Apellido2_type1();
			object.valor = reader.getElementText().trim();
			return object;
		}
	}
}
