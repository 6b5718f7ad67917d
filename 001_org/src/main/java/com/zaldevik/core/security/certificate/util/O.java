package com.zaldevik.core.security.certificate.util;

import java.io.Serializable;

import com.zaldevik.core.security.certificate.exceptions.OException;

/**
 * Campo O del certificado con los formatos de org.dalralio.aca2.constantes.DnPoliticas:
 * DN_O "[DESRIPCIONRA] / [LITERALRA] / [CODRA]" y, en administracion, DN_O_ADM
 * "[CODRA] / [DESRIPCIONRA] / [LITERALRA]"; en LSS el O es solo "[DESRIPCIONRA]", que es
 * tambien el codigo (como en UtilsTarjeta).
 */
public class O implements Serializable {

    private String codigo;
    private String nombre;

    public O(String o, boolean administracion) throws OException {
	String[] partes = o.split("/");
	if (partes.length == 1) {
	    codigo = nombre = o.trim();
	    return;
	}
	if (partes.length != 3) {
	    throw new OException("O sin el formato de las politicas: " + o);
	}
	codigo = partes[administracion ? 0 : 2].trim();
	nombre = partes[administracion ? 1 : 0].trim();
    }

    /** Codigo de la RA (zona). */
    public String getCodigo() {
	return codigo;
    }

    /** Descripcion de la RA. */
    public String getNombre() {
	return nombre;
    }
}
