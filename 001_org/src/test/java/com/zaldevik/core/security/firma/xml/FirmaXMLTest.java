package com.zaldevik.core.security.firma.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaldevik.core.settings.Configuration;
import com.zaldevik.core.settings.SettingsSingleton;

import java.io.File;
import java.nio.file.Path;

import org.jdom.Element;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Z15: a bean signed as XML with the PKCS#12 key the settings name; validarXML checks it. */
class FirmaXMLTest {

    public static class Datos {
        private String id = "datos1";
        private String nombre = "Ana";

        public String getId() { return id; }
        public String getNombre() { return nombre; }
        public void setNombre(String nombre) { this.nombre = nombre; }
    }

    public static class Solicitud {
        private Datos datos = new Datos();
        private Element firma;

        public Datos getDatos() { return datos; }
        public Element getFirma() { return firma; }
        public void setFirma(Element firma) { this.firma = firma; }
    }

    @Test
    void firmaYValida(@TempDir Path dir) throws Exception {
        File p12 = dir.resolve("firma.p12").toFile();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "firma", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=Firma XML, O=Prueba",
                "-validity", "30", "-storetype", "PKCS12", "-keystore", p12.getPath(), "-storepass", "clave123",
                "-keypass", "clave123").inheritIO().start();
        assertEquals(0, keytool.waitFor());
        Configuration config = SettingsSingleton.getInstance().getConfiguration();
        config.setProperty("xml.firma.almacenCertificadoFirma.ruta", p12.getPath());
        config.setProperty("xml.firma.almacenCertificadoFirma.pwd", "clave123");

        Solicitud solicitud = new Solicitud();
        FirmaXML firmaXML = new FirmaXML();
        solicitud.setFirma(firmaXML.obtenerElementXMLSignature(solicitud, "datos1", "firma"));
        assertTrue(firmaXML.validarXML(solicitud));

        solicitud.getDatos().setNombre("Eva");
        assertFalse(firmaXML.validarXML(solicitud));
    }
}
