/*
 * Turns the GenDataCert stored under DATOSCERT into a UsuariosTO and replaces the attribute with
 * USUARIOTO before continuing the chain, when DatosSesion.activacion is "true". The personal name,
 * given name, both surnames and the pfi code are each set inside their own try. A failure there
 * leaves only that field unset. The remaining fields have no such guard: CNException, OException
 * or DNSinOException from them ends handling with a log entry only. For lawyer roles it sets a
 * membership number; for any other role it sets a department from the OU. Without DATOSCERT it
 * redirects to the no-certificate page.
 */
package com.zaldevik.core.filters.security;

import com.zaldevik.core.filters.security.helper.UsuariosTO;
import com.zaldevik.core.security.certificate.exceptions.CNException;
import org.dalralio.aca2.apprenovaciononline.sis.firma.util.excepciones.DNSinOException;
import com.zaldevik.core.security.certificate.exceptions.OException;
import com.zaldevik.core.security.certificate.util.GenDataCert;
import com.zaldevik.core.security.certificate.util.O;
import com.zaldevik.core.settings.ISettings;
import com.zaldevik.core.settings.SettingsSingleton;
import com.zaldevik.core.settings.exceptions.ConfigurationException;
import com.zaldevik.core.trace.ILog;
import com.zaldevik.core.trace.LogFactory;
import com.zaldevik.core.trace.UtilTrazas;
import com.zaldevik.core.util.Util;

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
 *         Filtro que obtiene los datos del usuario para la sesion.
 */
public class DatosSesionFilter implements Filter {
    private static String NOMBRE_CLASE = DatosSesionFilter.class
        .getName();
    private static ILog logger = LogFactory.getCoreLog(NOMBRE_CLASE);
    private static ISettings is = SettingsSingleton.getInstance();

    /**
     * Stored as the string "1" through setConCertificado to mark that the user came in with a
     * certificate.
     */
    private static final int USU_CON_CERTIFICADO = 1;
    
    /**
     * Compared against the upper-cased T value; the same two literals appear in
     * CertificadoAbogadoFilter.
     */
    private static final String ROL_ABOGADO_STR = "ABOGADO";
    private static final String ROL_ABOGADO_NO_EJERCIENTE_STR = "COLEGIADO NO EJERCIENTE";
    

    /**
     * Method init.
     * 
     * @param filterConfig
     * @throws ServletException
     * @see javax.servlet.Filter#init(FilterConfig)
     */
    public void init(FilterConfig filterConfig) throws ServletException {
	logger.debug("Init  DatosSesionFilter");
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
	    // A missing key or any value other than "true" skips building the user object and
	    // continues the chain.
	    if (!(Boolean
		.valueOf(
			(String) is.getConfiguration().get(
				"com.zaldevik.core.filter.DatosSesion.activacion"))
			.booleanValue())) {
		chain.doFilter(request, response);
	    } else {
		HttpServletRequest wrapperRequest = (HttpServletRequest) request;
		HttpServletResponse wrapperResponse = (HttpServletResponse) response;
		GenDataCert datosCert = (GenDataCert) request.getAttribute("DATOSCERT");

		// Without certificate data the user is redirected instead of reaching the chain with no
		// USUARIOTO.
		if (datosCert != null) {
		    UsuariosTO usuarioTO = new UsuariosTO();
		    // Not wrapped in its own try, so an exception from login extraction goes to the outer
		    // catches.
		    usuarioTO.setUsu_login(Util.ObtenerLoginUsuario(datosCert));
		    try {
			// Optional fields: each failure is logged and the field keeps whatever UsuariosTO
			// holds by default, while the rest is still filled.
			usuarioTO.setPfiNombre(datosCert.getNombre());
		    } catch (Exception e1) {
			UtilTrazas.errorStackTrace(logger, e1);
		    }
		    try {
			usuarioTO.setNombreUsuarioCert(datosCert.getDnObject()
				.getGivenName());
		    } catch (Exception e) {
			// Only e.toString() is logged here, not the full stack trace as in the pfi code and
			// name cases.
			logger.error("setNombreUsuarioCert " + e.toString());
		    }
		    try {
			usuarioTO.setApellido1UsuarioCert(datosCert
				.getDnObject().getSn());
		    } catch (Exception e) {
			logger.error("setApellido1UsuarioCert " + e.toString());
		    }
		    try {
			usuarioTO.setApellido2UsuarioCert(datosCert
				.getDnObject().getOid1_3_6_1_4_1_16533_30_1());
		    } catch (Exception e) {
			logger.error("setApellido2UsuarioCert " + e.toString());
		    }
		    try {
			usuarioTO.setPfi_codigo(Util
				.ObtenerPfiCodigo(datosCert));
		    } catch (Exception e1) {
			UtilTrazas.errorStackTrace(logger, e1);
		    }
		    
		    // From here on, values are read without individual guards.
		    usuarioTO.setUsu_nif(datosCert.getNIF());
		    usuarioTO.setUsu_mail(datosCert.getE_dn());
		    // The O component supplies both the zone code and its descriptive name.
		    O o = datosCert.getO_dn();
		    usuarioTO.setZon_codigo(o.getCodigo());
		    usuarioTO.setZonDesc(o.getNombre());
		    usuarioTO.setUsu_caducidad(datosCert.getFecha_caducidad());
		    usuarioTO.setNum_serie_cert(datosCert.getNum_serie());
		    usuarioTO.setHuella(datosCert.getHuella_digitalStr());
		    usuarioTO.setConCertificado(Integer.toString(USU_CON_CERTIFICADO));
		    usuarioTO.setRolDesc(datosCert.getT_dn());
		    
		    
		    String rol = datosCert.getT_dn();	        
		    // Example: a T value of "Colegiado No Ejerciente" upper-cases to the second literal
		    // and gets a trimmed membership number; any other value sets the department from OU
		    // instead, so only one of the two fields is filled.
		    if ((rol.toUpperCase().equals(ROL_ABOGADO_STR)
					    || rol.toUpperCase().equals(ROL_ABOGADO_NO_EJERCIENTE_STR))) {			        
				usuarioTO.setUsu_num_colegiado(Util.ObtenerNumColegiado(datosCert).trim());			        
		    }else {
		        usuarioTO.setDepartamento(datosCert.getOu_dn());
		    }
		    
		    
		    
		    
		    // Once removed, any filter after this one in the chain gets null for DATOSCERT.
		    // Filters that read it, such as CertificadoAbogadoFilter, CtrlCRLFilter and
		    // CtrlOCSPFilter, must run before this one.
		    request.removeAttribute("DATOSCERT");
		    request.setAttribute("USUARIOTO", usuarioTO);
		    chain.doFilter(request, response);
		} else {
		    wrapperResponse
			    .sendRedirect(wrapperResponse.encodeRedirectURL(is
				    .getConfiguration()
				    .getProperty(
					    "com.zaldevik.core.filter.AccesoCertificadoKO.paginaNoHayCertificado")));
		}
	    }
	} catch (ConfigurationException e) {
	    throw new ServletException(e);
	} catch (CNException e) {
	    UtilTrazas.errorStackTrace(logger, e);
	} catch (OException e) {
	    UtilTrazas.errorStackTrace(logger, e);
	} catch (DNSinOException e) {
	    UtilTrazas.errorStackTrace(logger, e);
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
