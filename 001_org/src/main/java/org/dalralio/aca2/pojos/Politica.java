/*
 * Describes one certificate policy: its OID, a description that Politicas matches against the
 * Constantes values, a renewal type, a number of days for renewal, and SAN and DN strings.
 */
package org.dalralio.aca2.pojos;

public class Politica {
	/**
	 * These fields are package-private, so classes in this package can read and write them
	 * directly without going through the getters.
	 */
	String oidPolitica="", polDesc="", tipoRenovacion="";
	Integer diasRenovar=0;
	String san="";
	String dn="";
	
	public String getSan() {
		return san;
	}

	public void setSan(String san) {
		this.san = san;
	}

	public String getDn() {
		return dn;
	}

	public void setDn(String dn) {
		this.dn = dn;
	}

	public String getOidPolitica() {
		return oidPolitica;
	}

	public void setOidPolitica(String oidPolitica) {
		this.oidPolitica = oidPolitica;
	}

	public String getPolDesc() {
		return polDesc;
	}

	public void setPolDesc(String polDesc) {
		this.polDesc = polDesc;
	}

	public String getTipoRenovacion() {
		return tipoRenovacion;
	}

	public void setTipoRenovacion(String tipoRenovacion) {
		this.tipoRenovacion = tipoRenovacion;
	}

	public Integer getDiasRenovar() {
		return diasRenovar;
	}

	public void setDiasRenovar(Integer diasRenovar) {
		this.diasRenovar = diasRenovar;
	}

}
