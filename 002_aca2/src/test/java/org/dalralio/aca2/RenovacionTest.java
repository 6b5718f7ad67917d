package org.dalralio.aca2;

import static org.dalralio.aca2.Pantalla.*;
import static org.dalralio.aca2.RenovacionGuiada.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Label;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The renewal, with the renewal service stand-in and SoftHSM2 tokens: on the program's window here, and
 * where the program ends (renewed, maintenance, or to see a renewal error) run from Main in a JVM of its own on a
 * token of its own, from the same test CA.
 */
class RenovacionTest {

	/**
	 * A sibling folder of the shared token, rebuilt by each test that calls otraTarjeta.
	 */
	private static final Path OTRA_TARJETA = TARJETA.resolveSibling("tarjeta-renovacion");

	@BeforeEach
	void antes() throws Exception {
		tarjeta();
		configuracion();
		// The last field, 12345, matches the certificate's OU "28001 / 12345"; the census test
		// replaces it with 99999.
		censo("12345678Z;2800;JUAN;GARCIA;LOPEZ;12345");
		Locale.setDefault(new Locale("es", "ES"));
		arrancarServicio();
	}

	@AfterEach
	void despues() throws Exception {
		cerrarVentanas();
		pararServicio();
	}

	/**
	 * Written in the same folder as the configuration document the service was given.
	 */
	private static void censo(String linea) throws Exception {
		Files.write(CONFIGURACION.resolveSibling("censo.txt"), linea.getBytes(StandardCharsets.UTF_8));
	}

	private static void arrancarYSeguir() throws Exception {
		arrancar();
		pulsar(boton(JButton.class, "Siguiente"));
	}

	/**
	 * Matches any JLabel or Label whose text contains the fragment, waiting up to 30 s.
	 */
	private static Component mensaje(String texto) throws Exception {
		return buscar(Component.class, c -> texto(c).contains(texto));
	}

	private static X509Certificate certificado(Path der) throws Exception {
		try (InputStream in = Files.newInputStream(der)) {
			return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
		}
	}

	/** A new token in OTRA_TARJETA with a certificate of the policy (and subject) from the test CA of TARJETA, or from another. */
	private static void otraTarjeta(String politica, boolean caDePrueba, String... sujeto) throws Exception {
		// With caDePrueba the shared CA certificate and key are copied here, so the script issues
		// from the same test CA. Without it they are deleted, so the certificate comes from
		// another CA.
		Files.createDirectories(OTRA_TARJETA);
		for (String f : new String[] { "ca.pem", "ca.key" }) {
			if (caDePrueba) {
				Files.copy(TARJETA.resolve(f), OTRA_TARJETA.resolve(f), StandardCopyOption.REPLACE_EXISTING);
			} else {
				Files.deleteIfExists(OTRA_TARJETA.resolve(f));
			}
		}
		ProcessBuilder pb = new ProcessBuilder("bash", System.getProperty("stubs.dir") + "/tarjeta/crear-tarjeta.sh",
				OTRA_TARJETA.toString(), "20", politica).inheritIO();
		// The subject parts are passed to the script after the policy.
		pb.command().addAll(Arrays.asList(sujeto));
		assertEquals(0, pb.start().waitFor());
	}

	/** RenovacionGuiada's output; asserts that the program ended with status 0. */
	private static String renovar(String... args) throws Exception {
		// ejecutar points SOFTHSM2_CONF at OTRA_TARJETA, so the child JVM sees only that token.
		String salida = ejecutar(OTRA_TARJETA, java(RenovacionGuiada.class, args));
		// RenovacionGuiada prints one of these two lines; without either, it failed before
		// reaching a final screen.
		assertTrue(salida.contains("dialogo: ") || salida.contains("error: "), salida);
		return salida;
	}

	/**
	 * Logging in lists private objects too, so keys appear alongside the certificates.
	 */
	private static String objetosTarjeta() throws Exception {
		return ejecutar(OTRA_TARJETA, "pkcs11-tool", "--module", "/usr/lib/softhsm/libsofthsm2.so", "--token-label", "ACA TEST",
				"--login", "--pin", "1234", "--list-objects");
	}

	@Test
	void pinVacioCondicionesSinAceptarYConfirmacionConDnYNumeroDeSerie_cancelar() throws Exception {
		arrancarYSeguir();
		// Each call selects the certificate and fills in the fields again, so the three attempts
		// are independent.
		iniciarRenovacion("", true);
		mensaje("Debe introducir el PIN de la tarjeta.");
		iniciarRenovacion("1234", false);
		mensaje("Debe aceptar las condiciones de uso.");
		iniciarRenovacion("1234", true);
		JOptionPane confirmacion = buscar(JOptionPane.class, p -> true);
		String texto = confirmacion.getMessage().toString();
		// The serial is in hex, left-padded to 32 characters with spaces that then become zeros;
		// for example "a1" becomes 30 zeros followed by "a1".
		String serie = String.format("%32s", certificado(TARJETA.resolve("user.der")).getSerialNumber().toString(16));
		assertTrue(texto.contains("CN=" + CN) && texto.contains("OU=28001 / 12345"), texto);
		assertTrue(texto.contains("Número de serie: " + serie.replace(' ', '0')), texto);
		pulsar(botonDe(confirmacion, "Cancelar"));
		mensaje("Ha cancelado la renovación.");
	}

	@Test
	void servicioEnMantenimiento_avisaYTermina() throws Exception {
		configuracion("\"ACTIVO_WS_RENOVACION\" value=\"SI\"", "\"ACTIVO_WS_RENOVACION\" value=\"NO\"");
		otraTarjeta("1.3.6.1.4.1.16533.10.2.1", true);
		assertTrue(renovar().contains("dialogo: El servicio de renovación está en mantenimiento."));
	}

	@Test
	void pinIncorrecto_muestraLosIntentosQueQuedan() throws Exception {
		arrancarYSeguir();
		iniciarRenovacion("9999", true);
		// The confirmation is accepted first; the wrong PIN is reported only after that.
		pulsar(botonDe(buscar(JOptionPane.class, p -> true), "Aceptar"));
		mensaje("PIN incorrecto. Intentos restantes: 2");
		buscar(Label.class, l -> "PIN (2 intentos)".equals(l.getText()));
	}

	@Test
	void colegiadoQueNoCoincideConElCenso_muestraSuTexto() throws Exception {
		// Only the last census field differs from the certificate, and that alone must trigger the
		// mismatch text.
		censo("12345678Z;2800;JUAN;GARCIA;LOPEZ;99999");
		arrancarYSeguir();
		iniciarRenovacion("1234", true);
		pulsar(botonDe(buscar(JOptionPane.class, p -> true), "Aceptar"));
		mensaje("Los datos del certificado no coinciden con los del censo.");
	}

	/** The signature on the card (checked by the service), the census that matches and the renewal on a colegiado certificate. */
	@Test
	void renovacionSinClaves_elCertificadoRenovadoSustituyeAlAntiguo() throws Exception {
		otraTarjeta("1.3.6.1.4.1.16533.10.2.1", true);
		// toString(16) gives lowercase hex, so the listing is lowercased before it is searched.
		String antiguo = certificado(OTRA_TARJETA.resolve("user.der")).getSerialNumber().toString(16);
		assertTrue(renovar().contains("dialogo: El certificado se ha renovado correctamente."));

		String objetos = objetosTarjeta();
		assertFalse(objetos.toLowerCase().contains("serial:     " + antiguo), objetos);
		assertTrue(objetos.contains("subject:    DN: C=ES, O=ACA PRUEBAS, CN=ACA TEST CA"), objetos);
		String renovado = objetos.substring(objetos.indexOf("CN=NOMBRE GARCIA LOPEZ JUAN"));
		// The line after the renewed subject must be its serial, followed by ID 01, the old key's
		// ID.
		assertTrue(renovado.matches("(?s)[^\\n]*\\n\\s*serial:\\s+\\w+\\n\\s*ID:\\s+01\\n.*"), objetos);
		// Splitting on the pattern gives one more part than there are matches, hence minus one.
		assertEquals(3, objetos.split("ID:\\s+01").length - 1, objetos); // the keys kept and the renewed certificate
		String finalizadas = new String(Files.readAllBytes(TARJETA.resolve("finalizadas.txt")), StandardCharsets.UTF_8);
		assertTrue(finalizadas.contains("CN=" + CN), finalizadas);
	}

	@Test
	void renovacionConClaves_nuevasClavesEnLaTarjetaConSuCertificado() throws Exception {
		// With this policy the renewal makes new keys, so ID 01 must be gone.
		otraTarjeta("1.3.6.1.4.1.16533.10.22.1", true);
		assertTrue(renovar().contains("dialogo: El certificado se ha renovado correctamente."));

		String objetos = objetosTarjeta();
		assertFalse(objetos.contains("ID:         01"), objetos);
		// The first ID listed is taken as the new one; all three new objects must share it.
		java.util.regex.Matcher id = java.util.regex.Pattern.compile("ID:\\s+(\\w+)").matcher(objetos);
		assertTrue(id.find(), objetos);
		assertEquals(3, objetos.split("ID:\\s+" + id.group(1)).length - 1, objetos); // two keys and the certificate
		ejecutar(OTRA_TARJETA, "pkcs11-tool", "--module", "/usr/lib/softhsm/libsofthsm2.so", "--token-label", "ACA TEST", "--read-object",
				"--type", "cert", "--id", id.group(1), "-o", OTRA_TARJETA.resolve("nuevo.der").toString());
		X509Certificate nuevo = certificado(OTRA_TARJETA.resolve("nuevo.der"));
		assertEquals(certificado(OTRA_TARJETA.resolve("user.der")).getSubjectX500Principal(), nuevo.getSubjectX500Principal());
		// Type 1 in the alternative names is an RFC 822 name.
		assertEquals("[[1, juan.garcia@example.org]]", String.valueOf(nuevo.getSubjectAlternativeNames()));
	}

	/** Renewal with new keys on a certificate without e-mail address: the new subject has it empty and the rest as before. */
	@Test
	void certificadoSinCorreo_elNuevoLoTieneVacioYLoDemasIgual() throws Exception {
		// The slashes inside O and OU are escaped so the script keeps them as part of the value.
		otraTarjeta("1.3.6.1.4.1.16533.10.22.1", true, "/apellido2=LOPEZ/SN=GARCIA/GN=JUAN/serialNumber=12345678Z/title=ABOGADO/ST=MADRID"
				+ "/C=ES/O=ILUSTRE COLEGIO DE PRUEBA \\/ ICPRUEBA \\/ 2800/OU=28001 \\/ 12345/CN=" + CN);
		// Deleted so the file holds only this renewal's line.
		Files.deleteIfExists(TARJETA.resolve("finalizadas.txt"));
		assertTrue(renovar().contains("dialogo: El certificado se ha renovado correctamente."));
		String finalizadas = new String(Files.readAllBytes(TARJETA.resolve("finalizadas.txt")), StandardCharsets.UTF_8);
		String sujeto = certificado(OTRA_TARJETA.resolve("user.der")).getSubjectX500Principal().toString();
		// The recorded line must hold an empty EMAILADDRESS followed by the old subject, between
		// semicolons.
		assertTrue(finalizadas.contains(";EMAILADDRESS=, " + sujeto + ";"), finalizadas);
	}

	/** Renewal with new keys on a card already holding three certificates (two more, outside the renewal window). */
	@Test
	void tarjetaConElMaximoDeCertificados_avisaYNoRenueva() throws Exception {
		otraTarjeta("1.3.6.1.4.1.16533.10.22.1", true);
		// Issues another certificate from the same CSR for 90 days and stores it under IDs 02 and
		// 03. The card then holds three certificates, and with the default window of 60 days the
		// two new ones are not offered.
		ejecutar(OTRA_TARJETA, "bash", "-c", "cd '" + OTRA_TARJETA + "' && openssl x509 -req -in user.csr -CA ca.pem -CAkey ca.key"
				+ " -days 90 -extfile user.ext -outform DER -out otro.der && for id in 02 03; do pkcs11-tool --module"
				+ " /usr/lib/softhsm/libsofthsm2.so --token-label 'ACA TEST' --login --pin 1234 --write-object otro.der --type cert --id $id; done");
		// The argument is a fragment of the expected error; RenovacionGuiada prints the label
		// containing it.
		assertTrue(renovar("ximo de certificados").contains("La tarjeta ya tiene el número máximo de certificados."));
	}

	@Test
	void errorDelServicio_muestraSuTexto() throws Exception {
		// The census lookup is switched off and the certificate comes from another CA; the
		// expected error is the service's text about the issuer.
		configuracion("\"CONSULTA_CENSO\" value=\"SI\"", "\"CONSULTA_CENSO\" value=\"NO\"");
		otraTarjeta("1.3.6.1.4.1.16533.10.2.1", false);
		assertTrue(renovar("emitido").contains(
				"error: El certificado no ha sido emitido por la autoridad de certificación."));
	}
}
