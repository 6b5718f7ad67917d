/*
 * Picks, from the certificates read off each card, those due for renewal under the downloaded
 * configuration, and offers helpers to read a certificate's policy OID and to hex-encode bytes.
 * validarCertificados reads the minimum extraordinary-renewal date once through
 * dameFechaMinParaRenovacionExtraordinaria. Then, for every certificate, it finds the configured
 * policies whose OID equals the certificate's policy and asks renovarCertificado whether the
 * certificate can be renewed now. The certificate objects themselves get the renewal type and SAN
 * and are collected into a new list; the input lists are only iterated.
 */
package org.dalralio.aca2.util;

import org.dalralio.aca2.apprenovaciononline.sis.firma.util.excepciones.OIDKOException;

import iaik.asn1.ObjectID;
import iaik.x509.V3Extension;
import iaik.x509.X509ExtensionInitException;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.dalralio.aca2.apprenovaciononline.genericClass.logger.TrazasSingleton;
import org.dalralio.aca2.pojos.Configuracion;
import org.dalralio.aca2.pojos.DatosCertificado;
import org.dalralio.aca2.pojos.Politica;
import org.dalralio.aca2.pojos.Tarjeta;
import org.apache.log4j.Logger;

public class UtilCertificados {

	/**
	 * X.509 certificate policies extension OID; obtenerOIDPolitica looks it up on the IAIK form of
	 * the certificate.
	 */
	private static String OID_ID_EXTENSION_POLITICA_CERTIFICADOS = "2.5.29.32";

	/**
	 * Obtained at class load; on Windows this call also points the log files at the user's
	 * AcaRenovacion folder, as LoggerRenovacion does for any name.
	 */
	private final static Logger logger = LoggerRenovacion.getLoggerRenovacion("UtilCertificados");

	public static List<DatosCertificado> validarCertificados(List<Tarjeta> listDatosTarjeta, Configuracion configuracion, TrazasSingleton trazas) throws Exception {
		List<DatosCertificado> lCertificadosFiltrados = new ArrayList<DatosCertificado>();
		boolean bCertificadoParaRenovar = false;
		Integer iDiasRenovacion = 0;
		String tipoRenovacion = null;
		
		// When the parameter is absent, getParametro returns "", which fails to parse and gives
		// null, so only ordinary renewal applies.
		String sFechaRenovacionExtraordinaria = UtilConfiguracion.getParametro(configuracion.getParametros(), "MINIMA_FECHA_RENOVACION_EXTRAORDINARIA");
		Date fechaRenvExtraordinaria = dameFechaMinParaRenovacionExtraordinaria(sFechaRenovacionExtraordinaria);
		
		if (fechaRenvExtraordinaria == null){
			logger.debug("Renovacion oridinaria");
		}
		else{
			logger.debug("Renovacion extraoridinaria despues de la fecha: " + fechaRenvExtraordinaria);
		}
		
		for (Tarjeta datosTarjeta : listDatosTarjeta) {

			List<DatosCertificado> lCertificadosRecibidos = datosTarjeta.getDatosCertificado();
			for (DatosCertificado datosCertificado : lCertificadosRecibidos) {
				
				// Same object as datosCertificado, so the type and SAN set below are written onto
				// the card's certificate even when it is not selected.
				DatosCertificado itemCertificado = datosCertificado;
				itemCertificado.setIdSlot(datosCertificado.getIdSlot());
				bCertificadoParaRenovar = false;
				
				// Obtenemos la politica de la configuracion
				List<Politica> listPoliticas = configuracion.getPoliticas().getPoliticas();
				// Matching policies keep being tried until one says renew; each matching S or C
				// policy overwrites the type and SAN, so a certificate that is not selected keeps
				// the values of the last one tried.
				for (Politica itemPolitica : listPoliticas) {

					if (itemCertificado.getPolitica().equals(itemPolitica.getOidPolitica())) {
						// RENOVACION
						// solo se renuevan las politicas de tipo S o C
						tipoRenovacion = itemPolitica.getTipoRenovacion().toUpperCase();
						// Policies of any other type are skipped and set nothing on the
						// certificate.
						if (tipoRenovacion.equals("S") || tipoRenovacion.equals("C")) {

							iDiasRenovacion = itemPolitica.getDiasRenovar();
							Date fechaRenovacionCertificado = itemCertificado.getFechaRenovacion();
							itemCertificado.setTipoRenovacion(tipoRenovacion);
							itemCertificado.setSan(itemPolitica.getSan());

							// aplico la politica al certificado
							bCertificadoParaRenovar = renovarCertificado(fechaRenovacionCertificado, itemPolitica.getDiasRenovar(),fechaRenvExtraordinaria);
							if (bCertificadoParaRenovar) {
								// si el certificado es para renovar, no es necesario comprobar
								// las demas politicas
								break;
							}
						}
					}
				}

				// A certificate with no matching S or C policy, or none that allows renewal now,
				// is left out.
				if (bCertificadoParaRenovar) {
					lCertificadosFiltrados.add(itemCertificado);
				}
			}
		}

		return lCertificadosFiltrados;
	}


	/**
	 * Metodo para convertir el String de Fecha de Renovación Extraordinaria a Date.
	 * @param sFechaRenovacionExtraordinaria (String fecha).
	 * @return (Date fecha)
	 */
	private static Date dameFechaMinParaRenovacionExtraordinaria(
			String sFechaRenovacionExtraordinaria) {
		
		Date minFechaRenvExt = null;
		// Null or "0" means no extraordinary renewal; text that does not parse as dd/MM/yyyy is
		// logged and also gives null. SimpleDateFormat is lenient by default, so an out-of-range
		// day or month rolls over instead of failing.
		if (sFechaRenovacionExtraordinaria != null){
			sFechaRenovacionExtraordinaria = sFechaRenovacionExtraordinaria.trim();
			if (!"0".equals(sFechaRenovacionExtraordinaria)){
				try {
					minFechaRenvExt = new SimpleDateFormat("dd/MM/yyyy").parse(sFechaRenovacionExtraordinaria);
				} catch (ParseException e) {
					logger.debug("Formato de fecha incorrecto en MINIMA_FECHA_RENOVACION_EXTRAORDINARIA: " + sFechaRenovacionExtraordinaria + ". No se contempla renovacion extraordinaria");
				}
			}
		}
		return minFechaRenvExt;
	}
	
	/**
	 * Decides renewal for one certificate from its expiry instant. While it is still valid,
	 * renewal is allowed from diasRenovacion days before expiry onwards: with 30 days and expiry
	 * 20 days ahead the window opened 10 days ago, so true; with expiry 60 days ahead, false. Once
	 * expired, renewal is allowed only when an extraordinary date is set and the expiry is on or
	 * after it; otherwise false.
	 */
	private static boolean renovarCertificado(Date fechaCaducidadCertificado, int diasRenovacion, Date fechaRenvExtraordinaria) {

		boolean bRenovarCertificado = false;
		
		Date hoy = new Date();
		if (hoy.before(fechaCaducidadCertificado)){
			Date fechaInicioVentana = new Date();
			// The cast to long comes before the multiplication: 30 days is 2,592,000,000 ms, above
			// Integer.MAX_VALUE, so int arithmetic would overflow.
			fechaInicioVentana.setTime(fechaCaducidadCertificado.getTime() - ((long)diasRenovacion * 24 * 3600* 1000));
			bRenovarCertificado = (hoy.equals(fechaInicioVentana) || hoy.after(fechaInicioVentana))
									&& (hoy.equals(fechaCaducidadCertificado) || hoy.before(fechaCaducidadCertificado));			
		}
		else if (fechaRenvExtraordinaria != null){
			bRenovarCertificado = (fechaCaducidadCertificado.equals(fechaRenvExtraordinaria) || fechaCaducidadCertificado.after(fechaRenvExtraordinaria));
		}
	
		return bRenovarCertificado;
	}



	/**
	 * Obtiene el OID de la politica de certificacion contenida en el certificado.
	 * 
	 * @param certificado
	 * @param trazas
	 * @return OID de la politica, o cadena vacia si el certificado no tiene la extension
	 * @throws OIDKOException
	 * @throws CertificateException
	 */
	public static String obtenerOIDPolitica(X509Certificate certificado,TrazasSingleton trazas) throws OIDKOException, CertificateException {
		trazas.trazaInfo(UtilCertificados.class.toString(), "*** Inicio obtenerOIDPolitica");

		// The IAIK converter takes a chain, so the single certificate is wrapped in a one-element
		// array and element 0 is read back; a failure here happens before the try and is not
		// turned into OIDKOException.
		X509Certificate certArray[] = new X509Certificate[1];
		certArray[0] = certificado;
		iaik.x509.X509Certificate[] certChain = iaik.utils.Util.convertCertificateChain(certArray);
		iaik.x509.X509Certificate iaikcert = certChain[0];

		ObjectID object = new ObjectID(OID_ID_EXTENSION_POLITICA_CERTIFICADOS);

		try {

			V3Extension extension = iaikcert.getExtension(object);

			// A missing extension is not an error: "" tells the caller to work out the policy from
			// other certificate data.
			if (extension == null) {
				trazas.trazaInfo(UtilCertificados.class.toString(),
						"obtenerOIDPolitica. El certificado no contiene el dato con la directiva que indica el tipo de " + "certificado, puede tratarse de un certificado de administrador de aca o de operador de aca, " + "se obtendrá la política con otros datos del certificado");
				trazas.trazaInfo(UtilCertificados.class.toString(), "*** Fin obtenerOIDPolitica");
				return "";
			}

			// The extension value is a sequence of policy entries, each starting with its policy
			// OID, so component 0 of component 0 is the first policy's OID and any later policies
			// are ignored. An empty sequence ends in OIDKOException.
			if (extension.toASN1Object().countComponents() > 0) {
				trazas.trazaInfo(UtilCertificados.class.toString(), "*** Fin obtenerOIDPolitica");
				return (extension.toASN1Object().getComponentAt(0).getComponentAt(0).getValue()).toString();
			}

			trazas.trazaInfo(UtilCertificados.class.toString(), "*** Fin obtenerOIDPolitica");
			throw new OIDKOException();

		} catch (X509ExtensionInitException e) {
			e.printStackTrace();
			trazas.trazaInfo(UtilCertificados.class.toString(), "*** Fin obtenerOIDPolitica");
			throw new OIDKOException();
		} catch (OIDKOException e) {
			e.printStackTrace();
			trazas.trazaInfo(UtilCertificados.class.toString(), "*** Fin obtenerOIDPolitica");
			throw new OIDKOException();
		} catch (Exception e) {
			e.printStackTrace();
			trazas.trazaInfo(UtilCertificados.class.toString(), "*** Fin obtenerOIDPolitica");
			throw new OIDKOException();
		}

	}

	/**
	 * Metodo de transformación de un array de bytes a String hexadecibal. Ejem: 00 00 00 02 01 02 03 00 00 00 00
	 * 00000002010203000000
	 * 
	 * @param arr
	 *            array de bytes a transformar
	 * @return String resultado de transformar el array de bytes
	 */
	public static String bin2hex(byte[] arr) {
		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < arr.length; i++) {
			// convertir el byte a una subcadena en hexadecimal
			String str = Integer.toHexString(arr[i]);
			// Integer.toHexString works on the byte widened to int, so negatives come back
			// sign-extended: -1 gives "ffffffff" and only its last two characters "ff" are kept,
			// while 5 gives "5" and is padded to "05". Exactly one of the three branches applies
			// to each byte; an empty array gives "".
			if (str.length() == 2) {
				sb.append(str);
			}
			if (str.length() < 2) {
				sb.append("0");
				sb.append(str);
			}
			if (str.length() > 2) {
				sb.append(str.substring(str.length() - 2));
			}
		}

		return sb.toString();
	}

}
