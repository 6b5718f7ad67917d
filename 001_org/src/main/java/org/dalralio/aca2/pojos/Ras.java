/*
 * Wraps a list of Ra entries that starts empty; setRas can replace the list, including with null.
 */
package org.dalralio.aca2.pojos;

import java.util.ArrayList;
import java.util.List;

public class Ras {
	
	private List<Ra> Ras = new ArrayList<Ra>();
	
	public List<Ra> getRas() {
		return Ras;
	}

	public void setRas(List<Ra> ras) {
		Ras = ras;
	}

}
