/*
 * Gathers every Warning child of a warnings element into a list, in document order. Each child
 * goes to WarningType.Factory.parse, which consumes it up to its end tag, so the loop resumes at
 * the next sibling.
 */
package org.dalralio.www.aca2_ws_renovacion_online;

import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLStreamConstants;

import org.apache.axis2.databinding.ADBException;

/**
 * Los Warning de una respuesta del servicio (elementos Warning).
 */
public class WarningsType {

	private final List<WarningType> lista = new ArrayList<WarningType>();

	/**
	 * Each call returns a fresh array, empty when there were no Warning elements.
	 */
	public WarningType[] getWarning() {
		return lista.toArray(new WarningType[0]);
	}

	public static class Factory {
		public static WarningsType parse(javax.xml.stream.XMLStreamReader reader) throws Exception {
			WarningsType object = new WarningsType();
			while (reader.nextTag() == XMLStreamConstants.START_ELEMENT) {
				if (!"Warning".equals(reader.getLocalName())) {
					throw new ADBException("Unexpected subelement " + reader.getLocalName());
				}
				object.lista.add(WarningType.Factory.parse(reader));
			}
			return object;
		}
	}
}
