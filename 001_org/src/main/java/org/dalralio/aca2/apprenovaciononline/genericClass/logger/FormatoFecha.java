package org.dalralio.aca2.apprenovaciononline.genericClass.logger;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FormatoFecha {

    private static final String formatoPorDefecto = "yyyyMMdd_HHmmss";

    public static String darFormato(long fecha, String formato) {
        // Creamos el objeto que se encarga del formato de fecha.
        SimpleDateFormat df = new SimpleDateFormat(formato);
        // Formateamos la fecha con el formato especificado.
        return df.format(new Date(fecha));
    }

    public static String darFormato(long fecha) {
        // Creamos el objeto que se encarga del formato de fecha.
        SimpleDateFormat df = new SimpleDateFormat(formatoPorDefecto);
        // Formateamos la fecha con el formato especificado.
        return df.format(new Date(fecha));
    }

}
