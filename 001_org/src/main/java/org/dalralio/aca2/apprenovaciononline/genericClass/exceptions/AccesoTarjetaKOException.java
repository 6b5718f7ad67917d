/*
 * Checked exception with no message or cause; only its type signals the failure.
 */
package org.dalralio.aca2.apprenovaciononline.genericClass.exceptions;

public class AccesoTarjetaKOException extends Exception {
    public AccesoTarjetaKOException() {
        super();
    }

}
