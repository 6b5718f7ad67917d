/*
 * Checks the program's exits by running ProgramaGuiado, which starts Main, in a separate JVM for
 * each case, because those exits end the JVM they run in. Each case's output is searched for the
 * line ProgramaGuiado prints. Pantalla.ejecutar also requires status 0 within 90 seconds.
 */
package org.dalralio.aca2;

import static org.dalralio.aca2.Pantalla.*;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The program's ways out (also the new-version dialog), each run from Main in a JVM of its own. */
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
		Path tarjeta = TARJETA;
		// The sintarjeta case gets an empty tokens folder with its own softhsm2.conf, so the
		// program finds no initialised token.
		if (caso.equals("sintarjeta")) {
			tarjeta = Files.createDirectories(TARJETA.resolve("vacia/tokens")).getParent();
			Files.write(tarjeta.resolve("softhsm2.conf"), ("directories.tokendir = " + tarjeta + "/tokens\n").getBytes());
		}
		return Pantalla.ejecutar(tarjeta, java(ProgramaGuiado.class, caso));
	}

	@Test
	void cancelarCerrarYCerrarLaVentanaTerminanElPrograma() throws Exception {
		configuracion();
		arrancarServicio();
		// Cancelling on the language screen is checked only by the clean exit.
		ejecutar("cancelar");
		assertTrue(ejecutar("cerrar").contains("modulo finalizado: true"));
		assertTrue(ejecutar("ventana").contains("modulo finalizado: true"));
	}

	@Test
	void versionNuevaObligatoria_avisaYTermina() throws Exception {
		// Both version entries go from 1.8 to 1.9, so the configuration announces a newer program.
		configuracion("<versionApp>1.8</versionApp>", "<versionApp>1.9</versionApp>",
				"<versionComApp>1.8</versionComApp>", "<versionComApp>1.9</versionComApp>");
		arrancarServicio();
		assertTrue(ejecutar("version").contains("dialogo: Hay una nueva versión del programa."));
	}

	@Test
	void sinTarjeta_avisaConReintentarYCerrarTermina() throws Exception {
		configuracion();
		arrancarServicio();
		assertTrue(ejecutar("sintarjeta").contains("reintentar: true"));
	}
}
