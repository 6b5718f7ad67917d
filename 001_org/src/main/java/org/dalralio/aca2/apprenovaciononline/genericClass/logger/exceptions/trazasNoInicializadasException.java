package org.dalralio.aca2.apprenovaciononline.genericClass.logger.exceptions;

/**
 * Excepción en el caso de que las trazas no estén correctamente inicializadas.
 */

public class trazasNoInicializadasException extends Exception {
}
