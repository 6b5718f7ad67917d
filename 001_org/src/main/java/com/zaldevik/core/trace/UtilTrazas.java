package com.zaldevik.core.trace;

public class UtilTrazas {

//	**********************************************************************************
	/**
	 * Mashe estatico de error con stack de una exception
	 * @param logger ILog
	 * @param e Exception
	 */
	public static void errorStackTrace(ILog logger, Exception e) {
		StackTraceElement[] ste = e.getStackTrace();
		StringBuffer stackTrazaBfr= new StringBuffer("*************** stack trace error ***************");		
		for (int i = 0; i < ste.length; i++){
			stackTrazaBfr.append("\n");
			stackTrazaBfr.append(ste[i].toString());
		}
		logger.error(e.getMessage());
		logger.error(stackTrazaBfr);
	}
	
	/**
	 * Mashe estatico de error con stack de una exception
	 * @param logger ILog
	 * @param e Throwable
	 */
	public static void errorStackTrace(ILog logger, Throwable e) {
		StackTraceElement[] ste = e.getStackTrace();
		StringBuffer stackTrazaBfr= new StringBuffer("*************** stack trace error ***************");		
		for (int i = 0; i < ste.length; i++){
			stackTrazaBfr.append("\n");
			stackTrazaBfr.append(ste[i].toString());
		}
		logger.error(e.getMessage());
		logger.error(stackTrazaBfr);
	}
//	**********************************************************************************
	/**
	 * Mashe estatico de error con stack de una exception
	 * @param logger ILog
	 * @param e Exception
	 * @return String
	 */	
	public static String errorStackTraceString(ILog logger,Exception e) {
		StackTraceElement[] ste = e.getStackTrace();
		StringBuffer stackTrazaBfr= new StringBuffer("*************** stack trace error ***************");		
		for (int i = 0; i < ste.length; i++){
			stackTrazaBfr.append("\n");
			stackTrazaBfr.append(ste[i].toString());
		}
		logger.error(e.getMessage());
		logger.error(stackTrazaBfr);
		return stackTrazaBfr.toString();
	}
//	**********************************************************************************	
	/**
	 * Mashe estatico de fatal con stack de una exception
	 * @param logger ILog
	 * @param e Exception
	 */
	public static void fatalStackTrace(ILog logger, Exception e) {
		StackTraceElement[] ste = e.getStackTrace();
		StringBuffer stackTrazaBfr= new StringBuffer("*************** stack trace error ***************");
		for (int i = 0; i < ste.length; i++){
			stackTrazaBfr.append("\n");
			stackTrazaBfr.append(ste[i].toString());
		}
		logger.fatal(e.getMessage());
		logger.fatal(stackTrazaBfr);
	}
	
	//	**********************************************************************************
	/**
	 * Mashe estatico de warn con stack de una exception
	 * @param logger ILog
	 * @param e Exception
	 */
	public static void warnStackTrace(ILog logger, Exception e) {
		StackTraceElement[] ste = e.getStackTrace();
		StringBuffer stackTrazaBfr= new StringBuffer("*************** stack trace error ***************");
		for (int i = 0; i < ste.length; i++){
			stackTrazaBfr.append("\n");
			stackTrazaBfr.append(ste[i].toString());
		}
		logger.warn(e.getMessage());
		logger.warn(stackTrazaBfr);
	}
	
	//	**********************************************************************************
	/**
	 * Mashe estatico de info con stack de una exception
	 * @param logger ILog
	 * @param e Exception
	 */
	public static void infoStackTrace(ILog logger, Exception e) {
		StackTraceElement[] ste = e.getStackTrace();
		StringBuffer stackTrazaBfr= new StringBuffer("*************** stack trace error ***************");
		for (int i = 0; i < ste.length; i++){
			stackTrazaBfr.append("\n");
			stackTrazaBfr.append(ste[i].toString());
		}
		logger.info(e.getMessage());
		logger.info(stackTrazaBfr);
	}

//	**********************************************************************************
	/**
	 * Mashe estatico de error con stack de una exception
	 * @param logger ILog
	 * @param e Throwable
	 * @return String
	 */	
	public static String errorStackTraceString(ILog logger,Throwable e) {
		StackTraceElement[] ste = e.getStackTrace();
		StringBuffer stackTrazaBfr= new StringBuffer("*************** stack trace error ***************");
		for (int i = 0; i < ste.length; i++){
			stackTrazaBfr.append("\n");
			stackTrazaBfr.append(ste[i].toString());
		}
		logger.error(e.getMessage());
		logger.error(stackTrazaBfr);
		return e.toString() + stackTrazaBfr.toString();
	}
	
}
