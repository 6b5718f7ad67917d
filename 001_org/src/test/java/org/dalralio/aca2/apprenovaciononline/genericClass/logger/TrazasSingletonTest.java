/*
 * Writes one info trace and one error trace through TrazasSingleton into a temporary folder and
 * closes it with finalizar. It then checks that a single .log file under APP/logs holds both
 * messages, each preceded by the class name and the arrow separator.
 */
package org.dalralio.aca2.apprenovaciononline.genericClass.logger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TrazasSingletonTest {

	@Test
	void escribeInfoYErrorEnLaCarpetaDeLogs(@TempDir Path dir) throws Exception {
		TrazasSingleton trazas = TrazasSingleton.getInstance(dir.toString(), "APP", null, 1, 2);
		trazas.trazaInfo("ClasePrueba", "mensaje informativo");
		trazas.trazaError("ClasePrueba", "mensaje de error");
		trazas.finalizar();

		// Only files ending in .log are counted; both traces, info and error alike, must have gone
		// to the same file.
		File[] ficheros = dir.resolve("APP").resolve("logs").toFile().listFiles((d, n) -> n.endsWith(".log"));
		assertEquals(1, ficheros.length);
		String log = new String(Files.readAllBytes(ficheros[0].toPath()), StandardCharsets.UTF_8);
		assertTrue(log.contains("ClasePrueba---->>>>>>mensaje informativo"), log);
		assertTrue(log.contains("ClasePrueba---->>>>>>mensaje de error"), log);
	}
}
