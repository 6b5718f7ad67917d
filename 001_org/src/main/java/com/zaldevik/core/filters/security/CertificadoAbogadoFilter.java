/*
 * Allows a request to continue only if the certificate data stored under DATOSCERT has a T value
 * equal, ignoring case, to ABOGADO or COLEGIADO NO EJERCIENTE. Other values cause a redirect to a
 * configured rejection page. It reads the GenDataCert that AccesoCertificadoFilter stores, so that
 * filter must have run earlier in the chain. The check applies only when its activation setting is
 * "true"; otherwise the request passes unchanged. Configuration is fetched from the settings
 * singleton on every request.
 */
package com.zaldevik.core.filters.security;

import com.zaldevik.core.security.certificate.exceptions.CNException;
import com.zaldevik.core.security.certificate.util.GenDataCert;
import com.zaldevik.core.settings.ISettings;
import com.zaldevik.core.settings.SettingsSingleton;
import com.zaldevik.core.settings.exceptions.ConfigurationException;
import com.zaldevik.core.trace.ILog;
import com.zaldevik.core.trace.LogFactory;
import com.zaldevik.core.trace.UtilTrazas;

import java.io.IOException;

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
 *         Filtro que chequea si en certificado de acceso corresponde a un
 *         abogado.
 */
public class CertificadoAbogadoFilter implements Filter {
    private static String NOMBRE_CLASE = CertificadoAbogadoFilter.class
        .getName();
    private static ILog logger = LogFactory.getCoreLog(NOMBRE_CLASE);
    private static ISettings is = SettingsSingleton.getInstance();

    /**
     * Method init.
     * 
     * @param filterConfig
     * @throws ServletException
     * @see javax.servlet.Filter#init(FilterConfig)
     */
    public void init(FilterConfig filterConfig) throws ServletException {
	logger.debug("Init  CertificadoAbogadoFilter");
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

	try {
	    // A missing key or any value other than "true" (any letter case) disables the role check.
	    if (!(Boolean
		.valueOf(
			(String) is.getConfiguration().get(
				"com.zaldevik.core.filter.CertificadoAbogadoControl.activacion"))
			.booleanValue())) {
		chain.doFilter(request, response);
	    } else {
		HttpServletRequest wrapperRequest = (HttpServletRequest) request;
		HttpServletResponse wrapperResponse = (HttpServletResponse) response;
		// The GenDataCert placed under DATOSCERT by AccesoCertificadoFilter.
		GenDataCert dataCert = (GenDataCert) request.getAttribute("DATOSCERT");
		try {
		    String titulo = dataCert.getT_dn();
		    // Both sides are compared in upper case, so "Abogado" or "colegiado no ejerciente"
		    // pass; toUpperCase follows the default locale.
		    if ((titulo.toUpperCase().equals("ABOGADO")
			    || titulo.toUpperCase().equals("COLEGIADO NO EJERCIENTE"))) {
			chain.doFilter(request, response);
		    } else {
			// This rejection uses the key ...AccesoCertificadoAbogadoKO.paginaCertificadoKO, while
			// the CNException branch uses ...AccesoCertificadoKO.paginaCertificadoKO, so both
			// properties must be configured.
			wrapperResponse
				.sendRedirect(wrapperResponse
					.encodeRedirectURL(is
						.getConfiguration()
						.getProperty(
							"com.zaldevik.core.filter.AccesoCertificadoAbogadoKO.paginaCertificadoKO")));
		    }
		} catch (CNException e) {
		    // getT_dn can throw CNException; it is logged and the user goes to the generic
		    // certificate-error page instead of the role-rejection page.
		    UtilTrazas.errorStackTrace(logger, e);
		    wrapperResponse
			    .sendRedirect(wrapperResponse.encodeRedirectURL(is
				    .getConfiguration()
				    .getProperty(
					    "com.zaldevik.core.filter.AccesoCertificadoKO.paginaCertificadoKO")));
		}
	    }
	} catch (ConfigurationException e) {
	    // Configuration failures, including while choosing a redirect target, surface as
	    // ServletException.
	    throw new ServletException(e);
	}

    }

    /**
     * Method destroy.
     * 
     * @see javax.servlet.Filter#destroy()
     */
    public void destroy() {
	logger.debug("destroy");
    }

}
