/*
 * Gathers the loaded configuration into one object made of nested parts. Six getters create an
 * empty part the first time they are read while their field is null: getVersion, getVersionApp,
 * getVersionComApp, getDrivers, getTextos and getPoliticas. Those six always return an object.
 * getParametros, getUrlDownloadApp, getUrlCondicionesApp and getRas return null until their setter
 * runs.
 */
package org.dalralio.aca2.pojos;

public class Configuracion {
	private Version version;
	private Version versionApp; 
	private Version versionComApp;
	/**
	 * Both URL fields are typed Version, the same type as the three version fields above.
	 */
	private Version urlDownloadApp;
	private Version urlCondicionesApp;
	private Drivers drivers;
	private Textos textos;
	private Politicas politicas;
	private Parametros parametros;
	private Ras ras;

	
	
	public Version getVersion() {
		// The created default is stored in the field, so later calls return the same instance and
		// changes made through it are kept.
		if(version==null)
			version=new Version();
		
		return version;
	}

	public void setVersion(Version version) {
		this.version = version;
	}

	public Version getVersionApp() {
		if (versionApp==null)
			versionApp=new Version();
		return versionApp;
	}
	public void setVersionApp(Version version) {
		this.versionApp = version;
	}
	public Version getVersionComApp() {
		if (versionComApp==null)
			versionComApp=new Version();
		return versionComApp;
	}
	public void setVersionComApp(Version version) {
		this.versionComApp = version;
	}
	
	
	public Drivers getDrivers() {
		if(drivers==null)
			drivers=new Drivers();
		
		return drivers;
	}

	public void setDrivers(Drivers drivers) {
		this.drivers = drivers;
	}

	public Textos getTextos() {
		
		if (textos==null)
			textos=new Textos();
		
		return textos;
	}

	public void setTextos(Textos textos) {
		this.textos = textos;
	}

	public Politicas getPoliticas() {
		
		if(politicas==null)
			politicas=new Politicas();
		
		return politicas;
	}

	public void setPoliticas(Politicas politicas) {
		this.politicas = politicas;
	}

	public Parametros getParametros() {
		return parametros;
	}

	public void setParametros(Parametros parametros) {
		this.parametros = parametros;
	}

	public Version getUrlDownloadApp() {
		return urlDownloadApp;
	}

	public void setUrlDownloadApp(Version version) {
		this.urlDownloadApp = version;
	}

	public Version getUrlCondicionesApp() {
		return urlCondicionesApp;
	}

	public void setUrlCondicionesApp(Version version) {
		this.urlCondicionesApp = version;
	}

	public Ras getRas() {
		return ras;
	}

	public void setRas(Ras ras) {
		this.ras = ras;
	}
}
