/*
 * Holds the four census values parsed from the children of a DatosCertificadoType element; each
 * stays null when its child is absent.
 */
package org.dalralio.www.aca2_ws_renovacion_online;

import javax.xml.stream.XMLStreamConstants;

import org.apache.axis2.databinding.ADBException;

/**
 * Datos del censo del titular del certificado: Nombre, Apellido1, Apellido2, NumColegiado.
 */
public class DatosCertificadoType {

	private Nombre_type1 nombre;
	private Apellido1_type1 apellido1;
	private Apellido2_type1 apellido2;
	private NumColegiado_type1 numColegiado;

	public Nombre_type1 getNombre() {
		return nombre;
	}

	public Apellido1_type1 getApellido1() {
		return apellido1;
	}

	public Apellido2_type1 getApellido2() {
		return apellido2;
	}

	public NumColegiado_type1 getNumColegiado() {
		return numColegiado;
	}

	public static class Factory {
		public static DatosCertificadoType parse(javax.xml.stream.XMLStreamReader reader) throws Exception {
			DatosCertificadoType object = new DatosCertificadoType();
			// The reader must start on the parent element. nextTag skips whitespace and ends the
			// loop at the parent's end tag. Each child parser leaves the reader on its own end
			// tag, so the next call moves to the following child.
			while (reader.nextTag() == XMLStreamConstants.START_ELEMENT) {
				String nombre = reader.getLocalName();
				if ("Nombre".equals(nombre)) {
					object.nombre = Nombre_type1.Factory.parse(reader);
				} else if ("Apellido1".equals(nombre)) {
					object.apellido1 = Apellido1_type1.Factory.parse(reader);
				} else if ("Apellido2".equals(nombre)) {
					object.apellido2 = Apellido2_type1.Factory.parse(reader);
				} else if ("NumColegiado".equals(nombre)) {
					object.numColegiado = NumColegiado_type1.Factory.parse(reader);
				} else {
					// Any other child name aborts the parse, and a repeated child overwrites the
					// earlier value.
					throw new ADBException("Unexpected subelement " + nombre);
				}
			}
			return object;
		}
	}
}
