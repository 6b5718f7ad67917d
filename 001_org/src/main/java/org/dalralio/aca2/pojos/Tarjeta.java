/*
 * Groups the certificates found on one card with the card's slot id and a count of PIN attempts.
 */
package org.dalralio.aca2.pojos;

import java.util.ArrayList;
import java.util.List;

public class Tarjeta {
	private List<DatosCertificado> datosCertificado= new ArrayList<DatosCertificado>();
	/**
	 * Stays null until it is set, unlike the list, so unboxing it without a check throws.
	 */
	private Integer numIntentosPin; 
	private String idSlot;

	public List<DatosCertificado> getDatosCertificado() {
		// Recreates an empty list if setDatosCertificado stored null, so this getter never returns
		// null.
		if (datosCertificado==null)
			datosCertificado= new ArrayList<DatosCertificado>();
			
		return datosCertificado;
	}

	public void setDatosCertificado(List<DatosCertificado> datosCertificado) {
		this.datosCertificado = datosCertificado;
	}

	public Integer getNumIntentosPin() {
		return numIntentosPin;
	}

	public void setNumIntentosPin(Integer numIntentosPin) {
		this.numIntentosPin = numIntentosPin;
	}

	public String getIdSlot() {
		return idSlot;
	}

	public void setIdSlot(String idSlot) {
		this.idSlot = idSlot;
	}

}
