/*
 * Creates PKCS#12 stores with the JDK keytool, points the shared settings at one of them, and
 * signs a bean with FirmaXML. obtenerElementXMLSignature returns a signature element that the bean
 * then carries, and validarXML checks the bean against the settings' store. Editing a signed
 * field, or signing with a different key, must make the check fail. The second test calls
 * obtenerDocumentXMLSignature with a missing store, a wrong password, an unknown id, an unknown
 * element name and a null document, and expects each error to reach the caller.
 */
package com.zaldevik.core.security.firma.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaldevik.core.settings.Configuration;
import com.zaldevik.core.settings.SettingsSingleton;
import com.zaldevik.core.xml.XMLBeanWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Path;

import iaik.pkcs.PKCSException;
import org.apache.xml.security.exceptions.XMLSecurityException;
import org.jdom.Document;
import org.jdom.Element;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.DOMException;

/** A bean signed as XML with the PKCS#12 key the settings name; validarXML checks it. */
class FirmaXMLTest {

    /**
     * Its id "datos1" is the reference id the tests pass when signing, and nombre is the field
     * changed after signing.
     */
    public static class Datos {
        private String id = "datos1";
        private String nombre = "Ana";

        public String getId() { return id; }
        public String getNombre() { return nombre; }
        public void setNombre(String nombre) { this.nombre = nombre; }
    }

    /**
     * getNombre always throws, so writing this bean as XML fails; signing is expected to report
     * "No se puede leer nombre".
     */
    public static class Ilegible extends Datos {
        public String getNombre() { throw new IllegalStateException("sin nombre"); }
    }

    /**
     * Root bean: datos is the signed content and firma holds the signature element after signing,
     * so validarXML receives signature and content in one object.
     */
    public static class Solicitud {
        private Datos datos = new Datos();
        private Element firma;

        public Datos getDatos() { return datos; }
        public Element getFirma() { return firma; }
        public void setFirma(Element firma) { this.firma = firma; }
    }

    /** A PKCS#12 store NAME.p12 in DIR, password clave123, with a self-signed certificate CN=NAME. */
    static File almacen(Path dir, String nombre) throws Exception {
        // The store goes in the per-test @TempDir, so each test gets a fresh file. The alias, the
        // password clave123 and the 30-day validity are fixed.
        File p12 = dir.resolve(nombre + ".p12").toFile();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "firma", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=" + nombre + ", O=Prueba",
                "-validity", "30", "-storetype", "PKCS12", "-keystore", p12.getPath(), "-storepass", "clave123",
                "-keypass", "clave123").inheritIO().start();
        // A non-zero keytool exit fails here, so later errors cannot come from a half-written
        // store.
        assertEquals(0, keytool.waitFor());
        return p12;
    }

    @Test
    void firmaYValida(@TempDir Path dir) throws Exception {
        File p12 = almacen(dir, "Firma XML");
        // The settings come from a singleton, so these two properties stay set for any other test
        // in the same JVM.
        Configuration config = SettingsSingleton.getInstance().getConfiguration();
        config.setProperty("xml.firma.almacenCertificadoFirma.ruta", p12.getPath());
        config.setProperty("xml.firma.almacenCertificadoFirma.pwd", "clave123");

        Solicitud solicitud = new Solicitud();
        FirmaXML firmaXML = new FirmaXML();
        solicitud.setFirma(firmaXML.obtenerElementXMLSignature(solicitud, "datos1", "firma"));
        assertTrue(firmaXML.validarXML(solicitud));

        // Changing nombre changes the signed content, so the digest stored in the signature no
        // longer matches.
        solicitud.getDatos().setNombre("Eva");
        assertFalse(firmaXML.validarXML(solicitud));

        // signed with another key, whose certificate goes in KeyInfo: not the certificate of the settings' store
        Document otra = firmaXML.obtenerDocumentXMLSignature(almacen(dir, "Otra").getPath(), "clave123",
                new XMLBeanWriter().writeXMLBean(new Solicitud(), false), "datos1", "firma");
        // The signature itself is valid, but comprobarXMLSignature must return false because the
        // certificate in KeyInfo is not the settings' one.
        assertFalse(firmaXML.comprobarXMLSignature(otra));
    }

    /** What cannot be read, found or signed reaches the caller as its error, not as null or an unsigned document. */
    @Test
    void erroresAlLlamador(@TempDir Path dir) throws Exception {
        String p12 = almacen(dir, "Firma XML").getPath();
        FirmaXML firmaXML = new FirmaXML();
        Document doc = new XMLBeanWriter().writeXMLBean(new Solicitud(), false);
        // Each call differs from a good call in one argument, so each expected exception type is
        // tied to one cause: store path, password, id, element name or document.
        assertThrows(FileNotFoundException.class,
                () -> firmaXML.obtenerDocumentXMLSignature(dir + "/no.p12", "clave123", doc, "datos1", "firma"));
        assertThrows(PKCSException.class, () -> firmaXML.obtenerDocumentXMLSignature(p12, "otra", doc, "datos1", "firma"));
        assertThrows(XMLSecurityException.class,
                () -> firmaXML.obtenerDocumentXMLSignature(p12, "clave123", doc, "otro", "firma"));
        assertThrows(RuntimeException.class,
                () -> firmaXML.obtenerDocumentXMLSignature(p12, "clave123", doc, "datos1", "otra"));
        assertThrows(DOMException.class, () -> firmaXML.obtenerDocumentXMLSignature(p12, "clave123", null, "datos1", "firma"));
        assertEquals("No se puede leer nombre", assertThrows(IOException.class,
                () -> firmaXML.obtenerElementXMLSignature(new Ilegible(), "datos1", "firma")).getMessage());
        // For the same unreadable bean, validarXML returns false instead of throwing.
        assertFalse(firmaXML.validarXML(new Ilegible()));
    }
}
