/*
 * Carries the session user's identity, certificate and organisation data as plain Strings plus one
 * Date, with no logic beyond getters and setters. It is Serializable, and every field type
 * (String, Date) is serializable as well, so a stored copy keeps all values. The setters accept
 * null and store values without any checks.
 */
package com.zaldevik.core.filters.security.helper;

import java.io.Serializable;
import java.util.Date;

/** Datos del usuario de la sesion, sacados del certificado por DatosSesionFilter (atributo USUARIOTO). */
public class UsuariosTO implements Serializable {

    /**
     * No field is final or initialised, so every value stays null until its setter runs.
     */
    private String usu_login;
    private String pfiNombre;
    private String nombreUsuarioCert;
    private String apellido1UsuarioCert;
    private String apellido2UsuarioCert;
    private String pfi_codigo;
    private String usu_nif;
    private String usu_mail;
    private String zon_codigo;
    private String zonDesc;
    /**
     * This is the only field that is not a String.
     */
    private Date usu_caducidad;
    private String num_serie_cert;
    private String huella;
    /**
     * Held as a String, not a boolean, so whatever text the setter gets is kept as is.
     */
    private String conCertificado;
    private String rolDesc;
    private String usu_num_colegiado;
    private String departamento;

    public String getUsu_login() {
	return usu_login;
    }

    public void setUsu_login(String usu_login) {
	this.usu_login = usu_login;
    }

    public String getPfiNombre() {
	return pfiNombre;
    }

    public void setPfiNombre(String pfiNombre) {
	this.pfiNombre = pfiNombre;
    }

    public String getNombreUsuarioCert() {
	return nombreUsuarioCert;
    }

    public void setNombreUsuarioCert(String nombreUsuarioCert) {
	this.nombreUsuarioCert = nombreUsuarioCert;
    }

    public String getApellido1UsuarioCert() {
	return apellido1UsuarioCert;
    }

    public void setApellido1UsuarioCert(String apellido1UsuarioCert) {
	this.apellido1UsuarioCert = apellido1UsuarioCert;
    }

    public String getApellido2UsuarioCert() {
	return apellido2UsuarioCert;
    }

    public void setApellido2UsuarioCert(String apellido2UsuarioCert) {
	this.apellido2UsuarioCert = apellido2UsuarioCert;
    }

    public String getPfi_codigo() {
	return pfi_codigo;
    }

    public void setPfi_codigo(String pfi_codigo) {
	this.pfi_codigo = pfi_codigo;
    }

    public String getUsu_nif() {
	return usu_nif;
    }

    public void setUsu_nif(String usu_nif) {
	this.usu_nif = usu_nif;
    }

    public String getUsu_mail() {
	return usu_mail;
    }

    public void setUsu_mail(String usu_mail) {
	this.usu_mail = usu_mail;
    }

    public String getZon_codigo() {
	return zon_codigo;
    }

    public void setZon_codigo(String zon_codigo) {
	this.zon_codigo = zon_codigo;
    }

    public String getZonDesc() {
	return zonDesc;
    }

    public void setZonDesc(String zonDesc) {
	this.zonDesc = zonDesc;
    }

    /**
     * Returns the stored Date itself, not a copy, so a caller that modifies it changes this object
     * too.
     */
    public Date getUsu_caducidad() {
	return usu_caducidad;
    }

    /**
     * Keeps the caller's Date reference, so later changes made by the caller show up here.
     */
    public void setUsu_caducidad(Date usu_caducidad) {
	this.usu_caducidad = usu_caducidad;
    }

    public String getNum_serie_cert() {
	return num_serie_cert;
    }

    public void setNum_serie_cert(String num_serie_cert) {
	this.num_serie_cert = num_serie_cert;
    }

    public String getHuella() {
	return huella;
    }

    public void setHuella(String huella) {
	this.huella = huella;
    }

    public String getConCertificado() {
	return conCertificado;
    }

    public void setConCertificado(String conCertificado) {
	this.conCertificado = conCertificado;
    }

    public String getRolDesc() {
	return rolDesc;
    }

    public void setRolDesc(String rolDesc) {
	this.rolDesc = rolDesc;
    }

    public String getUsu_num_colegiado() {
	return usu_num_colegiado;
    }

    public void setUsu_num_colegiado(String usu_num_colegiado) {
	this.usu_num_colegiado = usu_num_colegiado;
    }

    public String getDepartamento() {
	return departamento;
    }

    public void setDepartamento(String departamento) {
	this.departamento = departamento;
    }
}
