/*
 * Reads one error from a StAX reader that sits on its start tag. Each Codigo or Descripcion child
 * becomes trimmed text, and parsing stops when nextTag reaches the parent's end tag, where the
 * reader is left.
 */
package org.dalralio.www.aca2_ws_renovacion_online;

import javax.xml.stream.XMLStreamConstants;

import org.apache.axis2.databinding.ADBException;

/**
 * Un Error del servicio: Codigo (la clave del texto a mostrar) y Descripcion.
 */
public class ErrorType {

	private String codigo;
	private String descripcion;

	public String getCodigo() {
		return codigo;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public static class Factory {
		public static ErrorType parse(javax.xml.stream.XMLStreamReader reader) throws Exception {
			ErrorType object = new ErrorType();
			while (reader.nextTag() == XMLStreamConstants.START_ELEMENT) {
				String nombre = reader.getLocalName();
				if ("Codigo".equals(nombre)) {
					// A child missing from the XML leaves its field null, and a repeated child
					// overwrites the earlier value.
					object.codigo = reader.getElementText().trim();
				} else if ("Descripcion".equals(nombre)) {
					object.descripcion = reader.getElementText().trim();
				} else {
					throw new ADBException("Unexpected subelement " + nombre);
				}
			}
			return object;
		}
	}
}
