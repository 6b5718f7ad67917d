package org.dalralio.aca2.apprenovaciononline.genericClass.exceptions;

/**
 * Cuando se quieren obtener los certificados pero no hay en el almacén
 */
public class NoHayCertificadosException extends Exception {
    public NoHayCertificadosException() {
        super();
    }


    public static void main(String[] args) {
    }
}
