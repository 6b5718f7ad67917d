/*
 * Client for the renewal web service over plain HTTP. descargarConfiguracion fetches the
 * configuration XML with a GET and maps its elements into a Configuracion. Every SOAP operation
 * goes through llamar, which builds a SOAP 1.1 envelope as text, posts it, and turns each response
 * element carrying xsi:type into an object through ExtensionMapper. llamar logs warnings and
 * throws the first error as ErroresWsException. The public operations then pick the SuccessType or
 * DatosCertificadoType they need from the returned list. Both URLs come from UtilEntorno, which
 * reads them from the properties.
 */
package org.dalralio.aca2.wsclient;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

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
import org.dalralio.www.aca2_ws_renovacion_online.DatosCertificadoType;
import org.dalralio.www.aca2_ws_renovacion_online.ErrorType;
import org.dalralio.www.aca2_ws_renovacion_online.ErrorsType;
import org.dalralio.www.aca2_ws_renovacion_online.ExtensionMapper;
import org.dalralio.www.aca2_ws_renovacion_online.SuccessType;
import org.dalralio.www.aca2_ws_renovacion_online.WarningType;
import org.dalralio.www.aca2_ws_renovacion_online.WarningsType;
import org.w3c.dom.Element;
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
		// The parser gets a character stream, so the document is decoded as UTF-8 whatever its XML
		// declaration says.
		try (InputStream in = new URL(url).openStream()) {
			Element raiz = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new InputStreamReader(in, "UTF-8"))).getDocumentElement();
			Configuracion configuracion = new Configuracion();
			// Each of these five values is the trimmed text of the first element with that name,
			// or null when there is none.
			configuracion.setVersion(version(raiz, "version"));
			configuracion.setVersionApp(version(raiz, "versionApp"));
			configuracion.setVersionComApp(version(raiz, "versionComApp"));
			configuracion.setUrlDownloadApp(version(raiz, "urlDownloadApp"));
			configuracion.setUrlCondicionesApp(version(raiz, "urlCondicionesApp"));
			configuracion.setParametros(new Parametros());
			// getElementsByTagName searches all descendants by tag name, so nesting does not
			// matter. A missing attribute reads as an empty string.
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
				// A missing or non-numeric diasRenovar throws NumberFormatException, which fails
				// the whole download.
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

	private static List<Element> elementos(Element raiz, String nombre) {
		List<Element> elementos = new ArrayList<Element>();
		NodeList lista = raiz.getElementsByTagName(nombre);
		for (int i = 0; i < lista.getLength(); i++) {
			elementos.add((Element) lista.item(i));
		}
		return elementos;
	}

	// Operaciones SOAP (1.1) del servicio de renovacion, en el endpoint de las propiedades.

	private static final String NS = "http://www.dalralio.org/aca2-ws-renovacion-online/";
	private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
	/**
	 * Connect and read timeouts in milliseconds, 60 seconds each.
	 */
	private static final int TIEMPO_MAXIMO = 60000;

	/** Datos del censo del colegiado; null si el censo no tiene datos que comparar. */
	public DatosCenso checkDatosCenso(String numDocumento, String codigoColegio, String certificadoB64, String firmaB64,
			TrazasSingleton trazas) throws ErroresWsException {
		DatosCertificadoType datos = null;
		// If several DatosCertificadoType objects come back, the last one wins; with none, null is
		// returned.
		for (Object o : llamar("checkDatosCenso", trazas, "NumDocumento", numDocumento, "CodigoColegio", codigoColegio,
				"Certificado", certificadoB64, "FirmaDatos", firmaB64)) {
			if (o instanceof DatosCertificadoType) {
				datos = (DatosCertificadoType) o;
			}
		}
		if (datos == null) {
			return null;
		}
		DatosCenso censo = new DatosCenso();
		// Each absent element leaves its field null.
		censo.setNombre(datos.getNombre() == null ? null : datos.getNombre().getNombre_type1());
		censo.setApellido1(datos.getApellido1() == null ? null : datos.getApellido1().getApellido1_type1());
		censo.setApellido2(datos.getApellido2() == null ? null : datos.getApellido2().getApellido2_type1());
		censo.setNumColegiado(datos.getNumColegiado() == null ? null : datos.getNumColegiado().getNumColegiado_type1());
		return censo;
	}

	public String renovarCertificadoSinClaves(String certificadoB64, String firmaB64, TrazasSingleton trazas)
			throws ErroresWsException, TimeOutWsException {
		return certificado(llamar("renovarCertificadoSinClaves", trazas, "Certificado", certificadoB64, "FirmaDatos",
				firmaB64));
	}

	public String renovarCertificadoConClaves(String certificadoB64, String pkcs10B64, String firmaB64,
			TrazasSingleton trazas) throws ErroresWsException, TimeOutWsException {
		return certificado(llamar("renovarCertificadoConClaves", trazas, "Certificado", certificadoB64, "PKCS10",
				pkcs10B64, "FirmaDatos", firmaB64));
	}

	public void FinalizarRenovacion(String certificadoNuevoB64, int resultado, String firmaB64, TrazasSingleton trazas)
			throws ErroresWsException, TimeOutWsException {
		// The numeric result travels as decimal text; beyond the error and warning checks, the
		// response is ignored.
		llamar("FinalizarRenovacion", trazas, "CertificadoNuevo", certificadoNuevoB64, "Resultado",
				Integer.toString(resultado), "FirmaDatos", firmaB64);
	}

	/**
	 * Returns the certificate of the first SuccessType, or null when the response has none.
	 */
	private static String certificado(List<Object> respuesta) {
		for (Object o : respuesta) {
			if (o instanceof SuccessType) {
				return ((SuccessType) o).getCertificado();
			}
		}
		return null;
	}

	/**
	 * Llama a la operacion con los parametros (nombre, valor, ...) y devuelve los objetos de la respuesta que llevan
	 * xsi:type, leidos con ExtensionMapper. Un ErrorsType en la respuesta es ErroresWsException con la clave de texto
	 * (Codigo) del primer error; sin respuesta a tiempo, TimeOutWsException.
	 */
	private List<Object> llamar(String operacion, TrazasSingleton trazas, String... parametros)
			throws ErroresWsException {
		String endpoint = utilEntorno.getURLEndPointDescarga();
		trazas.trazaInfo(nombreClase, "Llamada a " + operacion + ": " + endpoint);
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ns=\"" + NS
				+ "\"><soapenv:Body><ns:" + operacion + ">");
		// parametros must hold name and value pairs, an even count. A null value is sent as an
		// empty element.
		for (int i = 0; i < parametros.length; i += 2) {
			String valor = parametros[i + 1] == null ? "" : parametros[i + 1];
			// & is escaped first so the entities added for < and > are not escaped again: a<b&c
			// becomes a&lt;b&amp;c.
			xml.append("<ns:").append(parametros[i]).append('>')
					.append(valor.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
					.append("</ns:").append(parametros[i]).append('>');
		}
		xml.append("</ns:").append(operacion).append("></soapenv:Body></soapenv:Envelope>");
		List<Object> respuesta = new ArrayList<Object>();
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(endpoint).openConnection();
			con.setConnectTimeout(TIEMPO_MAXIMO);
			con.setReadTimeout(TIEMPO_MAXIMO);
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
			// SOAP 1.1 expects a SOAPAction header; here it is the quoted namespace followed by
			// the operation name.
			con.setRequestProperty("SOAPAction", "\"" + NS + operacion + "\"");
			try (OutputStream out = con.getOutputStream()) {
				out.write(xml.toString().getBytes("UTF-8"));
			}
			// For status codes of 400 and above the body comes from the error stream, so a fault
			// body sent with status 500 is still scanned for ErrorsType.
			InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream();
			try {
				XMLStreamReader reader = XMLInputFactory.newInstance().createXMLStreamReader(in, "UTF-8");
				while (reader.hasNext()) {
					if (reader.next() == XMLStreamConstants.START_ELEMENT && reader.getAttributeValue(XSI, "type") != null) {
						String tipo = reader.getAttributeValue(XSI, "type");
						// The prefix is resolved in the current element's scope. ns:SuccessType
						// gives prefix ns and local name SuccessType. With no colon, indexOf
						// returns -1, the prefix is empty and substring(0) keeps the whole name.
						String prefijo = tipo.indexOf(':') < 0 ? "" : tipo.substring(0, tipo.indexOf(':'));
						respuesta.add(ExtensionMapper.getTypeObject(reader.getNamespaceURI(prefijo),
								tipo.substring(tipo.indexOf(':') + 1), reader));
					}
				}
			} finally {
				in.close();
			}
		} catch (SocketTimeoutException e) {
			trazas.trazaError(nombreClase, operacion + ": sin respuesta a tiempo: " + e);
			throw new TimeOutWsException();
		} catch (Exception e) {
			trazas.trazaError(nombreClase, operacion + ": error en la llamada: " + e);
			throw new ErroresWsException("error.sin.respuesta");
		}
		// Objects are checked in response order: warnings before the first ErrorsType are logged,
		// then the Codigo of that ErrorsType's first error is thrown as the text key.
		for (Object o : respuesta) {
			if (o instanceof WarningsType) {
				for (WarningType w : ((WarningsType) o).getWarning()) {
					trazas.trazaInfo(nombreClase, operacion + ": aviso " + w.getCodigo() + " " + w.getDescripcion());
				}
			} else if (o instanceof ErrorsType) {
				ErrorType[] errores = ((ErrorsType) o).getError();
				trazas.trazaError(nombreClase, operacion + ": error " + errores[0].getCodigo() + " "
						+ errores[0].getDescripcion());
				throw new ErroresWsException(errores[0].getCodigo());
			}
		}
		return respuesta;
	}
}
