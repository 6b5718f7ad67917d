package org.dalralio.aca2.apprenovaciononline.pkcs.pkcs11.info;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import iaik.pkcs.pkcs11.Module;
import iaik.pkcs.pkcs11.Token;
import iaik.pkcs.pkcs11.TokenException;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Scanner;

import org.dalralio.aca2.apprenovaciononline.genericClass.exceptions.PinIncorrectException;
import org.dalralio.aca2.apprenovaciononline.pkcs.pkcs11.TO.CertificadoTO;
import org.dalralio.aca2.apprenovaciononline.pkcs.pkcs11.TO.LibreriaPKCS11TO;
import org.dalralio.aca2.apprenovaciononline.pkcs.pkcs11.TO.TarjetaTO;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The applet testTarjeta and comTarjeta on a SoftHSM2 card, hosted as NavegadorApplet hosts it.
 * Surefire's "applet" execution runs this without jdk.jsobject, in a folder on LD_LIBRARY_PATH. The JDK's PKCS#11
 * wrapper keeps a finalised module for the rest of the JVM, so the test that destroys the applet runs last.
 */
@Tag("applet")
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AppletTarjetaTest {

	static final Path TARJETA = Paths.get(System.getProperty("tarjeta.dir"));
	static final Path JRE = TARJETA.resolveSibling("jre");
	static String javaHome;
	static String serie;

	NavegadorApplet.Ventana ventana = new NavegadorApplet.Ventana("http://localhost/tarjeta.html");

	@BeforeAll
	static void instalar() throws Exception {
		Process p = new ProcessBuilder("bash", System.getProperty("stubs.dir") + "/tarjeta/crear-tarjeta.sh",
				TARJETA.toString()).redirectErrorStream(true).start();
		String salida = new Scanner(p.getInputStream(), "UTF-8").useDelimiter("\\A").next();
		assertEquals(0, p.waitFor(), salida);
		serie = salida.substring(salida.lastIndexOf("serial=") + 7).trim().toLowerCase();
		// the module the applet names: the wrapper looks for the file in the working directory
		Path modulo = Paths.get("aetpkss1.dll");
		Files.deleteIfExists(modulo);
		Files.createSymbolicLink(modulo, Paths.get("/usr/lib/softhsm/libsofthsm2.so"));
		// the applet writes its traces in java.home/ACA/logs: a JRE folder of links to this JDK
		javaHome = System.getProperty("java.home");
		Files.createDirectories(JRE);
		for (File f : new File(javaHome).listFiles()) {
			if (!Files.exists(JRE.resolve(f.getName()), LinkOption.NOFOLLOW_LINKS)) {
				Files.createSymbolicLink(JRE.resolve(f.getName()), f.toPath());
			}
		}
		System.setProperty("java.home", JRE.toString());
	}

	@AfterAll
	static void restaurar() {
		System.setProperty("java.home", javaHome);
	}

	testTarjeta abrir() {
		testTarjeta applet = NavegadorApplet.cargar(ventana, "1", "3");
		applet.init();
		return applet;
	}

	@Test
	@Order(Integer.MAX_VALUE)
	void initStartDestroyLoadListAndFinaliseTheModule() throws Exception {
		Path logs = JRE.resolve("ACA/logs");
		if (Files.isDirectory(logs)) {
			for (File f : logs.toFile().listFiles()) {
				f.delete();
			}
		}
		testTarjeta applet = abrir();
		assertEquals(1, applet.lista.size());
		Module modulo = ((LibreriaPKCS11TO) applet.lista.get(0)).getModuloPKCS11();
		applet.start();
		applet.stop();
		applet.destroy();
		assertNull(applet.lista);
		assertThrows(TokenException.class, () -> modulo.getSlotList(true));
		StringBuilder trazas = new StringBuilder();
		for (File f : logs.toFile().listFiles()) {
			trazas.append(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
		}
		assertTrue(trazas.toString().contains("NUMERO SERIE: " + serie.replaceFirst("^0+", "")), trazas.toString());
		// start lists the certificates without trying a PIN on the user's card
		assertFalse(trazas.toString().contains("CKR_PIN_INCORRECT"), trazas.toString());
	}

	@Test
	void getTokenTarjetaAnswersThePageWithAndWithoutTheModule() throws Exception {
		abrir().getTokenTarjeta();
		Path modulo = Paths.get("aetpkss1.dll");
		Path fuera = Paths.get("aetpkss1.fuera");
		Files.move(modulo, fuera, LinkOption.NOFOLLOW_LINKS);
		try {
			abrir().getTokenTarjeta();
		} finally {
			Files.move(fuera, modulo, LinkOption.NOFOLLOW_LINKS);
		}
		assertEquals(Arrays.asList("interpretarResultado[TOKEN_OK]", "interpretarResultado[NO_TARJETA]"),
				ventana.llamadas);
	}

	@Test
	void keysObjectsAndIdsWithThePin() throws Exception {
		final testTarjeta applet = abrir();
		final Token token = (Token) TarjetaTO.obtenterDatosTarjetaActual(testTarjeta.TARJETA_OPERADOR, applet.lista,
				false).getListaToken().get(0);
		assertEquals(1, applet.obtenerClavesPrivadas(token, "1234").size());
		assertThrows(PinIncorrectException.class, () -> applet.obtenerClavesPrivadas(token, "9999"));
		ArrayList objetos = applet.obtenerObjetosTarjeta(0, "1234");
		assertEquals(1, objetos.size());
		// the second slot with a token (SoftHSM2's spare, not initialised): nothing listed, no NullPointerException
		assertEquals(0, applet.obtenerObjetosTarjeta(1, "1234").size());
		assertEquals(serie.replaceFirst("^0+", ""),
				((CertificadoTO) objetos.get(0)).getCertificado().getSerialNumber().toString(16));
		StringWriter salida = new StringWriter();
		PrintWriter consola = testTarjeta.output_;
		testTarjeta.output_ = new PrintWriter(salida, true);
		try {
			applet.getTokenTarjetaPruEclipse();
		} finally {
			testTarjeta.output_ = consola;
		}
		assertTrue(salida.toString().contains("ID  CERTIFICADO: 01"), salida.toString());
		// the public key listed, then the private keys read with the applet's PIN (wrong on this card): no ERROR
		assertTrue(salida.toString().contains("ID  CLAVE: 01"), salida.toString());
		assertFalse(salida.toString().contains("ERROR"), salida.toString());
	}

	@Test
	void comTarjetaGivesTheSerialsInLowercaseHex() throws Exception {
		testTarjeta applet = abrir();
		ArrayList tokens = TarjetaTO.obtenterDatosTarjetaActual(testTarjeta.TARJETA_OPERADOR, applet.lista, false)
				.getListaToken();
		assertEquals(serie + "#", comTarjeta.getCertificados(tokens, "aetpkss1.dll"));
	}
}
