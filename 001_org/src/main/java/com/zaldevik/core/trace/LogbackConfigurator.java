/*
 * Sets up the logback context behind SLF4J from a Configuration. doConfigure first calls
 * getLoggerContext, which resets the context and copies every property into it, and then passes
 * the XML template from SettingsSingleton to Joran. Properties are loaded before the template is
 * parsed, so the template can use them as variables.
 */
package com.zaldevik.core.trace;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;
import ch.qos.logback.core.LogbackException;

import com.zaldevik.core.settings.Configuration;
import com.zaldevik.core.settings.SettingsSingleton;

import java.io.ByteArrayInputStream;
import java.util.Enumeration;

import org.slf4j.ILoggerFactory;
import org.slf4j.LoggerFactory;

/**
 * Configura logback a partir de las propiedades y de la plantilla XML de la configuracion.
 */
public class LogbackConfigurator {

	public static void doConfigure (Configuration props) throws Exception
    {
		
		JoranConfigurator configurator = new JoranConfigurator();
        configurator.setContext(getLoggerContext(props));
        
        String plantilla = SettingsSingleton.getInstance().getPlantillaXML();
        // With a null or empty template, the context stays reset and holds only the properties.
        if (plantilla!=null && !plantilla.equals("")){
        	configurator.doConfigure(new ByteArrayInputStream(plantilla.getBytes()));
        }
    }
	
	public static LoggerContext getLoggerContext(Configuration props)
	{
		ILoggerFactory lcObject = LoggerFactory.getILoggerFactory();
		// The cast below and the Joran setup both need logback, so any other SLF4J backend stops
		// here.
		if (!(lcObject instanceof LoggerContext)) {
            throw new LogbackException(
            		"Expected LOGBACK binding with SLF4J, but another log system has taken " +
            		"the place: " + lcObject.getClass().getSimpleName());
        }
		LoggerContext lc = (LoggerContext) lcObject;
        
        // Resetting clears earlier loggers and appenders, so configuring again does not stack
        // them.
        lc.reset();
        
        // Las propiedades quedan disponibles como variables en la plantilla
        Enumeration en = props.propertyNames();
        while(en.hasMoreElements()){
        	String key = (String)en.nextElement();
        	lc.putProperty(key, props.getProperty(key));
        }
        
        return lc;
	}
	
	public void shutdown(){
		LoggerContext lc = (LoggerContext)LoggerFactory.getILoggerFactory();
        lc.stop();
	}
	
}
