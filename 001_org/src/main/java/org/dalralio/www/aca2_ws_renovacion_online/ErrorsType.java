/*
 * Collects the Error children of an errors element in document order. Each child is handed to
 * ErrorType.Factory.parse, which returns with the reader on that child's end tag, so the next
 * nextTag call finds the following sibling.
 */
package org.dalralio.www.aca2_ws_renovacion_online;

import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLStreamConstants;

import org.apache.axis2.databinding.ADBException;

/**
 * Los Error de una respuesta del servicio (elementos Error).
 */
public class ErrorsType {

	private final List<ErrorType> lista = new ArrayList<ErrorType>();

	public ErrorType[] getError() {
		// Each call builds a new array, which is empty rather than null when there were no Error
		// children.
		return lista.toArray(new ErrorType[0]);
	}

	public static class Factory {
		public static ErrorsType parse(javax.xml.stream.XMLStreamReader reader) throws Exception {
			ErrorsType object = new ErrorsType();
			while (reader.nextTag() == XMLStreamConstants.START_ELEMENT) {
				if (!"Error".equals(reader.getLocalName())) {
					throw new ADBException("Unexpected subelement " + reader.getLocalName());
				}
				object.lista.add(ErrorType.Factory.parse(reader));
			}
			return object;
		}
	}
}
