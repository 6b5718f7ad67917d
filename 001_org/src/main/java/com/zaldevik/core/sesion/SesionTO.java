package com.zaldevik.core.sesion;

import java.util.ArrayList;

/**
 * Datos de la sesion del usuario: los menus (MenuTO) a los que tiene acceso.
 */
public class SesionTO {

	private ArrayList menus = new ArrayList();

	public ArrayList getMenus() {
		return menus;
	}

	public void setMenus(ArrayList menus) {
		this.menus = menus;
	}
}
