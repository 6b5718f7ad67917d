package com.zaldevik.core.struts.actions;

import com.zaldevik.core.TO.MenuTO;
import com.zaldevik.core.dataAccess.Exceptions.ErrorDataAccess;
import com.zaldevik.core.exception.PRAException;
import com.zaldevik.core.mlanguage.LocaleManager;
import com.zaldevik.core.sesion.SesionTO;
import com.zaldevik.core.settings.Configuration;
import com.zaldevik.core.trace.ILog;
import com.zaldevik.core.trace.LogFactory;
import com.zaldevik.core.trace.UtilTrazas;

import java.io.IOException;
import java.util.ArrayList;

import javax.naming.NamingException;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Action base que centraliza la gestion de excepciones y las trazas.
 */
public abstract class DefaultAction extends Action {
	private String name = "";
	private ILog logger = null;
	
	public static final String SUCCESS = "success";
	public static final String KEY_ERROR_BBDD = "ifaz.pra.bbdd.error";
	public static final String KEY_ERROR_INTERNO_BBDD = "ifaz.pra.error";
	public static final String KEY_ERROR_INTERNO = "ifaz.pra.errorInterno";
	public static final  String FAIL = "fail";
	public static final  String FAIL_INTERNO = "failInterno";
	public static final String LOCALE_PROPERTY = "pra.locale.LocaleManager";
	private static Configuration config;
	
	LocaleManager localeManager = null;
	
	/**
	 * Constructor de la clase
	 * @param name Nombre del objeto
	 */
	public DefaultAction(String name) {
		super();
		this.name = name;
		logger = LogFactory.getCoreLog(name);
	}

	/**
	 * Método doExecute 
	 * @param request HttpServletRequest
	 * @param form ActionForm
	 * @param mapping ActionMapping
	 * @param response HttpServletResponse
	 * @return ActionForward
	 * @throws PRAException
	 * @throws IOException
	 * @throws ServletException
	 */
	protected abstract ActionForward doExecute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException, PRAException, NamingException, ClassNotFoundException, ErrorDataAccess;
	
	 /** 
	  * Gestiona todas las excepciones del Proceso.
 	  * 
 	  * @param mapping ActionMapping
 	  * @param form ActionForm 
 	  * @param request HttpServletRequest 
 	  * @param response HttpServletResponse 
 	  * @return ActionForward  El forward al que hay que enviar el control de la 
 	  *        aplicación cuando el modelo lanza alguna excepción (m metodo
 	  *        doExecute)
 	  */
	public ActionForward execute(ActionMapping mapping,
		            				  ActionForm form,
		            				  HttpServletRequest request,
		            				  HttpServletResponse response)
						throws IOException, ServletException {
	 	try {
    		return doExecute(mapping, form, request, response);
    	} catch(PRAException internalError) {
	 		pDebug(internalError.toString());
	 		UtilTrazas.errorStackTrace(logger, internalError);
	 		return doOnInternalErrorException(mapping, form, request, response, internalError);
	 	} catch(IOException e) {
	 		pDebug(e.toString());
	 		UtilTrazas.errorStackTrace(logger, e);
	 		return doOnInternalErrorException(mapping, form, request, response, e);
	 	} catch(ServletException e) {
	 		pDebug(e.toString());
		 	UtilTrazas.errorStackTrace(logger, e);
		 	return doOnInternalErrorException(mapping, form, request, response, e);
	 	} catch(NamingException e) {
	 		pDebug(e.toString());
		 	UtilTrazas.errorStackTrace(logger, e);
		 	return doOnInternalErrorException(mapping, form, request, response, e);
	 	} catch(ClassNotFoundException e) {
	 		pDebug(e.toString());
		 	UtilTrazas.errorStackTrace(logger, e);
		 	return doOnInternalErrorException(mapping, form, request, response, e);
	 	}catch(ErrorDataAccess e) {
	 		pDebug(e.toString());
		 	UtilTrazas.errorStackTrace(logger, e);
		 	return doOnBBDDErrorException(mapping, form, request, response, e);
    	} catch(Exception e) {
    		pDebug(e.toString());
		    UtilTrazas.errorStackTrace(logger, e);
		    return doOnInternalErrorException(mapping, form, request, response, e);
	    }
	}

	/** 
	  * Usado por el método <code>execute</code> cuando saltan excepciones 
	  * internas
	  * 
	  * @param mapping ActionMapping 
	  * @param form ActionForm 
	  * @param request HttpServletRequest 
	  * @param response HttpServletResponse 
	  * @param internalError PRAException 
	  * @return ActionForward El control de la aplicación para Strtus
	  * @throws IOException
	  * @throws ServletException
	  */
	protected ActionForward doOnInternalErrorException(ActionMapping mapping,
			                                                ActionForm form,
			                                                HttpServletRequest request,
			                                                HttpServletResponse response,
			                                                PRAException internalError)
			                                              throws IOException, ServletException {
		ServletContext servletContext = servlet.getServletConfig().getServletContext();
		servletContext.log(internalError.getMessage(), internalError);
		return mapping.findForward(DefaultAction.FAIL);
	}
	
	/** 
	  * Usado por el método <code>execute</code> cuando saltan excepciones 
	  * internas
	  * 
	  * @param mapping ActionMapping 
	  * @param form ActionForm 
	  * @param request HttpServletRequest 
	  * @param response HttpServletResponse 
	  * @param internalError Exception 
	  * @return ActionForward El control de la aplicación para Strtus
	  * @throws IOException
	  * @throws ServletException
	  */
	@SuppressWarnings("unchecked")
	protected ActionForward doOnInternalErrorException(ActionMapping mapping,
			                                                ActionForm form,
			                                                HttpServletRequest request,
			                                                HttpServletResponse response,
			                                                Exception internalError)
			                                              throws IOException, ServletException {
		ActionErrors err = new ActionErrors();				 
		err.add("errorBaseDatos", new ActionError(DefaultAction.KEY_ERROR_INTERNO));
		saveErrors(request, err);
		return mapping.findForward(DefaultAction.FAIL_INTERNO);
	}
	
	/**
	 * Método doOnBBDDErrorException. 
	 * Usado por el método <code>execute</code> cuando ocurren errores de conexi&oacute;n en BBDD.
	 * @param mapping action mapping
	 * @param form action form
	 * @param request servlet request
	 * @param response servlet response
	 * @param errorDataAccess ErrorDataAccess error de acceso a datos interno
	 * @return ActionForward el control de la aplicaci&oacute;n para Struts
	 */
	@SuppressWarnings("unchecked")
	protected ActionForward doOnBBDDErrorException(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response,
			ErrorDataAccess errorDataAccess) {
		ActionErrors errors = new ActionErrors();
		errors.add("errorBaseDatosd", new ActionError(DefaultAction.KEY_ERROR_BBDD));
		saveErrors(request, errors);
		return mapping.findForward(DefaultAction.FAIL);
	}
	
	 /**
	  * Muestra una traza de debug si así se ha configurado en el
	  * log4j.properties 
	  *
	  * @param debugMessage String
	  */
	public void pDebug(String debugMessage) {
		logger.debug(debugMessage);
	}

	 /** 
	  * Muestra una traza de error si así se ha configurado en el 
	  * log4j.properties 
	  * 
	  * @param errorMessage String
	  */
	public void pError(String errorMessage) {
		logger.error(errorMessage);
	}

	 /** 
	  * Muestra una traza de informaci&oacute;n si así se ha configurado en el 
	  * log4j.properties 
	  * 
	  * @param infoMessage String
	  */
	public void pInf(String infoMessage) {
		 logger.info(infoMessage);
	}

	 /** 
	  * Muestra una traza de warning si así se ha configurado en el 
	  * log4j.properties 
	  * 
	  * @param warMessage String
	  */
	public void pWar(String warMessage) {
		 logger.warn(warMessage);
	}

	 /** 
	  * Muestra una traza si así se ha configurado en el log4j.properties 
	  * 
	  * @param severeMessage String
	  */
	public void pSev(String severeMessage) {
		logger.fatal(severeMessage);
	}
	
	/**
	 * Indica si el usuario de la sesion tiene acceso de escritura al sistema indicado.
	 * @throws PRAException si el sistema no figura entre los menus del usuario
	 */
	protected boolean puedoEscribir(String keySessionObject,String codigoAccesoEscritura,HttpSession session, String codigoSistema) throws PRAException{
		boolean retorno = false; 
		boolean encontrado = false;
		SesionTO sessionTO = (SesionTO)session.getAttribute(keySessionObject);
		ArrayList aMenuIntermedio =  sessionTO.getMenus();
		for(int j= 0; j< aMenuIntermedio.size(); j++){
			MenuTO menuTO = (MenuTO)aMenuIntermedio.get(j);
			if(codigoSistema.equals(menuTO.getIdMenu())){
				encontrado = true;
				retorno = menuTO.getAcceso().equals(codigoAccesoEscritura);
				break;
			} 
		}		
		if(encontrado == false){
			throw new PRAException("El usuario no tiene acceso al sistema.");
		}
		return retorno;
	}

}
