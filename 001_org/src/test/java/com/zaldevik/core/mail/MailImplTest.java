/*
 * Runs MailImpl end to end. openssl makes self-signed signing and recipient certificates in a
 * temporary folder, the signing store goes into the shared settings, and GreenMail provides a
 * mailbox for every address used. Tests send through one IMail, collect deliveries with recibidos,
 * inspect headers and parts, and check signatures and encryption by running openssl on saved .eml
 * files. Before each test the mailboxes are purged and the content type is reset, because both
 * outlive a test.
 */
package com.zaldevik.core.mail;

import static org.junit.jupiter.api.Assertions.*;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.zaldevik.core.mail.Firma.FirmaMailIAIK;
import com.zaldevik.core.mail.objetos.ResultadoEnvioTO;
import com.zaldevik.core.mail.objetos.correoTO;
import com.zaldevik.core.mail.objetos.cuerpoMensajeTO;
import com.zaldevik.core.settings.SettingsSingleton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.mail.Flags;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.search.FlagTerm;

import iaik.security.smime.SMimeMultipart;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/** MailImpl against GreenMail on 127.0.0.1:25 (SMTP) and :143 (IMAP), the ports the code uses. */
@Tag("mail")
class MailImplTest {

	static final String DEST = "dest@localhost", OTRO = "otro@localhost", REMITE = "remite@localhost";
	static final String FIRMANTE = "firma@localhost", PW = "pwd";
	static GreenMail gm;
	static IMail mail;
	static Path dir;
	static String destCert, destP12, adjunto;

	@BeforeAll
	static void arrancar() throws Exception {
		dir = Files.createTempDirectory("correo");
		// the signing store (settings) and the recipient's certificate and store, made with openssl
		for (String n : new String[] { "firma", "dest" }) {
			// -nodes leaves the private key unencrypted so that openssl smime can later use
			// dest.key without a passphrase. The emailAddress in the subject of the signing
			// certificate is the From address that signed mail is expected to carry.
			openssl("req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "30", "-keyout", n + ".key", "-out", n + ".pem",
					"-subj", "/CN=" + n + "/emailAddress=" + n + "@localhost");
			// Both stores use PW, which is also every GreenMail user's password.
			openssl("pkcs12", "-export", "-in", n + ".pem", "-inkey", n + ".key", "-out", n + ".p12", "-passout", "pass:" + PW);
		}
		Properties conf = SettingsSingleton.getInstance().getConfiguration();
		conf.setProperty("config.smtp.storefirma", dir.resolve("firma.p12").toString());
		conf.setProperty("config.smtp.pwdstorefirma", PW);
		destCert = dir.resolve("dest.pem").toString();
		destP12 = dir.resolve("dest.p12").toString();
		adjunto = dir.resolve("adjunto.txt").toString();
		Files.write(Paths.get(adjunto), "datos del adjunto".getBytes(StandardCharsets.US_ASCII));

		gm = new GreenMail(new ServerSetup[] { new ServerSetup(25, "127.0.0.1", "smtp"), new ServerSetup(143, "127.0.0.1", "imap") });
		gm.start();
		for (String u : new String[] { DEST, OTRO, REMITE, "a@localhost", "b@localhost", "c@localhost" }) {
			// Each user's login name is the full address.
			gm.setUser(u, u, PW);
		}
		// This single instance serves every test, so setters such as setContentType carry over
		// from one test to the next.
		mail = MailFactory.getMail();
		mail.setSmtpHost("127.0.0.1");
		mail.setContentType("text/plain");
	}

	@AfterAll
	static void parar() {
		gm.stop();
	}

	@BeforeEach
	void vaciar() throws Exception {
		gm.purgeEmailFromAllMailboxes();
		// Reset here because htmlADosDestinatarios switches the shared instance to text/html.
		mail.setContentType("text/plain");
	}

	/**
	 * Runs openssl in the temporary folder with stderr merged into stdout. It reads all output
	 * before waitFor so a full pipe cannot stall the process, and a non-zero exit fails the test
	 * with that output as the message.
	 */
	static String openssl(String... args) throws Exception {
		List<String> cmd = new ArrayList<String>(Arrays.asList(args));
		cmd.add(0, "openssl");
		Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = p.getInputStream().read(b)) != -1;) {
			out.write(b, 0, n);
		}
		String s = out.toString("UTF-8");
		assertEquals(0, p.waitFor(), s);
		return s;
	}

	static MimeMessage[] recibidos(int n) {
		// Waits up to 5 seconds for n messages, then requires exactly n across all mailboxes, so
		// an extra delivery also fails.
		assertTrue(gm.waitForIncomingEmail(5000, n));
		MimeMessage[] m = gm.getReceivedMessages();
		assertEquals(n, m.length);
		return m;
	}

	static String[] cabecera(MimeMessage m, String nombre) throws Exception {
		// getHeader gives null for an absent header, and the empty array lets callers just check
		// the length.
		String[] s = m.getHeader(nombre);
		return s == null ? new String[0] : s;
	}

	static String guardar(MimeMessage m, String nombre) throws Exception {
		// Returns only the file name, because openssl runs with dir as its working folder.
		File f = dir.resolve(nombre).toFile();
		try (FileOutputStream out = new FileOutputStream(f)) {
			m.writeTo(out);
		}
		return f.getName();
	}

	@Test
	void textoPlano() throws Exception {
		mail.sendMail(DEST, REMITE, "Asunto", "Hola mundo");
		MimeMessage m = recibidos(1)[0];
		assertEquals("Asunto", m.getSubject());
		assertEquals(REMITE, ((InternetAddress) m.getFrom()[0]).getAddress());
		// Even a plain-text send arrives as a multipart, with the text as its first part.
		assertEquals("Hola mundo", ((Multipart) m.getContent()).getBodyPart(0).getContent());
	}

	@Test
	void htmlADosDestinatarios() throws Exception {
		mail.setContentType("text/html");
		// accented text arrives as written with the README's -Dmail.mime.charset=ISO-8859-1 (surefire's mail execution)
		mail.sendMailHTML(DEST + ";" + OTRO, REMITE, "Html", "<b>Señor Muñoz: acción</b>", REMITE, PW, false);
		// The two addresses joined by ';' must produce two delivered messages.
		MimeMessage[] m = recibidos(2);
		for (MimeMessage x : m) {
			assertTrue(((Multipart) x.getContent()).getBodyPart(0).isMimeType("text/html"));
			assertEquals("<b>Señor Muñoz: acción</b>", ((Multipart) x.getContent()).getBodyPart(0).getContent());
		}
	}

	@Test
	void conAdjunto() throws Exception {
		mail.sendMailWhitAttachment(DEST, REMITE, "Adjunto", "Ver adjunto", REMITE, PW, Arrays.asList(adjunto));
		Multipart mp = (Multipart) recibidos(1)[0].getContent();
		// Part 0 is the text and part 1 the attachment, named after the last element of the file's
		// path.
		assertEquals("adjunto.txt", mp.getBodyPart(1).getFileName());
		assertEquals("datos del adjunto", GreenMailUtil.getBody(mp.getBodyPart(1)));
	}

	@Test
	void conCopiaAutenticado() throws Exception {
		mail.sendMail(DEST, OTRO, REMITE, "Copia", "Con copia", REMITE, PW);
		MimeMessage[] m = recibidos(2);
		assertEquals(OTRO, cabecera(m[0], "Cc")[0]);
		// the seven-argument form logs in: a wrong password is refused by the server
		assertThrows(MailException.class, () -> mail.sendMail(DEST, OTRO, REMITE, "Copia", "Con copia", REMITE, "mala"));
	}

	@Test
	void copiaOculta() throws Exception {
		// Both addresses go as blind copies, so neither delivered message may carry a To header.
		mail.sendMailHTMLCopiaOculta(DEST + ";" + OTRO, REMITE, "Oculta", "Oculto", REMITE, PW, false);
		for (MimeMessage m : recibidos(2)) {
			assertEquals(0, cabecera(m, "To").length);
		}
		gm.purgeEmailFromAllMailboxes();
		// signed, the blind copy stays blind
		mail.sendMailHTMLCopiaOculta(DEST + ";" + OTRO, REMITE, "Oculta firmada", "Oculto", REMITE, PW, true);
		for (MimeMessage m : recibidos(2)) {
			assertEquals(0, cabecera(m, "To").length);
			// openssl smime -verify prints the signed content only when the signature checks out
			// against firma.pem, so finding the text proves both.
			assertTrue(openssl("smime", "-verify", "-in", guardar(m, "oculta.eml"), "-CAfile", "firma.pem").contains("Oculto"));
		}
	}

	@Test
	void masivo() throws Exception {
		// batches of two; malformed addresses are skipped (a whole batch of them too), the rest still go
		ArrayList<String> to = new ArrayList<String>(Arrays.asList("mala uno", "mala dos", "a@localhost", "no valida", "b@localhost", "c@localhost", DEST, OTRO));
		// With batches of two the eight addresses split as [mala uno, mala dos], [a, no valida],
		// [b, c] and [dest, otro]. The five well-formed ones count as sent and the three others as
		// unsent.
		ResultadoEnvioTO r = mail.sendMailMasivosHTMLCopiaOcultaValidas(to, REMITE, "Masivo", "Para todos", REMITE, PW, false, 2, "10000", 0, 0);
		assertEquals(5, r.getSentAddress());
		assertEquals(3, r.getUnsentAddress());
		to.removeAll(Arrays.asList("mala uno", "mala dos", "no valida"));
		for (String u : to) {
			// Each valid recipient must hold exactly one message, so no batch went out twice.
			assertEquals(1, gm.getManagers().getImapHostManager().getInbox(gm.getManagers().getUserManager().getUser(u)).getMessageCount(), u);
		}
	}

	@Test
	void fallosDeEnvioLleganAlLlamador() throws Exception {
		// This successful send comes first so that recibidos(1) at the end proves none of the
		// failing calls delivered anything.
		mail.sendMail(DEST, REMITE, "Uno", "1");
		// a host set after a first send is the one used; nothing listens on 127.0.0.2
		IMail otro = MailFactory.getMail();
		otro.setSmtpHost("127.0.0.2");
		otro.setContentType("text/plain");
		assertThrows(MailException.class, () -> otro.sendMail(DEST, REMITE, "Dos", "2"));
		assertThrows(MailException.class, () -> otro.sendMail(DEST, OTRO, REMITE, "Dos", "2"));
		assertThrows(MailException.class, () -> otro.sendMailWhitAttachment(DEST, REMITE, "Dos", "2", adjunto));
		assertThrows(MailException.class, () -> otro.sendMailHTMLCopiaOculta(DEST, REMITE, "Tres", "3", REMITE, PW, false));
		assertThrows(MailException.class, () -> otro.sendMailHTMLCopiaOcultaValidas(DEST, REMITE, "Tres", "3", REMITE, PW, false));
		// a refused login is no send either
		assertThrows(MailException.class, () -> mail.sendMailHTMLCopiaOculta(DEST, REMITE, "Cuatro", "4", REMITE, "mala", false));
		recibidos(1);
	}

	@Test
	void reenvioEml() throws Exception {
		// A message is built with an empty Session and saved as .eml, and enviarEml must deliver
		// it with its subject and body unchanged.
		MimeMessage m = new MimeMessage(Session.getInstance(new Properties()));
		m.setFrom(new InternetAddress(REMITE));
		m.setRecipient(Message.RecipientType.TO, new InternetAddress(DEST));
		m.setSubject("Desde eml");
		m.setText("Cuerpo eml");
		m.saveChanges();
		String eml = dir.resolve(guardar(m, "reenvio.eml")).toString();
		mail.enviarEml(eml, REMITE, PW);
		MimeMessage r = recibidos(1)[0];
		assertEquals("Desde eml", r.getSubject());
		// setText made a single text/plain body, so getContent is the string itself, unlike the
		// multipart bodies that sendMail produces.
		assertEquals("Cuerpo eml", r.getContent());
	}

	@Test
	void firmadoVerificaConOpenssl() throws Exception {
		mail.sendMailTextoPlanoFirmado(DEST, REMITE, "Firmado", "Texto firmado", REMITE, PW);
		MimeMessage m = recibidos(1)[0];
		// The From is the signing certificate's address, not the sender argument.
		assertEquals(FIRMANTE, ((InternetAddress) m.getFrom()[0]).getAddress());
		String out = openssl("smime", "-verify", "-in", guardar(m, "firmado.eml"), "-CAfile", "firma.pem");
		assertTrue(out.contains("Texto firmado"), out);
	}

	@Test
	void firmadoYCifradoDescifraConOpenssl() throws Exception {
		mail.sendMailTextoPlanoFirmadoYCifrado(DEST, null, REMITE, "Cifrado", "Texto secreto", REMITE, PW, destCert);
		MimeMessage m = recibidos(1)[0];
		assertTrue(m.isMimeType("application/pkcs7-mime"));
		// The raw body must not show the plaintext, so the message is really encrypted and not
		// only wrapped in a pkcs7-mime container.
		assertFalse(new String(GreenMailUtil.getBody(m)).contains("Texto secreto"));
		// RC2-128, the algorithm FirmaMailIAIK asks for, is in OpenSSL 3's legacy provider
		openssl("smime", "-decrypt", "-provider", "legacy", "-provider", "default", "-in", guardar(m, "cifrado.eml"),
				"-recip", "dest.pem", "-inkey", "dest.key", "-out", "descifrado.eml");
		// Decrypting yields a signed message, which is then verified against the signing
		// certificate.
		String out = openssl("smime", "-verify", "-in", "descifrado.eml", "-CAfile", "firma.pem");
		assertTrue(out.contains("Texto secreto"), out);
	}

	@Test
	void sinAlmacenDeFirmaNadaSeDaPorEnviado() throws Exception {
		// the signing store is read on first use; a missing one makes the signed HTML sends fail
		Field f = FirmaMailIAIK.class.getDeclaredField("instance_firma_mail");
		f.setAccessible(true);
		Object firma = f.get(null);
		Properties conf = SettingsSingleton.getInstance().getConfiguration();
		f.set(null, null);
		conf.setProperty("config.smtp.storefirma", dir.resolve("no-existe.p12").toString());
		try {
			assertThrows(MailException.class, () -> mail.sendMailHTML(DEST, REMITE, "F", "x", REMITE, PW, true));
			assertThrows(MailException.class, () -> mail.sendMailHTMLCopiaOculta(DEST, REMITE, "F", "x", REMITE, PW, true));
			assertThrows(MailException.class, () -> mail.sendMailHTMLCopiaOcultaValidas(DEST, REMITE, "F", "x", REMITE, PW, true));
		} finally {
			conf.setProperty("config.smtp.storefirma", dir.resolve("firma.p12").toString());
			f.set(null, firma);
		}
	}

	@Test
	void leerCorreosNuevosLosMarcaLeidos() throws Exception {
		mail.sendMail(DEST, REMITE, "Uno", "1");
		mail.sendMail(DEST, REMITE, "Dos", "2");
		recibidos(2);
		// SEEN with false selects only the messages not yet marked as read.
		FlagTerm noLeidos = new FlagTerm(new Flags(Flags.Flag.SEEN), false);
		ArrayList<?> l = mail.leerCorreosNuevos(DEST, PW, false, noLeidos);
		assertEquals(2, l.size());
		assertEquals("Uno", ((correoTO) l.get(0)).getSubject());
		// A second read finds nothing, so the first one marked both messages as seen.
		assertEquals(0, mail.leerCorreosNuevos(DEST, PW, false, noLeidos).size());
	}

	@Test
	void correoIlegibleQuedaSinLeer() throws Exception {
		// a mail in a charset this JVM lacks cannot be read: it stays unread on the server
		gm.getManagers().getUserManager().getUser(DEST).deliver(GreenMailUtil.newMimeMessage(
				"From: " + REMITE + "\r\nSubject: Raro\r\nContent-Type: text/plain; charset=x-desconocido\r\n\r\nhola\r\n"));
		mail.sendMail(DEST, REMITE, "Normal", "1");
		recibidos(2);
		// Only the normal mail is returned, and the server still counts one unseen message: the
		// unreadable one.
		assertEquals(1, mail.leerCorreosNuevos(DEST, PW, false, new FlagTerm(new Flags(Flags.Flag.SEEN), false)).size());
		assertEquals(1, gm.getManagers().getImapHostManager().getInbox(gm.getManagers().getUserManager().getUser(DEST)).getUnseenCount());
	}

	@Test
	void textoLargoSeLeeEntero() throws Exception {
		// a part whose stream holds fewer bytes at hand than its text (a pipe) is read to its end
		char[] t = new char[3000];
		Arrays.fill(t, 'a');
		MimeBodyPart p = new MimeBodyPart();
		p.setText(new String(t));
		correoTO c = new correoTO();
		c.setMultipartSC(new SMimeMultipart());
		c.getMultipartSC().addBodyPart(p);
		FirmaMailIAIK.getInstance(null).obtenerInfoMensaje(c);
		// All 3000 characters must come back, not just the part that was available first.
		assertEquals(new String(t), c.getCuerpo().getTexto());
	}

	@Test
	void descifraVerificaYGuardaSoloEnSuCarpeta() throws Exception {
		mail.sendMailTextoPlanoAttachFirmadoYCifrado(DEST, null, REMITE, "Informe", "Información adjunta", REMITE, PW, destCert, adjunto);
		recibidos(1);
		correoTO c = (correoTO) mail.leerCorreosNuevos(DEST, PW, false, new FlagTerm(new Flags(Flags.Flag.SEEN), false)).get(0);
		// Decrypts with the recipient's store and fills in the encryption, signature and body
		// details of c.
		mail.obtenerInfoCorreo(c, destP12, PW);
		assertTrue(c.isCifrado());
		assertTrue(c.isFirmado());
		assertTrue(c.getFirmadoPor().contains(FIRMANTE), c.getFirmadoPor());
		cuerpoMensajeTO cuerpo = c.getCuerpo();
		assertEquals("Información adjunta", cuerpo.getTexto());
		assertEquals("adjunto.txt", cuerpo.getNombreFileAttach());

		Path carpeta = Files.createDirectories(dir.resolve("guardado"));
		c.guardarEml(carpeta + File.separator);
		cuerpo.salvarFicheroAttach(carpeta + File.separator);
		// The .eml file is named after the subject.
		assertTrue(Files.exists(carpeta.resolve("Informe.eml")));
		assertEquals("datos del adjunto", new String(Files.readAllBytes(carpeta.resolve("adjunto.txt")), StandardCharsets.US_ASCII));
		// a subject or file name leading out of the folder writes nothing
		c.setSubject("../fuera");
		c.guardarEml(carpeta + File.separator);
		cuerpo.setNombreFileAttach("../fuera.txt");
		cuerpo.salvarFicheroAttach(carpeta + File.separator);
		// Checked in the parent folder, which is where a "../" name would have landed.
		assertFalse(Files.exists(dir.resolve("fuera.eml")));
		assertFalse(Files.exists(dir.resolve("fuera.txt")));

		// after reading (and after an FNMT send with its own sender) signed mail goes out from the certificate's address
		gm.purgeEmailFromAllMailboxes();
		mail.sendMailTextoPlanoFirmadoYCifradoFNMT(DEST, null, OTRO, "FNMT", "x", REMITE, PW, destCert);
		mail.sendMailTextoPlanoFirmado(DEST, REMITE, "Despues", "y", REMITE, PW);
		MimeMessage[] m = recibidos(2);
		// The FNMT-named send uses the sender it was given, while the signed send after it goes
		// back to the certificate's address.
		assertEquals(OTRO, ((InternetAddress) m[0].getFrom()[0]).getAddress());
		assertEquals(FIRMANTE, ((InternetAddress) m[1].getFrom()[0]).getAddress());
	}
}
