package org.dalralio.aca2.pojos;

/**
 * Libreria PKCS#11 de un sistema operativo: descripcion (valor so.* de las propiedades) y dll ("lib[#csp];...").
 */
public class Driver {
	private String descripcion = "";
	private String dll = "";

	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public String getDll() {
		return dll;
	}

	public void setDll(String dll) {
		this.dll = dll;
	}
}
