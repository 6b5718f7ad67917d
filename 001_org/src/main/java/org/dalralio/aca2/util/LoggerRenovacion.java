/*
 * Returns the log4j logger for a given name and, on Windows, points the first appender of that
 * logger and of the root logger at <name>.log and acaRenovacion_ALL.log. Those files go inside
 * AppData\Local\ACA\AcaRenovacion\Logs under the user's home, and the folders are created one
 * level at a time. On other systems the logger keeps the files it was configured with. Each call
 * works on the logger it asks for; the constructor sets the static logger field.
 */
package org.dalralio.aca2.util;

import java.io.File;
import java.util.Enumeration;

import org.dalralio.aca2.apprenovaciononline.genericClass.logger.TrazasSingleton;
import org.apache.log4j.Logger;
import org.apache.log4j.RollingFileAppender;

/**
 * <p>
 * Title: LoggerRenovacion.java
 * <p>
 * <p>
 * Description: Clase que realiza la llamada al paquete log4j
 * <p>
 */

public class LoggerRenovacion extends Logger {

	/**
	 * Instancia de la clase Logger para loguear.
	 */
	private static Logger logger = null;

	/**
	 * Created once when the class is initialised and shared by all calls; every step of
	 * getLoggerRenovacion is traced through its trazaError method.
	 */
	private static TrazasSingleton trazas =  TrazasSingleton.getInstance(System.getProperty("java.home"),"ACA2RENOVACIONONLINE",null,0,1);

	/**
	 * @param name
	 *            defecto.
	 */
	protected LoggerRenovacion(String name) {
		super(name);
		logger = Logger.getLogger(name);
	}

	/**
	 * Nos devuelve una instancia de Logger ya creada previamente.
	 *
	 * @param nombreClase nombre de la clase
	 * @return Logger
	 */
	public static Logger getLoggerRenovacion(String nombreClase) {
		Logger logger = Logger.getLogger(nombreClase);
		trazas.trazaError(LoggerRenovacion.class.getName(),"***********Entra en loggerRenovacion");
		String sistemaOperativo = System.getProperty("os.name").toUpperCase();
		trazas.trazaError(LoggerRenovacion.class.getName(),"***********SO: "+sistemaOperativo);
		if (sistemaOperativo.contains("WIN")) {
			try{
				String carpetaUsuario = System.getProperty("user.home");
				carpetaUsuario = carpetaUsuario + File.separator +"AppData" + File.separator + "Local";
				carpetaUsuario = carpetaUsuario + File.separator + "ACA";
				trazas.trazaError(LoggerRenovacion.class.getName(),"***********Carpeta Usuario: "+carpetaUsuario);
				// mkdir makes one level only, so each folder is created after its parent; if a
				// level fails the deeper ones are skipped and the files go into the deepest folder
				// reached, e.g. ...\ACA when AcaRenovacion cannot be made.
				if (creaDirectorio(carpetaUsuario)) {
					carpetaUsuario = carpetaUsuario+ File.separator + "AcaRenovacion";
					trazas.trazaError(LoggerRenovacion.class.getName(),"***********Carpeta Usuario: "+carpetaUsuario);
					//Creando subdirectorio logs
					if (creaDirectorio(carpetaUsuario)) {
						//La carpeta de logs es carpetaUsuario+File.separator+"Logs"
						carpetaUsuario = carpetaUsuario + File.separator + "Logs";
						creaDirectorio(carpetaUsuario);
					}
				}
				Enumeration enumeration = logger.getAllAppenders();
				// Expects the first appender to be a RollingFileAppender; with no appender or
				// another type, nextElement or the cast throws and the catch returns the logger as
				// it is.
				RollingFileAppender rfa = (RollingFileAppender) enumeration.nextElement();
				trazas.trazaError(LoggerRenovacion.class.getName(),"***********File: "+carpetaUsuario+File.separator + nombreClase+ ".log");
				// activateOptions reopens the file, so it runs only when the path actually
				// changes.
				if (!rfa.getFile().equals(carpetaUsuario+File.separator + nombreClase+ ".log")) {
					rfa.setFile(carpetaUsuario+File.separator + nombreClase+ ".log");
					rfa.activateOptions();
				}
				enumeration = logger.getRootLogger().getAllAppenders();
				rfa = (RollingFileAppender) enumeration.nextElement();
				trazas.trazaError(LoggerRenovacion.class.getName(),"***********File: "+carpetaUsuario+File.separator + "acaRenovacion_ALL.log");
				if (!rfa.getFile().equals(carpetaUsuario+File.separator + "acaRenovacion_ALL.log")) {
					rfa.setFile(carpetaUsuario+File.separator + "acaRenovacion_ALL.log");
					rfa.activateOptions();
				}
			} catch (Exception e) {
				e.printStackTrace();
				return logger;
			}

		}

		trazas.trazaError(LoggerRenovacion.class.getName(),"***********Fin loggerRenovacion");
		return logger;
	}

	private static boolean creaDirectorio(String carpetaUsuario) {
		File dir = new File(carpetaUsuario);
		
		if(!dir.exists()) {
			boolean success = dir.mkdir();
			if (!success) {
				// handle directory creation error
				return false;
        	} 
		}
		return true;
    }
}
