/*
 * Parses a success response whose only allowed child is Certificado and keeps that child's trimmed
 * text. Any other child makes parse throw ADBException.
 */
package org.dalralio.www.aca2_ws_renovacion_online;

import javax.xml.stream.XMLStreamConstants;

import org.apache.axis2.databinding.ADBException;

/**
 * Respuesta correcta del servicio; Certificado (base64 DER) en las renovaciones.
 */
public class SuccessType {

	private String certificado;

	public String getCertificado() {
		return certificado;
	}

	public static class Factory {
		public static SuccessType parse(javax.xml.stream.XMLStreamReader reader) throws Exception {
			SuccessType object = new SuccessType();
			while (reader.nextTag() == XMLStreamConstants.START_ELEMENT) {
				if (!"Certificado".equals(reader.getLocalName())) {
					throw new ADBException("Unexpected subelement " + reader.getLocalName());
				}
				// With several Certificado children the last one wins, and with none the field
				// stays null.
				object.certificado = reader.getElementText().trim();
			}
			return object;
		}
	}
}
