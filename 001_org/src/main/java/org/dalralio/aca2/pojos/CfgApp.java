/*
 * Holds three application settings as strings: dll, idioma and so. Each starts as an empty string
 * rather than null, so a caller can call string methods on them without a null check.
 */
package org.dalralio.aca2.pojos;

public class CfgApp {
    private String dll="";
	private String idioma = "";
	private String so = "";

	public String getDll() {
        return dll;
    }

    public String getIdioma() {
        return idioma;
    }

    public void setIdioma(String idioma) {
        this.idioma = idioma;
    }

    public void setDll(String dll) {
        this.dll = dll;
    }

    public String getSo() {
        return so;
    }

    public void setSo(String so) {
        this.so = so;
    }

	

}
