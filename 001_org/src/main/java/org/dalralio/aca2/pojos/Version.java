package org.dalralio.aca2.pojos;

/**
 * Un valor de la configuracion (version o URL).
 */
public class Version {
	private String id = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
