package org.dalralio.aca2.apprenovaciononline.genericClass.exceptions;

/**
 * Cuando no se consigue obtener la fecha de caducidad de un certificado
 */
public class FechaCaducidadException extends Exception {

    public FechaCaducidadException() {
        super();
    }

}
