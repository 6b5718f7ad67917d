/*
 * Checked exception with no message or cause; its class alone marks the condition.
 */
package org.dalralio.aca2.apprenovaciononline.genericClass.exceptions;

public class EsTarjetaAntigua extends Exception {
    public EsTarjetaAntigua() {
        super();
    }
}
