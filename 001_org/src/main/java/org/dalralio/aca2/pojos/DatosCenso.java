/*
 * Census data for the certificate holder, filled by ClienteRenovacionOnline.checkDatosCenso. A
 * field is null when the service omits it, and otherwise holds the trimmed text of that element.
 */
package org.dalralio.aca2.pojos;

/**
 * Datos del censo de un colegiado.
 */
public class DatosCenso {
	private String nombre;
	private String apellido1;
	private String apellido2;
	private String numColegiado;

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String getApellido1() {
		return apellido1;
	}

	public void setApellido1(String apellido1) {
		this.apellido1 = apellido1;
	}

	public String getApellido2() {
		return apellido2;
	}

	public void setApellido2(String apellido2) {
		this.apellido2 = apellido2;
	}

	public String getNumColegiado() {
		return numColegiado;
	}

	public void setNumColegiado(String numColegiado) {
		this.numColegiado = numColegiado;
	}
}
