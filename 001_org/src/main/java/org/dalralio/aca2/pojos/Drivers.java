/*
 * Driver list, created empty; the getter returns the live list, which descargarConfiguracion fills
 * directly.
 */
package org.dalralio.aca2.pojos;

import java.util.ArrayList;
import java.util.List;

public class Drivers {
	private List<Driver> drivers = new ArrayList<Driver>();

	public List<Driver> getDrivers() {
		return drivers;
	}

	public void setDrivers(List<Driver> drivers) {
		this.drivers = drivers;
	}
}
