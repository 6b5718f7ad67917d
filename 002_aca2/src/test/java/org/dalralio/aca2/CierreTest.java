package org.dalralio.aca2;

import static org.dalralio.aca2.Pantalla.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The program's ways out (D9, and D2's new-version dialog), each run from Main in a JVM of its own. */
class CierreTest {

	@BeforeEach
	void antes() throws Exception {
		tarjeta();
	}

	@AfterEach
	void despues() {
		pararServicio();
	}

	/** Output of ProgramaGuiado run with the case; asserts that the program ended with status 0. */
	private static String ejecutar(String caso) throws Exception {
		Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"--add-exports=jdk.crypto.cryptoki/sun.security.pkcs11.wrapper=ALL-UNNAMED", "-Duser.language=es",
				"-Duser.country=ES", "-cp", System.getProperty("java.class.path"), ProgramaGuiado.class.getName(), caso)
				.redirectErrorStream(true).start();
		ByteArrayOutputStream salida = new ByteArrayOutputStream();
		try (InputStream in = p.getInputStream()) {
			byte[] b = new byte[8192];
			for (int n; (n = in.read(b)) > 0;) {
				salida.write(b, 0, n);
			}
		}
		assertTrue(p.waitFor(90, TimeUnit.SECONDS));
		String texto = salida.toString("UTF-8");
		assertEquals(0, p.exitValue(), texto);
		return texto;
	}

	@Test
	void d9_cancelarCerrarYCerrarLaVentanaTerminanElPrograma() throws Exception {
		configuracion();
		arrancarServicio();
		ejecutar("cancelar");
		assertTrue(ejecutar("cerrar").contains("modulo finalizado: true"));
		assertTrue(ejecutar("ventana").contains("modulo finalizado: true"));
	}

	@Test
	void d2_versionNuevaObligatoria_avisaYTermina() throws Exception {
		configuracion("<versionApp>1.8</versionApp>", "<versionApp>1.9</versionApp>",
				"<versionComApp>1.8</versionComApp>", "<versionComApp>1.9</versionComApp>");
		arrancarServicio();
		assertTrue(ejecutar("version").contains("dialogo: Hay una nueva versión del programa."));
	}
}
