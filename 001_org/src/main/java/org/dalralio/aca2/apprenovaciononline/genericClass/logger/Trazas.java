/*
 * Writes trace lines through a java.util.logging Logger backed by a FileHandler under
 * dirbase/directorioApp/logs, creating those two directories when they are missing. Any failure
 * during setup leaves logger null, and then trazaError and trazaInfo print to standard output
 * instead; every instance built with the no-argument constructor behaves the same way. finalizar
 * detaches and closes the file handler and belongs at the end of an instance's use.
 */
package org.dalralio.aca2.apprenovaciononline.genericClass.logger;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * Implementa la funcionalidad necesaria para realizar las trazas.
 */

public class Trazas {

    public static final String directorioLog = "logs";
    private static final String SEPARATOR = "---->>>>>>";
    private static final String LOG_EXTENSION = ".log";
    private String pathFile = "";
    /**
     * Null means console fallback; it is non-null only when the file handler was also created,
     * because a FileHandler failure after getLogger lands in a catch that nulls it again, and
     * finalizar relies on this.
     */
    Logger logger = null;
    FileHandler fh;

    public Trazas() {

    }

    public Trazas(String dirbase, String directorioApp, String fileName, int limit, int numLogFiles) {
        String nombrefichero;
        try {

            // Without a fileName the name is a timestamp in FormatoFecha's default pattern; this
            // name also names the Logger before the extension is added.
            if (fileName != null) {
                nombrefichero = fileName;
            } else {
                Date fecha = new Date();
                nombrefichero = FormatoFecha.darFormato(fecha.getTime());
            }
            String loggername = nombrefichero;
            // For several files the pattern gets FileHandler's %g generation token: fileName
            // "traza" with numLogFiles 3 gives traza_%g.log, written as traza_0.log to
            // traza_2.log.
            if (numLogFiles > 1) {
                nombrefichero = nombrefichero + "_%g" + LOG_EXTENSION;
            } else {
                nombrefichero = nombrefichero + LOG_EXTENSION;
            }
            String fileSeparator = System.getProperty("file.separator");

            this.pathFile = dirbase + fileSeparator + directorioApp + fileSeparator + directorioLog + fileSeparator
                    + nombrefichero;

            System.out.println("PATHFILE: =" + pathFile);

            // ahora creamos los directorios:
            File dir = new File(dirbase + fileSeparator + directorioApp);
            // File.mkdir creates one level only, so dirbase must already exist; a failed mkdir
            // throws into the generic catch below, which leaves logger null.
            if (!dir.exists()) {
                boolean success = dir.mkdir();
                if (!success) {
                    System.out.println("Directory creation failed");
                    this.logger = null;
                    throw new Exception();
                } else {
                    System.out.println("Directorio creado: " + dirbase + fileSeparator + directorioApp);
                }
            }

            dir = new File(dirbase + fileSeparator + directorioApp + fileSeparator + directorioLog);
            if (!dir.exists()) {
                boolean success = dir.mkdir();
                if (!success) {
                    System.out.println("Directory creation failed");
                    this.logger = null;
                    throw new Exception();
                } else {
                    System.out.println("Directorio creado: " + dirbase + fileSeparator + directorioApp + fileSeparator
                            + directorioLog);
                }
            }

            // Logger.getLogger returns the shared logger for this name, so another Trazas with the
            // same name adds a second handler to it.
            this.logger = Logger.getLogger(loggername);

            // limit is in megabytes per file, so limit 2 gives 2097152 bytes; without rotation the
            // handler appends to the existing file, and if numLogFiles exceeds 1 but limit is 0
            // the %g in the path becomes 0.
            if (numLogFiles > 1 && limit > 0) {
                fh = new FileHandler(this.pathFile, limit * 1024 * 1024, numLogFiles);
            } else {
                fh = new FileHandler(this.pathFile,true);
            }
            logger.addHandler(fh);
            logger.setLevel(Level.ALL);
            SimpleFormatter formatter = new SimpleFormatter();
            // Replaces FileHandler's default XML output with plain text lines.
            fh.setFormatter(formatter);


            System.out.println(SEPARATOR + "logger inicializado");
            logger.log(Level.INFO, SEPARATOR + "logger inicializado");

        } catch (SecurityException e) {
            e.printStackTrace();
            this.logger = null;
        } catch (IOException e) {
            e.printStackTrace();
            this.logger = null;
        } catch (Exception e) {
            e.printStackTrace();
            this.logger = null;
        }

    }

    public void trazaError(String clase, String texto) {

        if (this.logger != null) {
            logger.log(Level.SEVERE, clase + SEPARATOR + texto);

        } else {
            System.out.println("TRAZA ERROR: " + clase + SEPARATOR + texto);
        }
    }

    public void trazaInfo(String clase, String texto) {
        if (this.logger != null) {
            logger.log(Level.INFO, clase + SEPARATOR + texto);
        } else {
            System.out.println("TRAZA INFO: " + clase + SEPARATOR + texto);
        }
    }


    public void finalizar() {
        if (logger != null) {
            logger.removeHandler(fh);
            fh.close();
        }
    }

}
