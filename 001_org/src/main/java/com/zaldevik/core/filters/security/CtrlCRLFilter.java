/*
 * Checks revocation of the certificate that AccesoCertificadoFilter stored under DATOSCERT, but
 * only when CrlControl.activacion is "true". The check itself is delegated to
 * CtrlCRLFilterHelper.comprobarEstadoRevocacion. The request continues only when the helper
 * returns normally. A revoked certificate goes to the revoked page and a NoHayCertificadoException
 * goes to the no-certificate page. Any other exception is not caught here and propagates to the
 * container.
 */
package com.zaldevik.core.filters.security;

import com.zaldevik.core.filters.security.helper.CtrlCRLFilterHelper;
import com.zaldevik.core.security.certificate.exceptions.CertificadoRevocadoException;
import com.zaldevik.core.security.certificate.exceptions.NoHayCertificadoException;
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
 * Filtro que controla el estado de revocación del certificado mediante CRLs
 *  <p>
 */
public class CtrlCRLFilter implements Filter {
    private static String NOMBRE_CLASE = CtrlCRLFilter.class
        .getName();
    private static ILog logger = LogFactory.getCoreLog(NOMBRE_CLASE);
    private static ISettings is = SettingsSingleton.getInstance();

    /**
     * Method init.
     * @param filterConfig
     * @throws ServletException
     * @see javax.servlet.Filter#init(FilterConfig)
     */
    public void init(FilterConfig filterConfig) throws ServletException {
	logger.debug("Init  CtrlCRLFilter");
    }

    /**
     * Method doFilter.
     * @param request
     * @param response
     * @param chain
     * @throws IOException
     * @throws ServletException
     * @see javax.servlet.Filter#doFilter(ServletRequest, ServletResponse, FilterChain)
     */
    public void doFilter(ServletRequest request, ServletResponse response,
	    FilterChain chain) throws IOException, ServletException {

	try {
	    // Boolean.valueOf yields false for a missing key or any text other than "true", so the CRL
	    // check is skipped and the chain continues.
	    if (!(Boolean
		.valueOf(
			(String) is.getConfiguration().get(
				"com.zaldevik.core.filter.CrlControl.activacion"))
			.booleanValue())) {
		chain.doFilter(request, response);
	    } else {
		HttpServletRequest wrapperRequest = (HttpServletRequest) request;
		HttpServletResponse wrapperResponse = (HttpServletResponse) response;

		// Passed to the helper as is, null included; the NoHayCertificadoException branch below is
		// this filter's handling for a missing certificate.
		GenDataCert dataCert = (GenDataCert) request.getAttribute("DATOSCERT");
		try {
		    // Chequeamos la extension CRLs
		    CtrlCRLFilterHelper.comprobarEstadoRevocacion(dataCert);

		    // Reached only when the helper returned without throwing, i.e. the certificate was not
		    // reported revoked.
		    chain.doFilter(request, response);
		} catch (CertificadoRevocadoException ee) {
		    // Revocation is logged with its stack trace and answered with a redirect; the chain
		    // does not continue.
		    UtilTrazas.errorStackTrace(logger, ee);
		    wrapperResponse
			    .sendRedirect(wrapperResponse.encodeRedirectURL(is
				    .getConfiguration()
				    .getProperty(
					    "com.zaldevik.core.filter.AccesoCertificadoKO.paginaCertificadoRevocado")));
		} catch (NoHayCertificadoException e) {
		    // Sends the user to the same no-certificate page that AccesoCertificadoFilter uses.
		    UtilTrazas.errorStackTrace(logger, e);
		    wrapperResponse
			    .sendRedirect(wrapperResponse.encodeRedirectURL(is
				    .getConfiguration()
				    .getProperty(
					    "com.zaldevik.core.filter.AccesoCertificadoKO.paginaNoHayCertificado")));
		}
	    }
	} catch (ConfigurationException e) {
	    // Configuration errors, including while reading a redirect target, become
	    // ServletException.
	    throw new ServletException(e);
	}

    }

    /**
     * Method destroy.
     * @see javax.servlet.Filter#destroy()
     */
    public void destroy() {
	logger.debug("destroy");
    }

}
