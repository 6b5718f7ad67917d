/*
 * Carries the data read about one certificate. It pairs the X509Certificate object with extracted
 * strings such as cn, serial number, subject, SAN and a Base64 form. It also holds the renewal
 * date, renewal type, policy and the slot the certificate came from. Tarjeta keeps a list of these
 * for each card.
 */
package org.dalralio.aca2.pojos;

import java.security.cert.X509Certificate;
import java.util.Date;

public class DatosCertificado {
	/**
	 * cn, numSerie, base64, politica and tipoRenovacion start as empty strings, while the other
	 * strings, the date and the certificate start as null, so only the latter need a null check
	 * before use.
	 */
	private String cn="";
	private String numSerie="";
	private String base64="";
	private String politica="";
	private Date fechaRenovacion;
	private X509Certificate cert;
	/**
	 * Tarjeta also has an idSlot; this copy lets a single entry name its slot once it is taken out
	 * of the card's list.
	 */
	private String idSlot;
	private String san;
	private String subject;
	private String colegio;
	private String numDocumento;
	private String ou;
	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	private String tipoRenovacion="";
	
	
	

	public X509Certificate getCert() {
		return cert;
	}

	public void setCert(X509Certificate cert) {
		this.cert = cert;
	}

	public String getBase64() {
		return base64;
	}

	public Date getFechaRenovacion() {
		return fechaRenovacion;
	}

	public void setFechaRenovacion(Date fechaRenovacion) {
		this.fechaRenovacion = fechaRenovacion;
	}

	public void setBase64(String base64) {
		this.base64 = base64;
	}

	public String getPolitica() {
		return politica;
	}

	public void setPolitica(String politica) {
		this.politica = politica;
	}

	public String getCn() {
		return cn;
	}

	public void setCn(String cn) {
		this.cn = cn;
	}

	public String getNumSerie() {
		return numSerie;
	}

	public void setNumSerie(String numSerie) {
		this.numSerie = numSerie;
	}

	public String getTipoRenovacion() {
		return tipoRenovacion;
	}

	public void setTipoRenovacion(String tipoRenovacion) {
		this.tipoRenovacion = tipoRenovacion;
	}

	public String getIdSlot() {
		return idSlot;
	}

	public void setIdSlot(String idSlot) {
		this.idSlot = idSlot;
	}

	public String getSan() {
		return san;
	}

	public void setSan(String san) {
		this.san = san;
	}

	public String getColegio() {
		return colegio;
	}

	public void setColegio(String colegio) {
		this.colegio = colegio;
	}

	public String getNumDocumento() {
		return numDocumento;
	}

	public void setNumDocumento(String numDocumento) {
		this.numDocumento = numDocumento;
	}

	public String getOu() {
		return ou;
	}

	public void setOu(String ou) {
		this.ou = ou;
	}

}
