package org.dalralio.aca2.util;

import java.io.File;
import java.util.Enumeration;

import org.dalralio.aca2.apprenovaciononline.genericClass.logger.TrazasSingleton;
import org.apache.log4j.Logger;
import org.apache.log4j.RollingFileAppender;

public class LoggerRenovacion extends Logger {

	private static Logger logger = null;

	private static TrazasSingleton trazas = TrazasSingleton.getInstance(System.getProperty("user.home") + "\\AppData\\Local",
			"ACA2RENOVACIONONLINE", null, 0, 1);

	protected LoggerRenovacion(String name) {
		super(name);
		logger = Logger.getLogger(name);
	}

	public static Logger getLoggerRenovacion(String nombreClase) {
		logger = Logger.getLogger(nombreClase);

		trazas.trazaError(LoggerRenovacion.class.getName(), "***********Entra en loggerRenovacion");
		String sistemaOperativo = System.getProperty("os.name").toUpperCase();
		trazas.trazaError(LoggerRenovacion.class.getName(), "***********SO: " + sistemaOperativo);

		if (sistemaOperativo.contains("WIN"))
		{
			try
			{
				String carpetaUsuario = System.getProperty("user.home");
				
				carpetaUsuario = carpetaUsuario + File.separator + "AppData" + File.separator + "Local" + File.separator + "ACA";
				trazas.trazaError(LoggerRenovacion.class.getName(), "***********Carpeta Usuario: " + carpetaUsuario);
				if (creaDirectorio(carpetaUsuario))
				{
					carpetaUsuario = carpetaUsuario + File.separator + "AcaRenovacion";
					trazas.trazaError(LoggerRenovacion.class.getName(), "***********Carpeta Usuario: " + carpetaUsuario);
					if (creaDirectorio(carpetaUsuario))
					{
						carpetaUsuario = carpetaUsuario + File.separator + "Logs";
						creaDirectorio(carpetaUsuario);
					}
				}

				Enumeration<?> enumeration = logger.getAllAppenders();
				RollingFileAppender rfa = (RollingFileAppender) enumeration.nextElement();

				trazas.trazaError(LoggerRenovacion.class.getName(), "***********File: " + carpetaUsuario + File.separator + nombreClase + ".log");

				if (!rfa.getFile().equals(carpetaUsuario + File.separator + nombreClase + ".log"))
				{
					rfa.setFile(carpetaUsuario + File.separator + nombreClase + ".log");
					rfa.activateOptions();
				}

				enumeration = Logger.getRootLogger().getAllAppenders();
				rfa = (RollingFileAppender) enumeration.nextElement();

				trazas.trazaError(LoggerRenovacion.class.getName(), "***********File: " + carpetaUsuario + File.separator + "acaRenovacion_ALL.log");

				if (!rfa.getFile().equals(carpetaUsuario + File.separator + "acaRenovacion_ALL.log"))
				{
					rfa.setFile(carpetaUsuario + File.separator + "acaRenovacion_ALL.log");
					rfa.activateOptions();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return logger;
			}
		}
		
		trazas.trazaError(LoggerRenovacion.class.getName(), "***********Fin loggerRenovacion");
		return logger;
	}

	private static boolean creaDirectorio(String carpetaUsuario)
	{
		File dir = new File(carpetaUsuario);
		if (!dir.exists())
		{
			boolean success = dir.mkdir();
			if (!success) {
				return false;
		    }
			return true;
		}
		else
		{
			return true;
		}
	}
}
