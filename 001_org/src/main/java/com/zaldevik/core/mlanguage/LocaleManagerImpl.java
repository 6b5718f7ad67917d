/*
 * Works out which Locale a user should get, limited to the set listed in configuration. init must
 * run first: it creates the logger, sets the default locale and fills a map keyed by
 * "language_COUNTRY" strings. getUserLocale and getUserLocaleString parse the requested value and
 * accept it only if its toString form is a key of that map. Otherwise they return the default. An
 * exception during resolution also yields the default.
 */
package com.zaldevik.core.mlanguage;

import com.zaldevik.core.settings.exceptions.ConfigurationException;
import com.zaldevik.core.trace.ILog;
import com.zaldevik.core.trace.LogFactory;

import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

/**
 * Clase de utilidad para el manejo de locales
 *
 */
public class LocaleManagerImpl implements LocaleManager{

    public final static String NAME = LocaleManagerImpl.class.getName();
    
    /**
     * Keys are the raw configured strings and values the parsed Locale. The map stays null until
     * init reaches its creation.
     */
    private HashMap locales=null;
    /**
     * Static, so every instance shares it, and the last init call to run sets it for all.
     */
    private static Locale DEF_LOCALE=null;
    public static final String valueDelim="|";
    private ILog logger =null;
    private static String LOCALE_KEY="LOCALE_KEY";

    /**
     * The LOCALE_KEY request parameter wins over the browser locale from request.getLocale. For
     * example, with no parameter and an unconfigured browser locale of fr_FR, the result is the
     * default locale.
     */
    public Locale getUserLocale(HttpServletRequest request) {
        try{
            String localeFromUserForm= request.getParameter(LocaleManagerImpl.LOCALE_KEY);
            logger.debug(localeFromUserForm);
            Locale res;

            if (localeFromUserForm== null ){
                logger.warn("getUserLocale: no hay Locale en el request, posiblemente el formulario no lo ha enviado");
                res= request.getLocale();
            }else{
                res= getLocaleFromString(localeFromUserForm);
            }
            logger.debug(res.toString());

            if (isLocale(res.toString())){
                return res;
            }else{

                return getDefaultLocale();
            }


        }catch(Exception e){
            logger.error("getUserLocale error inesperado utilizando el locale por defecto "+e.toString());
            return getDefaultLocale();
        }
    }

    /**
     * A null string leaves res null, so res.toString() throws; the catch then returns the default
     * locale.
     */
    public Locale getUserLocaleString(String localeString) {
        try{
            Locale res=null;

            if (localeString!= null ){
                res= getLocaleFromString(localeString);
            }
            logger.debug(res.toString());

            if (isLocale(res.toString())){
                return res;
            }else{

                return getDefaultLocale();
            }


        }catch(Exception e){
            logger.error("getUserLocale error inesperado utilizando el locale por defecto "+e.toString());
            return getDefaultLocale();
        }
	}   
    public Locale getDefaultLocale(){
		return DEF_LOCALE;
	}   
    
    
    public HashMap getAllLocales(){
		return locales;
	}   
    
    
    
    /**
     * Matching is by exact string. A Locale with a variant, whose toString adds a third part,
     * never matches a two-part key.
     */
    public boolean isLocale(String locale){
        return locales.containsKey(locale);
    }
    
    /**
     * Without pra.locale.LocaleManager.defaultLocale the default becomes es_ES. The list property
     * uses "|" between entries, so "es_ES|en_GB" registers two locales.
     */
    public void init(Properties prop) throws ConfigurationException{
		try{
	    logger= LogFactory.getCoreLog(LocaleManagerImpl.NAME);
            logger.debug("init: inicializandose");

            String aux= prop.getProperty("pra.locale.LocaleManager.defaultLocale");
            logger.info("aux"+aux);
            
            if (aux==null){
                logger.warn("pra.locale.LocaleManager.defaultLocale no definido en el fichero de configuración, cargarndo [es_ES]");
                DEF_LOCALE=new Locale("es","ES");

			}else{
                DEF_LOCALE= getLocaleFromString(aux);
			}
			
			logger.debug("init: DEF_LOCALE="+DEF_LOCALE.toString());
			
            locales=new HashMap(5);
			
            aux= prop.getProperty("pra.locale.LocaleManager.locales");
			logger.debug("init: DEF_LOCALE="+aux);
			if (aux!=null){
				String[] dataLocales= valuesToStringArray(aux);
				for (int i=0;i<dataLocales.length;i++){
					locales.put(dataLocales[i], getLocaleFromString(dataLocales[i]));
					logger.debug("Init: locales "+dataLocales[i]+"="+locales.get(dataLocales[i]));
				}
				
			}
		}catch (Exception e){
			throw new ConfigurationException("init: configuracion de locales no valida "+e.toString());
		}


    }
    
    /**
     * StringTokenizer skips empty tokens, so "es_ES||en_GB" still gives two entries, and an empty
     * string gives an empty array.
     */
    private String[] valuesToStringArray (String values){

        StringTokenizer sToken=new StringTokenizer(values,valueDelim);
		int numData = sToken.countTokens();
		String  [] data=new String[numData];
		for(int i=0;i<= (numData-1);i++){
			data[i]= sToken.nextToken();
		}
		return data;
	}   

    // Convierte una cadena "idioma_PAIS" en un Locale
    private static Locale getLocaleFromString(String locale) throws Exception {
        StringTokenizer sToken=new StringTokenizer(locale,"_");
        String lang= sToken.nextToken();
        String country= sToken.nextToken();
        return new Locale(lang,country);
    }

}
