package org.dalralio.aca2.apprenovaciononline.erroresws;

/**
 * El servicio web de renovacion no ha respondido a tiempo.
 */
public class TimeOutWsException extends ErroresWsException {

	public TimeOutWsException() {
		super("error.sin.respuesta");
	}
}
