/*
 * Builds a JKS keystore holding two self-signed roots with openssl and keytool. It checks that
 * CertificadosRaiz loaded from it counts two certificates and returns the second root for its
 * subject key identifier. An identifier it does not hold must raise
 * CertificadoNoAutorizadoException.
 */
package org.dalralio.aca2.apprenovaciononline.sis.firma.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.security.cert.CertificateFactory;

import org.dalralio.aca2.apprenovaciononline.sis.firma.util.excepciones.CertificadoNoAutorizadoException;
import org.junit.jupiter.api.Test;

/** Trusted roots from a JKS made with keytool, looked up by their subject key identifier. */
class CertificadosRaizTest {

	/**
	 * Runs an external command with stderr merged into stdout, fails the test on a non-zero exit
	 * and returns the last output line, or null if there was none.
	 */
	static String ejecutar(String... orden) throws Exception {
		Process p = new ProcessBuilder(orden).redirectErrorStream(true).start();
		String linea, ultima = null;
		BufferedReader salida = new BufferedReader(new InputStreamReader(p.getInputStream()));
		while ((linea = salida.readLine()) != null) ultima = linea;
		// All output is read before waitFor, so the child cannot stall on a full pipe; the failure
		// message names the whole command.
		assertEquals(0, p.waitFor(), String.join(" ", orden));
		return ultima;
	}

	@Test
	void cuentaLasRaicesYDaCadaUnaPorSuIdentificadorDeClave() throws Exception {
		File dir = Files.createTempDirectory("raices").toFile();
		String jks = new File(dir, "raices.jks").getPath();
		for (String raiz : new String[] { "raiz1", "raiz2" }) {
			// The subjectKeyIdentifier=hash extension gives each root the identifier that
			// CertificadosRaiz is searched by.
			ejecutar("openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-keyout", dir + "/" + raiz + ".key",
					"-out", dir + "/" + raiz + ".pem", "-days", "30", "-subj", "/C=ES/O=ACA PRUEBAS/CN=" + raiz,
					"-addext", "subjectKeyIdentifier=hash");
			ejecutar(System.getProperty("java.home") + "/bin/keytool", "-importcert", "-noprompt", "-alias", raiz,
					"-file", dir + "/" + raiz + ".pem", "-keystore", jks, "-storetype", "JKS", "-storepass", "changeit");
		}
		// openssl prints a header first and the identifier on the last line as colon-separated hex
		// pairs. Trimming it, dropping the colons and lowercasing gives the plain hex form passed
		// to obtenerCertificado.
		String ski = ejecutar("openssl", "x509", "-in", dir + "/raiz2.pem", "-noout", "-ext", "subjectKeyIdentifier")
				.trim().replace(":", "").toLowerCase();

		CertificadosRaiz raices = CertificadosRaiz.getInstance(jks);
		assertEquals(2, raices.obtenerNumeroCertificados());
		// Certificate equality compares the encoded forms, so the returned root must be the very
		// certificate imported from raiz2.pem.
		assertEquals(CertificateFactory.getInstance("X.509").generateCertificate(new FileInputStream(dir + "/raiz2.pem")),
				raices.obtenerCertificado(ski));
		// "00" matches neither root's identifier.
		assertThrows(CertificadoNoAutorizadoException.class, () -> raices.obtenerCertificado("00"));
	}
}
