/*
 * Rewrites a certificate date given as six space-separated fields, in the layout Date.toString
 * produces, as day/month/year followed by the time, tracing entry and exit.
 */
package org.dalralio.aca2.util;

import java.util.StringTokenizer;

import org.dalralio.aca2.apprenovaciononline.genericClass.logger.TrazasSingleton;

public class UtilFechas {

	/**
	 * Metodo para formatear la fecha del certificado.
	 * 
	 * @param fecha
	 * @return
	 */
	public static String formatearFechaCertificado(String fecha,TrazasSingleton trazas) {

		trazas.trazaInfo(UtilFechas.class.toString(), "*** Inicio formatearFechaCertificado");

		String fecha_result = "";

		StringTokenizer st = new StringTokenizer(fecha, " ");

		// Any field count other than six is traced and gives "". With exactly six, the loop body
		// runs once: weekday and zone are dropped, and for example month Mar, day 4 and time
		// 10:20:30 become "4/03/" plus the year, a space and 10:20:30.
		if (st.countTokens() != 6) {
			trazas.trazaInfo(UtilFechas.class.toString(),
					"*** Método formatearFechaCertificado. La fecha recibida tiene una formato incorrecto. Fecha: -" + fecha + "-");
			return "";
		}

		while (st.hasMoreTokens()) {
			st.nextToken(); // Día semana
			String mes = st.nextToken(); // mes
			String dia = st.nextToken(); // día
			String hora = st.nextToken(); // hora
			st.nextToken(); // zona horaria
			String year = st.nextToken(); // year

			// English and Spanish three-letter abbreviations in any case become two-digit numbers;
			// an unknown month is kept as given, and the day is not zero-padded.
			if (mes.toUpperCase().equals("JAN") || mes.toUpperCase().equals("ENE")) {
				mes = "01";
			}
			if (mes.toUpperCase().equals("FEB")) {
				mes = "02";
			}
			if (mes.toUpperCase().equals("MAR")) {
				mes = "03";
			}
			if (mes.toUpperCase().equals("APR") || mes.toUpperCase().equals("ABR")) {
				mes = "04";
			}
			if (mes.toUpperCase().equals("MAY")) {
				mes = "05";
			}
			if (mes.toUpperCase().equals("JUN")) {
				mes = "06";
			}
			if (mes.toUpperCase().equals("JUL")) {
				mes = "07";
			}
			if (mes.toUpperCase().equals("AUG") || mes.toUpperCase().equals("AGO")) {
				mes = "08";
			}
			if (mes.toUpperCase().equals("SEP")) {
				mes = "09";
			}
			if (mes.toUpperCase().equals("OCT")) {
				mes = "10";
			}
			if (mes.toUpperCase().equals("NOV")) {
				mes = "11";
			}
			if (mes.toUpperCase().equals("DEC") || mes.toUpperCase().equals("DIC")) {
				mes = "12";
			}

			fecha_result = dia + "/" + mes + "/" + year + " " + hora;
		}

		trazas.trazaInfo(UtilFechas.class.toString(), "*** Fin formatearFechaCertificado");

		return fecha_result;

	}
}
