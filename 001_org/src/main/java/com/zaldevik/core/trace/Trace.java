package com.zaldevik.core.trace;

import com.zaldevik.core.settings.Configuration;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * Implementacion de las trazas sobre log4j.
 */
public class Trace implements ILog {
	
	
	public static final int INFORMATION = 1;
	public static final int WARNING = 2;
	public static final int ERROR = 3;
	public static final int FATAL = 4;
	public static final int DEBUG = 0;

	/**
	 * log de la clase
	 */
	private Logger log = null;
	
	/**
	 * constructor
	 * La configuracion de log4j se toma de las propiedades recibidas.
	 * @param className nombre de la clase
	 * @param config propiedades de configuracion del log
	 * @throws IllegalArgumentException si el argumento es nulo o vacio.
	 * @throws IllegalStateException si ha habido problemas con la configuracion de log.
	 */
	public Trace(String className, Configuration config) {
		if (className == null || className.compareToIgnoreCase("")==0){
			throw new IllegalArgumentException("The className must be NOT NULL nor empty");
		}
		
		log = Logger.getLogger(className);
		
		try{
			PropertyConfigurator.configure(config);
		} catch (Exception e) {
			throw new IllegalStateException("Error de configuración del log");
		}
		
	}
	
	
	
	/** 
	 * Muestra una traza si asi se ha configurado en el log4j.properties 
	 * @param message mensage a mostrar en la traza
	 */
	public void debug(Object message){
        log.debug(message);
    }

	/** 
	 * Muestra una traza si asi se ha configurado en el log4j.properties 
	 * @param message mensage a mostrar en la traza
	 */
    public void error(Object message){
        log.error(message);
    }

    /** 
	 * Indica si el nivel de debug esta activo
	 * @return true si el debug esta activo
	 */
   
    public boolean isDebugEnabled(){
        return log.isDebugEnabled();
    }
    
    /** 
	 * Muestra una traza si asi se ha configurado en el log4j.properties 
	 * @param message mensage a mostrar en la traza
	 */
    
    public void fatal(Object message){
        log.fatal(message);
    }
	
    /** 
	 * Muestra una traza si asi se ha configurado en el log4j.properties 
	 * @param message mensage a mostrar en la traza
	 */
    
    public void info(Object message){
       
        log.info(message);
    }
	
    /** 
	 * Muestra una traza si asi se ha configurado en el log4j.properties 
	 * @param message mensage a mostrar en la traza
	 */
    
    public void warn(Object message){
        log.warn(message);
    }    

}
