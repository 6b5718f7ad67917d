package org.dalralio.aca2;

import static org.dalralio.aca2.Pantalla.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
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
		Path salida = TARJETA.resolve(caso + ".log");
		Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"--add-exports=jdk.crypto.cryptoki/sun.security.pkcs11.wrapper=ALL-UNNAMED", "-Duser.language=es",
				"-Duser.country=ES", "-Dtarjeta.dir=" + TARJETA, "-cp", System.getProperty("java.class.path"), ProgramaGuiado.class.getName(), caso)
				.redirectErrorStream(true).redirectOutput(salida.toFile()).start();
		boolean terminado = p.waitFor(90, TimeUnit.SECONDS);
		p.destroyForcibly();
		String texto = new String(Files.readAllBytes(salida), StandardCharsets.UTF_8);
		assertTrue(terminado, texto);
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
