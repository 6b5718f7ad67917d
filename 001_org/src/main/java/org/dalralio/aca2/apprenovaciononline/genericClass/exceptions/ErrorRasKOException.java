/*
 * Checked exception without message or cause, identified only by its type.
 */
package org.dalralio.aca2.apprenovaciononline.genericClass.exceptions;

public class ErrorRasKOException extends Exception {
    public ErrorRasKOException() {
        super();
    }
}
