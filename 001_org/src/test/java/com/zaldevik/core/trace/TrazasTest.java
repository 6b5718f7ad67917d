/*
 * Checks that the shared settings choose logback and that LogFactory returns one TraceBack per
 * name. It then redirects System.out to a buffer while Trace, TraceBack and UtilTrazas write,
 * restores it, and searches the captured text for each expected line.
 */
package com.zaldevik.core.trace;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaldevik.core.settings.Configuration;
import com.zaldevik.core.settings.SettingsSingleton;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

/** The settings are read; Trace (log4j) and TraceBack (logback) write a line; UtilTrazas logs an exception. */
class TrazasTest {

    @Test
    void settingsYTrazas() throws Exception {
        Configuration config = SettingsSingleton.getInstance().getConfiguration();
        assertEquals("logback", config.getProperty(LogFactory.TIPO));
        assertTrue(LogFactory.getCoreLog("prueba.factoria") instanceof TraceBack);
        // Two calls with the same name return the same instance, so loggers are cached by name.
        assertSame(LogFactory.getCoreLog("prueba.factoria"), LogFactory.getCoreLog("prueba.factoria"));

        PrintStream antes = System.out;
        ByteArrayOutputStream salida = new ByteArrayOutputStream();
        // Autoflush is on, so each printed line reaches the buffer as soon as it is written.
        System.setOut(new PrintStream(salida, true));
        try {
            new Trace("prueba.log4j", config).info("linea de log4j");
            ILog back = new TraceBack("prueba.logback", config);
            back.info("linea de logback");
            UtilTrazas.errorStackTrace(back, new IllegalStateException("fallo de prueba"));
        } finally {
            // System.out is put back even if logging throws, so later tests print normally.
            System.setOut(antes);
        }
        String texto = salida.toString();
        assertTrue(texto.contains("INFO  prueba.log4j - linea de log4j"), texto);
        assertTrue(texto.contains("INFO  prueba.logback - linea de logback"), texto);
        assertTrue(texto.contains("ERROR prueba.logback - fallo de prueba"), texto);
        // The stack dump must follow a banner line ended by "\n" and must start with this test
        // method's frame.
        assertTrue(texto.contains("stack trace error ***************\ncom.zaldevik.core.trace.TrazasTest.settingsYTrazas("), texto);
    }
}
