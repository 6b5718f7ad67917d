/*
 * Checked exception raised with no message or cause; the type is the information.
 */
package org.dalralio.aca2.apprenovaciononline.genericClass.exceptions;

public class NoHayCertficadoAImportar extends Exception {
    public NoHayCertficadoAImportar() {
        super();
    }


}
