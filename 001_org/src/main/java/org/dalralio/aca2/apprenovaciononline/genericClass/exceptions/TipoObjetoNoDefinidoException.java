package org.dalralio.aca2.apprenovaciononline.genericClass.exceptions;

/**
 * Tipo Objeto no definido en el certificado: detecta que el tipo de objeto guardado en el
 * certificado no es ni contenido:texto o contenido binario
 */

public class TipoObjetoNoDefinidoException extends Exception {

    public TipoObjetoNoDefinidoException() {
        super();
    }


    public static void main(String[] args) {
    }
}
