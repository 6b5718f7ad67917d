/*
 * Holds one text key with its translation in Spanish, Catalan, Basque, Galician and English, using
 * their ISO 639-1 codes as field names; every field starts empty rather than null.
 */
package org.dalralio.aca2.pojos;

public class Texto {
	private String key="";
	private String es="";
	private String ca="";
	private String eu="";
	private String gl="";
	private String en="";

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getEs() {
		return es;
	}

	public void setEs(String es) {
		this.es = es;
	}

	public String getCa() {
		return ca;
	}

	public void setCa(String ca) {
		this.ca = ca;
	}

	public String getEu() {
		return eu;
	}

	public void setEu(String eu) {
		this.eu = eu;
	}

	public String getGl() {
		return gl;
	}

	public void setGl(String gl) {
		this.gl = gl;
	}

	public String getEn() {
		return en;
	}

	public void setEn(String en) {
		this.en = en;
	}

}
