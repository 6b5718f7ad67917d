/*
 * Wraps the list of Texto entries; the getter recreates an empty list if null was set, so it never
 * returns null.
 */
package org.dalralio.aca2.pojos;

import java.util.ArrayList;
import java.util.List;

public class Textos {
	private List<Texto> textos= new ArrayList<Texto>();

	public List<Texto> getTextos() {
		if(textos==null)
			textos= new ArrayList<Texto>();
		
		return textos;
	}

	public void setTextos(List<Texto> textos) {
		this.textos = textos;
	}

}
