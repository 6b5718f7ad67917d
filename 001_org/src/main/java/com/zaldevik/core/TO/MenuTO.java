package com.zaldevik.core.TO;

/**
 * Un menu (sistema) y el codigo de acceso del usuario a el.
 */
public class MenuTO {

	private String idMenu;
	private String acceso;

	public String getIdMenu() {
		return idMenu;
	}

	public void setIdMenu(String idMenu) {
		this.idMenu = idMenu;
	}

	public String getAcceso() {
		return acceso;
	}

	public void setAcceso(String acceso) {
		this.acceso = acceso;
	}
}
