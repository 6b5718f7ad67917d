/*
 * Checked exception carrying no message or cause; callers tell it apart by type alone.
 */
package org.dalralio.aca2.apprenovaciononline.genericClass.exceptions;

public class CertificadoNotFoundException extends Exception {
    public CertificadoNotFoundException() {
        super();
    }


    public static void main(String[] args) {
    }
}
