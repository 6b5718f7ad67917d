package com.zaldevik.core.util;

import org.dalralio.aca2.apprenovaciononline.genericClass.logger.FormatoFecha;

import com.zaldevik.core.security.certificate.util.GenDataCert;

/** Utilidades de los filtros de acceso con certificado. */
public class Util {

    /** Fecha y hora del sistema con el patron de SimpleDateFormat dado. */
    public static String fechaSistema(String patron) {
	return FormatoFecha.darFormato(System.currentTimeMillis(), patron);
    }

    /** Login del usuario: el NIF del titular. */
    public static String ObtenerLoginUsuario(GenDataCert datosCert) {
	return datosCert.getNIF();
    }

    /** Codigo de la persona fisica: el NIF del titular. */
    public static String ObtenerPfiCodigo(GenDataCert datosCert) {
	return datosCert.getNIF();
    }

    /** Numero de colegiado: lo que sigue a la barra en el OU "[CP] /[NUMCOLEGIADO]". */
    public static String ObtenerNumColegiado(GenDataCert datosCert) {
	String ou = datosCert.getOu_dn();
	return ou.substring(ou.indexOf('/') + 1);
    }
}
