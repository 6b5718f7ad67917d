/*
 * Checks for a client certificate when the activation setting is true. It reads the certificate
 * array the servlet container puts on the request and builds a GenDataCert from the first entry.
 * It stores that object under the request attribute DATOSCERT and then continues the chain. If the
 * setting is absent or not "true", requests pass through unchecked. Any failure is logged and
 * becomes a redirect to a configured error page: one page when there is no certificate array,
 * another for every other failure. obtenerCertificado turns each DN-format exception into a plain
 * Exception whose text crearTexto builds from the subject DN, a fixed message and a field label.
 */
package com.zaldevik.core.filters.security;

import com.zaldevik.core.security.certificate.exceptions.CNException;
import org.dalralio.aca2.apprenovaciononline.sis.firma.util.excepciones.DNSinCNException;
import org.dalralio.aca2.apprenovaciononline.sis.firma.util.excepciones.DNSinEException;
import org.dalralio.aca2.apprenovaciononline.sis.firma.util.excepciones.DNSinOUException;
import org.dalralio.aca2.apprenovaciononline.genericClass.exceptions.FechaCaducidadException;
import com.zaldevik.core.security.certificate.exceptions.NoHayCertificadoException;
import com.zaldevik.core.security.certificate.util.GenDataCert;
import com.zaldevik.core.settings.ISettings;
import com.zaldevik.core.settings.SettingsSingleton;
import com.zaldevik.core.settings.exceptions.ConfigurationException;
import com.zaldevik.core.trace.ILog;
import com.zaldevik.core.trace.LogFactory;
import com.zaldevik.core.trace.UtilTrazas;
import com.zaldevik.core.util.Util;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 
 *         <p>
 *         Filtro que chequea el acceso con certificado.
 */
public class AccesoCertificadoFilter implements Filter {
    private static String NOMBRE_CLASE = AccesoCertificadoFilter.class
        .getName();
    private static ILog logger = LogFactory.getCoreLog(NOMBRE_CLASE);
    /**
     * Shared by all requests; doFilter asks it for the configuration on every call, both for the
     * activation switch and for the redirect targets.
     */
    private static ISettings is = SettingsSingleton.getInstance();

    /**
     * Message bodies that crearTexto places in the exception text; they contain HTML bold tags
     * around the DN component name.
     */
    private String MESSAGE_CNException = "El campo <b>CN</b> no tiene un formato válido";
    private String MESSAGE_DNSinCNException = "El certificado viene sin el <b>CN</b> en el asunto";
    private String MESSAGE_DNSinEException = "El certificado viene sin el <b>E</b> en el asunto";
    private String MESSAGE_DNSinOUException = "El certificado viene sin el <b>OU</b> en el asunto";
    private String MESSAGE_DNSinOException = "El certificado viene sin el <b>O</b> en el asunto";

    /**
     * Leading label that crearTexto puts before the timestamp.
     */
    private String MESSAGE_HORA = " EL DÍA ";

    private String MESSAGE_DN = "EL DETALLE DEL CERTIFICADO ---> ";

    /**
     * Field labels that crearTexto writes after the ">" marker on the last line; the spaces around
     * each letter end up in the text.
     */
    private String VARIABLE_O = " O ";
    private String VARIABLE_CN = " CN ";
    private String VARIABLE_E = " E ";
    private String VARIABLE_OU = " OU ";

    /**
     * Method init.
     * 
     * @param filterConfig
     * @throws ServletException
     * @see javax.servlet.Filter#init(FilterConfig)
     */
    public void init(FilterConfig filterConfig) throws ServletException {
	// Nothing is prepared here; all configuration is read per request in doFilter.
	logger.debug("Init HttpsFilter");
    }

    /**
     * Method doFilter.
     * 
     * @param request
     * @param response
     * @param chain
     * @throws IOException
     * @throws ServletException
     * @see javax.servlet.Filter#doFilter(ServletRequest, ServletResponse,
     *      FilterChain)
     */
    public void doFilter(ServletRequest request, ServletResponse response,
	    FilterChain chain) throws IOException, ServletException {

	// Every getConfiguration call below, including those that pick redirect targets, can throw
	// ConfigurationException, which is rethrown as ServletException.
	try {
	    // Boolean.valueOf(String) is true only for "true" in any letter case. A missing key (null)
	    // or a value such as "yes" gives false, so the request passes on with no certificate
	    // check. The configured value must be a String or the cast fails.
	    if (!(Boolean
		.valueOf(
			(String) is.getConfiguration().get(
				"com.zaldevik.core.filter.AccesoCertificadoControl.activacion"))
			.booleanValue())) {
		chain.doFilter(request, response);
	    } else {
		HttpServletRequest wrapperRequest = (HttpServletRequest) request;
		// The HTTP cast is needed for sendRedirect and encodeRedirectURL; a non-HTTP response
		// would cause a ClassCastException here.
		HttpServletResponse wrapperResponse = (HttpServletResponse) response;

		// Standard servlet attribute holding the client certificate chain; it is null when the
		// connection carried no client certificate.
		X509Certificate[] certificados = (X509Certificate[]) request
			.getAttribute("javax.servlet.request.X509Certificate");

		try {
		    // DATOSCERT is set only after parsing succeeds. Because chain.doFilter is inside this
		    // try, an exception raised further down the chain is also caught by the generic
		    // handler below and ends in the invalid-certificate redirect.
		    GenDataCert dataCert = obtenerCertificado(certificados);
		    request.setAttribute("DATOSCERT", dataCert);
		    chain.doFilter(request, response);
		} catch (NoHayCertificadoException e1) {
		    UtilTrazas.errorStackTrace(logger, e1);
		    // The target comes from configuration; encodeRedirectURL may add the session id when
		    // the session is not tracked by cookie.
		    wrapperResponse
			    .sendRedirect(wrapperResponse.encodeRedirectURL(is
				    .getConfiguration()
				    .getProperty(
					    "com.zaldevik.core.filter.AccesoCertificadoKO.paginaNoHayCertificado")));
		} catch (Exception e) {
		    // Covers CertificateException and the descriptive Exceptions that obtenerCertificado
		    // builds from DN errors.
		    UtilTrazas.errorStackTrace(logger, e);
		    wrapperResponse
			    .sendRedirect(wrapperResponse.encodeRedirectURL(is
				    .getConfiguration()
				    .getProperty(
					    "com.zaldevik.core.filter.AccesoCertificadoKO.paginaCertificadoNoValido")));
		}
	    }
	} catch (ConfigurationException e) {
	    throw new ServletException(e);
	}

    }

    /**
     * Method destroy.
     * 
     * @see javax.servlet.Filter#destroy()
     */
    public void destroy() {
	// Nothing to release; only logs.
	logger.debug("destroy");
    }

    /**
     * Obtiene los datos del primer certificado recibido, traduciendo los
     * errores de formato del DN a una excepcion con un texto descriptivo.
     * 
     * @param certs
     *                Certificados de cliente de la peticion.
     * @throws NoHayCertificadoException,
     *                 CertificateException
     */
    GenDataCert obtenerCertificado(X509Certificate[] certs)
	    throws NoHayCertificadoException, CertificateException, Exception {
	GenDataCert datosCert = null;

	// A null array means the container supplied no client certificate; NoHayCertificadoException
	// makes doFilter redirect to the no-certificate page.
	if (certs != null) {
	    // Only index 0 is used, the entry the container places first as the client's own
	    // certificate; the rest of the chain is not examined here.
	    X509Certificate clientCert = certs[0];

	    // Serial number and subject DN are logged before parsing, so they appear in the log even
	    // when GenDataCert rejects the certificate.
	    logger.debug("CompararIdentificadores: SERIAL_NUMBER DEL CERTIFICADO: "
		    + clientCert.getSerialNumber().toString());
	    logger.debug("CompararIdentificadores: DN: "
		    + clientCert.getSubjectDN().toString());

	    if (clientCert != null) {
		try {
		    // Parsing and DN validation happen in the GenDataCert constructor; the catches below
		    // translate its checked exceptions.
		    datosCert = new GenDataCert(clientCert, true);
		    datosCert.traza();
		    return datosCert;
		} catch (CertificateException e) {
		    // CertificateException is logged and rethrown unchanged, so it reaches doFilter's
		    // generic handler without a crearTexto message.
		    UtilTrazas.errorStackTrace(logger, e);
		    throw e;
		} catch (FechaCaducidadException e) {
		    UtilTrazas.errorStackTrace(logger, e);
		    throw new Exception(crearTexto(clientCert.getSubjectDN()
			    .toString(), MESSAGE_DNSinOException, VARIABLE_O, ""));
		} catch (CNException e) {
		    // This is the only case whose field value has detail: e.toString(), the exception
		    // class name plus its message, follows the CN label.
		    UtilTrazas.errorStackTrace(logger, e);
		    throw new Exception(crearTexto(clientCert.getSubjectDN()
			    .toString(), MESSAGE_CNException, VARIABLE_CN, e
			    .toString()));
		} catch (DNSinCNException e) {
		    // A missing DN component gives an empty field value, so the text ends with the label
		    // alone, for example "> CN   " followed by a newline.
		    UtilTrazas.errorStackTrace(logger, e);
		    throw new Exception(crearTexto(clientCert.getSubjectDN()
			    .toString(), MESSAGE_DNSinCNException, VARIABLE_CN,
			    ""));
		}

		catch (DNSinEException e) {
		    UtilTrazas.errorStackTrace(logger, e);
		    throw new Exception(crearTexto(clientCert.getSubjectDN()
			    .toString(), MESSAGE_DNSinEException, VARIABLE_E, ""));
		}

		catch (DNSinOUException e) {
		    UtilTrazas.errorStackTrace(logger, e);
		    throw new Exception(crearTexto(clientCert.getSubjectDN()
			    .toString(), MESSAGE_DNSinOUException, VARIABLE_OU,
			    ""));
		}

	    } else {
		logger.error("NO HAY CERTIFICADO DE USUARIO");
		throw new NoHayCertificadoException();
	    }
	} else {
	    logger.error("NO HAY CERTIFICADOS");
	    throw new NoHayCertificadoException();
	}

    }

    /**
     * Builds a multi-line message. For DNSinEException it gives the timestamp line after " EL DÍA
     * ", a blank line, the DN line, MESSAGE_DNSinEException, a blank line, then ">" + " E " + two
     * spaces + "" and a final newline.
     */
    public String crearTexto(String dn, String mensaje, String nombreCampo,
	    String valorCampo) {
	// The timestamp text comes from Util.fechaSistema with the pattern passed here, day/month/year
	// then 24-hour time with seconds.
	String fechaSistema = Util.fechaSistema("dd/MM/yyyy HH:mm:ss");
	StringBuffer texto = new StringBuffer();
	texto.append(MESSAGE_HORA + " " + fechaSistema + " \n\n");
	texto.append(MESSAGE_DN + " " + dn + " \n");
	texto.append(mensaje);
	texto.append("\n\n>");
	texto.append(nombreCampo);
	texto.append("  ");
	texto.append(valorCampo);
	texto.append("\n");
	return texto.toString();
    }

}
