/*
 * Wraps the trimmed text content of one element. Factory.parse reads it from a reader on the start
 * tag and finishes with the reader on the end tag.
 */
package org.dalralio.www.aca2_ws_renovacion_online;

/**
 * Dato del censo (elemento NumColegiado de DatosCertificadoType).
 */
public class NumColegiado_type1 {

	private String valor;

	public String getNumColegiado_type1() {
		return valor;
	}

	public static class Factory {
		public static NumColegiado_type1 parse(javax.xml.stream.XMLStreamReader reader) throws Exception {
			NumColegiado_type1 object = new NumColegiado_type1();
			object.valor = reader.getElementText().trim();
			return object;
		}
	}
}
