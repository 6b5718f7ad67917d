/*
 * Keeps one shared Trazas in a static field and runs its trace calls inside
 * AccessController.doPrivileged, so file writes are checked against this code's own permissions
 * rather than those of the calling code. The argument-taking getInstance builds a new file-backed
 * instance on every call and replaces the stored one, while the no-argument getInstance creates a
 * console-only one only when none is stored yet. The configured call must therefore come first for
 * later callers to reach the log file.
 */
package org.dalralio.aca2.apprenovaciononline.genericClass.logger;

import java.security.AccessController;
import java.security.PrivilegedAction;

import netscape.javascript.JSException;

/**
 * Implementación en clase patrón Singleton para las trazas.
 */

public class TrazasSingleton {

    private static TrazasSingleton instancia_TrazasSingleton = null;

    Trazas trazas = null;

    private TrazasSingleton(final String dirBase, final String appName, final String fileName, final int limit, final int numFicheros) {
        AccessController.doPrivileged(new PrivilegedAction() {
            public Object run() throws JSException {
                System.out.println(" Creamos un objeto trazas");
                trazas = new Trazas(dirBase, appName, fileName, limit, numFicheros);
                return null;
            }
        });

    }

    private TrazasSingleton() {
        AccessController.doPrivileged(new PrivilegedAction() {
            public Object run() throws JSException {
                trazas = new Trazas();
                return null;
            }
        });

    }

    public static TrazasSingleton getInstance(String dirBase, String appName, String fileName, int limit,
            int numFicheros) {
        try {
            instancia_TrazasSingleton = new TrazasSingleton(dirBase, appName, fileName, limit, numFicheros);
        } catch (Exception e) {
            // On failure the field keeps its previous value, possibly null, and that value is
            // returned.
            System.out.println("Error cuando obtengo el TrazasSingleton" + e);
        }
        return instancia_TrazasSingleton;
    }

    public static TrazasSingleton getInstance() {
        if (instancia_TrazasSingleton == null) {
            instancia_TrazasSingleton = new TrazasSingleton();
        }
        return (instancia_TrazasSingleton);
    }

    public void trazaError(final String clase, final String texto) {
        AccessController.doPrivileged(new PrivilegedAction() {
            public Object run() throws JSException {

                trazas.trazaError(clase, texto);

                return null;
            }
        });

    }

    public void trazaInfo(final String clase, final String texto) {
        AccessController.doPrivileged(new PrivilegedAction() {
            public Object run() throws JSException {

                trazas.trazaInfo(clase, texto);

                return null;
            }
        });

    }

    /**
     * Closes the current Trazas' file handler outside a privileged block; the stored instance is
     * not cleared.
     */
    public void finalizar() {
        trazas.finalizar();
    }

}
