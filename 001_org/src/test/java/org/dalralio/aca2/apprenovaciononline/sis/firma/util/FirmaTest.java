/*
 * Checks the two card-signing helpers against a SoftHSM2 token. A one-time setup builds the token
 * with the stubs script, opens a read-only session on the slot labelled ACA TEST, logs in as user
 * and reads the certificate serial from user.der. The PKCS#7 test signs the same text with both
 * Firma classes, and openssl cms must extract that text from each result. It also checks the
 * signer's digest OID and that an unknown serial gives only the not-found marker. The XAdES test
 * checks the document's content, algorithms and certificate digest, then has xmlsec1 verify it.
 */
package org.dalralio.aca2.apprenovaciononline.sis.firma.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import iaik.pkcs.pkcs11.Module;
import iaik.pkcs.pkcs11.Session;
import iaik.pkcs.pkcs11.Slot;
import iaik.pkcs.pkcs11.Token;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;

import org.bouncycastle.cms.CMSSignedData;
import org.dalralio.aca2.apprenovaciononline.genericClass.logger.TrazasSingleton;
import org.dalralio.aca2.apprenovaciononline.genericClass.util;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Signing a text on the card (SoftHSM2 token made by stubs/tarjeta/crear-tarjeta.sh). */
class FirmaTest {

	/**
	 * Shared by both tests and set once in abrirSesion, so every test depends on that setup having
	 * found the token.
	 */
	static File dir;
	static Session sesion;
	static String serie;

	@BeforeAll
	static void abrirSesion() throws Exception {
		// The script writes the token and the files user.der, user.pem and ca.pem into this
		// folder; the tests read them from here.
		dir = new File(System.getProperty("tarjeta.dir"));
		assertEquals(0, ejecutar("bash", System.getProperty("stubs.dir") + "/tarjeta/crear-tarjeta.sh", dir.getPath()));
		Module modulo = Module.getInstance("/usr/lib/softhsm/libsofthsm2.so");
		modulo.initialize(null);
		// getSlotList(true) lists only slots with a token present; PKCS#11 labels are
		// blank-padded, hence the trim before comparing.
		for (Slot slot : modulo.getSlotList(true)) {
			if (slot.getToken().getTokenInfo().getLabel().trim().equals("ACA TEST")) {
				sesion = slot.getToken().openSession(Token.SessionType.SERIAL_SESSION,
						Token.SessionReadWriteBehavior.RO_SESSION, null, null);
			}
		}
		sesion.login(Session.UserType.USER, "1234".toCharArray());
		X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new FileInputStream(new File(dir, "user.der")));
		// This is the spaced form of the serial; the other Firma class below is given the same
		// string with its spaces removed.
		serie = util.obtenerNumSeriePretty(cert.getSerialNumber());
	}

	/**
	 * The child's output goes to this console; the call waits with no time limit and returns the
	 * exit status.
	 */
	static int ejecutar(String... orden) throws Exception {
		return new ProcessBuilder(orden).inheritIO().start().waitFor();
	}

	@Test
	void firmaTextoDaUnPkcs7QueOpensslVerificaYNoFirmaConOtroCertificado() throws Exception {
		// Element 0 is a status marker and element 1 the Base64 DER signature.
		String[] firma = Firma.firmaTexto("hola tarjeta", serie, sesion);
		assertEquals("CERTIFICADO_FOUND", firma[0]);
		String[] firmaTarjeta = org.dalralio.aca2.tarjeta.util.Firma.firmaTexto(
				new ByteArrayInputStream("hola tarjeta".getBytes("UTF-8")), serie.replace(" ", ""), sesion, TrazasSingleton.getInstance());
		// Both signatures must pass the same checks; the two files are overwritten on each pass.
		for (String b64 : new String[] { firma[1], firmaTarjeta[1] }) {
			File p7 = new File(dir, "firma.p7");
			File contenido = new File(dir, "contenido.txt");
			Files.write(p7.toPath(), Base64.getDecoder().decode(b64));
			// With -noverify the signer's certificate chain is not checked, but the content must
			// be embedded, since -out writes it back.
			assertEquals(0, ejecutar("openssl", "cms", "-verify", "-inform", "DER", "-in", p7.getPath(), "-noverify",
					"-out", contenido.getPath()));
			assertEquals("hola tarjeta", new String(Files.readAllBytes(contenido.toPath()), "UTF-8"));
			// The first signer of each signature must use this exact digest algorithm OID.
			assertEquals("2.16.840.1.101.3.4.2.1", new CMSSignedData(Base64.getDecoder().decode(b64)).getSignerInfos()
					.getSigners().iterator().next().getDigestAlgOID());
		}

		// A serial that is not on the token gives a one-element array and no signature.
		assertArrayEquals(new String[] { "CERTIFICADO_NOT_FOUND" }, Firma.firmaTexto("hola tarjeta", "0b ad c0 de", sesion));
	}

	@Test
	void firmaTextoXadesDaUnXadesBesQueXmlsec1Verifica() throws Exception {
		String[] firma = Firma.firmaTextoXades("hola tarjeta", serie, sesion);
		assertEquals("CERTIFICADO_FOUND", firma[0]);
		File xml = new File(dir, "firma.xml");
		Files.write(xml.toPath(), Base64.getDecoder().decode(firma[1]));
		String texto = new String(Files.readAllBytes(xml.toPath()), "UTF-8");
		// The signed text is carried inside the XML, Base64-encoded.
		assertTrue(texto.contains(Base64.getEncoder().encodeToString("hola tarjeta".getBytes("UTF-8"))));
		assertTrue(texto.contains("xmldsig-more#rsa-sha256") && !texto.contains("xmldsig#sha1"));
		// The SHA-256 of the certificate's DER must appear Base64-encoded in the document.
		assertTrue(texto.contains(Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256")
				.digest(Files.readAllBytes(new File(dir, "user.der").toPath())))));
		// The --id-attr options let xmlsec1 resolve references to the Document element by ID and
		// to SignedProperties by Id.
		assertEquals(0, ejecutar("xmlsec1", "--verify", "--pubkey-cert-pem", new File(dir, "user.pem").getPath(),
				"--trusted-pem", new File(dir, "ca.pem").getPath(),
				"--id-attr:ID", "urn:oasis:names:tc:dss:1.0:core:schema:Document",
				"--id-attr:Id", "http://uri.etsi.org/01903/v1.3.2#:SignedProperties", xml.getPath()));
	}
}
