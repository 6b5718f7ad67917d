package org.dalralio.aca2.wsclient;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.dalralio.aca2.apprenovaciononline.erroresws.ErroresWsException;
import org.dalralio.aca2.apprenovaciononline.erroresws.TimeOutWsException;
import org.dalralio.aca2.apprenovaciononline.exceptions.DescargaConfiguracionException;
import org.dalralio.aca2.apprenovaciononline.genericClass.logger.TrazasSingleton;
import org.dalralio.aca2.pojos.Configuracion;
import org.dalralio.aca2.pojos.DatosCenso;
import org.dalralio.aca2.pojos.Driver;
import org.dalralio.aca2.pojos.Parametro;
import org.dalralio.aca2.pojos.Parametros;
import org.dalralio.aca2.pojos.Politica;
import org.dalralio.aca2.pojos.Texto;
import org.dalralio.aca2.pojos.Version;
import org.dalralio.aca2.util.UtilEntorno;
import org.dalralio.aca2.util.UtilProperties;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Cliente del servicio de renovacion online de la autoridad de certificacion.
 */
public class ClienteRenovacionOnline {

	private static String nombreClase = ClienteRenovacionOnline.class.getName();

	private UtilEntorno utilEntorno;

	public ClienteRenovacionOnline(TrazasSingleton trazas) {
		utilEntorno = new UtilEntorno(new UtilProperties(trazas));
	}

	/**
	 * Descarga (HTTP GET) el documento XML de configuracion de la URL configurada para el entorno.
	 * 
	 * <pre>
	 * &lt;configuracion&gt;
	 *   &lt;versionApp&gt;1.8&lt;/versionApp&gt; (tambien versionComApp, urlDownloadApp, urlCondicionesApp, version)
	 *   &lt;driver descripcion="LINUX" dll="/usr/lib/softhsm/libsofthsm2.so"/&gt;
	 *   &lt;parametro id="ACTIVO_WS_RENOVACION" value="SI"/&gt;
	 *   &lt;politica oidPolitica="..." polDesc="SCD-COLEGIADO" tipoRenovacion="S" diasRenovar="60" san="" dn="..."/&gt;
	 *   &lt;texto key="..." es="..." en="..." ca="..." eu="..." gl="..."/&gt;
	 * &lt;/configuracion&gt;
	 * </pre>
	 */
	public Configuracion descargarConfiguracion(TrazasSingleton trazas) throws DescargaConfiguracionException {
		String url = utilEntorno.getURLConfiguracion();
		trazas.trazaInfo(nombreClase, "Descarga de la configuracion: " + url);
		try (InputStream in = new URL(url).openStream()) {
			Element raiz = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new InputStreamReader(in, "UTF-8"))).getDocumentElement();
			Configuracion configuracion = new Configuracion();
			configuracion.setVersion(version(raiz, "version"));
			configuracion.setVersionApp(version(raiz, "versionApp"));
			configuracion.setVersionComApp(version(raiz, "versionComApp"));
			configuracion.setUrlDownloadApp(version(raiz, "urlDownloadApp"));
			configuracion.setUrlCondicionesApp(version(raiz, "urlCondicionesApp"));
			configuracion.setParametros(new Parametros());
			for (Element e : elementos(raiz, "driver")) {
				Driver driver = new Driver();
				driver.setDescripcion(e.getAttribute("descripcion"));
				driver.setDll(e.getAttribute("dll"));
				configuracion.getDrivers().getDrivers().add(driver);
			}
			for (Element e : elementos(raiz, "parametro")) {
				Parametro parametro = new Parametro();
				parametro.setId(e.getAttribute("id"));
				parametro.setValue(e.getAttribute("value"));
				configuracion.getParametros().getParametros().add(parametro);
			}
			for (Element e : elementos(raiz, "politica")) {
				Politica politica = new Politica();
				politica.setOidPolitica(e.getAttribute("oidPolitica"));
				politica.setPolDesc(e.getAttribute("polDesc"));
				politica.setTipoRenovacion(e.getAttribute("tipoRenovacion"));
				politica.setDiasRenovar(Integer.valueOf(e.getAttribute("diasRenovar")));
				politica.setSan(e.getAttribute("san"));
				politica.setDn(e.getAttribute("dn"));
				configuracion.getPoliticas().getPoliticas().add(politica);
			}
			for (Element e : elementos(raiz, "texto")) {
				Texto texto = new Texto();
				texto.setKey(e.getAttribute("key"));
				texto.setEs(e.getAttribute("es"));
				texto.setEn(e.getAttribute("en"));
				texto.setCa(e.getAttribute("ca"));
				texto.setEu(e.getAttribute("eu"));
				texto.setGl(e.getAttribute("gl"));
				configuracion.getTextos().getTextos().add(texto);
			}
			return configuracion;
		} catch (Exception e) {
			trazas.trazaError(nombreClase, "Error al descargar la configuracion: " + e);
			throw new DescargaConfiguracionException(e.toString());
		}
	}

	/** Un elemento de texto; null si no esta (urlDownloadApp, urlCondicionesApp son opcionales). */
	private static Version version(Element raiz, String nombre) {
		NodeList lista = raiz.getElementsByTagName(nombre);
		if (lista.getLength() == 0) {
			return null;
		}
		Version version = new Version();
		version.setId(lista.item(0).getTextContent().trim());
		return version;
	}

	private static java.util.List<Element> elementos(Element raiz, String nombre) {
		java.util.List<Element> elementos = new java.util.ArrayList<Element>();
		NodeList lista = raiz.getElementsByTagName(nombre);
		for (int i = 0; i < lista.getLength(); i++) {
			Node nodo = lista.item(i);
			elementos.add((Element) nodo);
		}
		return elementos;
	}

	// Operaciones SOAP del servicio de renovacion: pendientes (issue 6); de momento solo su firma, para compilar.

	public DatosCenso checkDatosCento(String numDocumento, String codigoColegio, String certificadoB64, String firmaB64,
			TrazasSingleton trazas) throws ErroresWsException {
		throw new UnsupportedOperationException("checkDatosCento");
	}

	public String renovarCertificadoSinClaves(String certificadoB64, String firmaB64, TrazasSingleton trazas)
			throws ErroresWsException, TimeOutWsException {
		throw new UnsupportedOperationException("renovarCertificadoSinClaves");
	}

	public String renovarCertificadoConClaves(String certificadoB64, String pkcs10B64, String firmaB64,
			TrazasSingleton trazas) throws ErroresWsException, TimeOutWsException {
		throw new UnsupportedOperationException("renovarCertificadoConClaves");
	}

	public void FinalizarRenovacion(String certificadoNuevoB64, int resultado, String firmaB64, TrazasSingleton trazas)
			throws ErroresWsException, TimeOutWsException {
		throw new UnsupportedOperationException("FinalizarRenovacion");
	}
}
