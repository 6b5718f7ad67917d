/*
 * Parametro list, created empty; getParametros returns the live list, which descargarConfiguracion
 * appends to.
 */
package org.dalralio.aca2.pojos;

import java.util.ArrayList;
import java.util.List;

public class Parametros {
	private List<Parametro> parametros = new ArrayList<Parametro>();

	public List<Parametro> getParametros() {
		return parametros;
	}

	public void setParametros(List<Parametro> parametros) {
		this.parametros = parametros;
	}
}
