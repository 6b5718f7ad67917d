package org.dalralio.aca2.apprenovaciononline.genericClass.exceptions;

/**
 * Cuando al intentar importar un certificado en tarjeta no hay memoria disponible en la tarjeta
 */
public class TarjetaSinMemoriaException extends Exception {

    public TarjetaSinMemoriaException() {
        super();
    }

}
