/*
 * Builds its certificates with a shell script, starts an openssl OCSP responder and an HTTPS Jetty
 * server, and puts the filters in front of a servlet that prints the request attributes they leave
 * behind. Each test first sets the activation flags through activar, because the Configuration
 * from SettingsSingleton is one shared object changed in place. It then calls pedir with a client
 * certificate name and compares the redirect path, the 500 status or the printed text.
 */
package com.zaldevik.core.filters.security;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zaldevik.core.filters.security.helper.UsuariosTO;
import com.zaldevik.core.security.certificate.util.GenDataCert;
import com.zaldevik.core.settings.Configuration;
import com.zaldevik.core.settings.ISettings;
import com.zaldevik.core.settings.SettingsSingleton;
import com.zaldevik.core.settings.exceptions.ConfigurationException;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.EnumSet;
import java.util.List;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.servlet.DispatcherType;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.SecureRequestCustomizer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.SslConnectionFactory;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The five filters chained in order as a web application does, in Jetty with TLS client certificates
 * (pki.sh makes them), a CRL file and `openssl ocsp`; the switches of the settings turn them on per test.
 */
class FiltrosCertificadoTest {
    /**
     * F prefixes the filters' setting keys, and KO prefixes the keys of the refusal pages that
     * pagina reads.
     */
    static final String F = "com.zaldevik.core.filter.", KO = F + "AccesoCertificadoKO.";
    static Path pki;
    static Server jetty;
    static Process ocsp;
    static Configuration conf;
    static final List<Class<? extends javax.servlet.Filter>> FILTROS = java.util.Arrays.asList(
	    AccesoCertificadoFilter.class, CertificadoAbogadoFilter.class, CtrlCRLFilter.class, CtrlOCSPFilter.class,
	    DatosSesionFilter.class);

    @BeforeAll
    static void arrancar() throws Exception {
	// The certificates go into a pki-filtros folder beside the test-classes root, and the script
	// must exit with 0 before anything else starts.
	pki = Paths.get(FiltrosCertificadoTest.class.getResource("/").toURI()).resolveSibling("pki-filtros");
	String script = Paths.get(FiltrosCertificadoTest.class.getResource("pki.sh").toURI()).toString();
	assertEquals(0, new ProcessBuilder("bash", script, pki.toString()).inheritIO().start().waitFor());
	// The responder answers from the CA's index file on port 18888 and signs with the CA key. Its
	// output goes to ocsp.log, which the end of this method polls.
	ocsp = new ProcessBuilder("openssl", "ocsp", "-index", "ca/index.txt", "-port", "18888", "-CA", "ca.pem",
		"-rsigner", "ca.pem", "-rkey", "ca.key", "-ndays", "1", "-ignore_err").directory(pki.toFile())
		.redirectErrorStream(true).redirectOutput(pki.resolve("ocsp.log").toFile()).start();
	conf = SettingsSingleton.getInstance().getConfiguration();
	conf.setProperty(F + "CAs.fichero", pki.resolve("ca.pem").toString());

	ServletContextHandler app = new ServletContextHandler();
	app.setContextPath("/app");
	// Filters added in FILTROS order run in that order for REQUEST dispatches.
	for (Class<? extends javax.servlet.Filter> f : FILTROS) {
	    app.addFilter(f, "/*", EnumSet.of(DispatcherType.REQUEST));
	}
	app.addServlet(new ServletHolder(new HttpServlet() {
	    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws java.io.IOException {
		// When DATOSCERT is absent the string concatenation prints null. When USUARIOTO is set,
		// its fields are appended joined by '|', so one string captures what the enabled filters
		// produced.
		GenDataCert d = (GenDataCert) req.getAttribute("DATOSCERT");
		UsuariosTO u = (UsuariosTO) req.getAttribute("USUARIOTO");
		resp.getWriter().print("DATOSCERT " + (d == null ? null : d.getNIF()) + (u == null ? "" : String.join("|",
			" USUARIOTO " + u.getUsu_login(), u.getPfiNombre(), u.getNombreUsuarioCert(),
			u.getApellido1UsuarioCert(), u.getApellido2UsuarioCert(), u.getPfi_codigo(), u.getUsu_nif(),
			u.getUsu_mail(), u.getZon_codigo(), u.getZonDesc(), "" + u.getUsu_caducidad().getTime(),
			u.getNum_serie_cert(), u.getHuella(), u.getConCertificado(), u.getRolDesc(),
			u.getUsu_num_colegiado(), u.getDepartamento())));
	    }
	}), "/*");
	SslContextFactory.Server ssl = new SslContextFactory.Server();
	// The server presents servidor.p12. With want rather than need client auth, a client without a
	// certificate still completes the handshake and reaches the filters.
	ssl.setSslContext(contexto(null, "servidor"));
	ssl.setWantClientAuth(true);
	HttpConfiguration http = new HttpConfiguration();
	// SecureRequestCustomizer puts the client certificate chain into the request attributes, where
	// the filters can read it.
	http.addCustomizer(new SecureRequestCustomizer());
	jetty = new Server();
	ServerConnector https = new ServerConnector(jetty, new SslConnectionFactory(ssl, "http/1.1"),
		new HttpConnectionFactory(http));
	https.setHost("127.0.0.1");
	https.setPort(18443);
	jetty.addConnector(https);
	jetty.setHandler(app);
	jetty.start();
	// Polls every 100 ms, for at most about 10 seconds, until openssl logs that it is waiting. The
	// loop ends quietly either way.
	for (int i = 0; i < 100 && !new String(Files.readAllBytes(pki.resolve("ocsp.log"))).contains("waiting"); i++) {
	    Thread.sleep(100);
	}
    }

    @AfterAll
    static void parar() throws Exception {
	// Turns every activation flag back to false in the shared settings before the server and the
	// responder go down.
	activar(false, false, false, false, false);
	jetty.stop();
	ocsp.destroy();
    }

    /** Turns the five filters on or off, in chain order. */
    static void activar(boolean acceso, boolean abogado, boolean crl, boolean ocsp, boolean datos) {
	conf.setProperty(F + "AccesoCertificadoControl.activacion", "" + acceso);
	conf.setProperty(F + "CertificadoAbogadoControl.activacion", "" + abogado);
	conf.setProperty(F + "CrlControl.activacion", "" + crl);
	// This key is written out in full instead of being built from F.
	conf.setProperty("com.zaldevik.core.filterOCSPControl.activacion", "" + ocsp);
	conf.setProperty(F + "DatosSesion.activacion", "" + datos);
    }

    /** A client with the certificate NAME.p12 (or none): the page it is sent to, or what the application answered. */
    static String pedir(String nombre) throws Exception {
	HttpsURLConnection c = (HttpsURLConnection) new URL("https://127.0.0.1:18443/app/datos").openConnection();
	c.setSSLSocketFactory(contexto(nombre, null).getSocketFactory());
	c.setInstanceFollowRedirects(false);
	// Redirects are not followed, so a 302 comes back as its Location path. For instance, a
	// configured page of /ko gives "-> /ko", which is exactly what pagina builds from the same
	// key.
	if (c.getResponseCode() == 302) {
	    return "-> " + URI.create(c.getHeaderField("Location")).getPath();
	}
	// Only the code is returned, because getInputStream throws for error statuses.
	if (c.getResponseCode() == 500) {
	    return "500";
	}
	try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
	    // The \A delimiter makes Scanner return the whole body as a single token.
	    return c.getResponseCode() + " " + s.useDelimiter("\\A").next();
	}
    }

    static String pagina(String clave) {
	return "-> " + conf.getProperty(clave);
    }

    /** TLS context with the key of NAME.p12; it trusts any peer (the filters judge the client's certificate). */
    static SSLContext contexto(String cliente, String servidor) throws Exception {
	// With neither name there are no key managers, so the client offers no certificate.
	KeyManager[] claves = null;
	if (cliente != null || servidor != null) {
	    KeyStore ks = KeyStore.getInstance("PKCS12");
	    // Every .p12 file uses the password clave for both the store and its key.
	    try (InputStream in = Files.newInputStream(pki.resolve((cliente != null ? cliente : servidor) + ".p12"))) {
		ks.load(in, "clave".toCharArray());
	    }
	    KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
	    kmf.init(ks, "clave".toCharArray());
	    claves = kmf.getKeyManagers();
	}
	SSLContext ctx = SSLContext.getInstance("TLS");
	ctx.init(claves, new TrustManager[] { new X509TrustManager() {
	    public void checkClientTrusted(X509Certificate[] c, String a) {
	    }

	    public void checkServerTrusted(X509Certificate[] c, String a) {
	    }

	    public X509Certificate[] getAcceptedIssuers() {
		return new X509Certificate[0];
	    }
	} }, null);
	return ctx;
    }

    @Test
    void accesoConCertificado() throws Exception {
	activar(true, false, false, false, false);
	assertEquals("200 DATOSCERT 12345678Z", pedir("abogado"));
	assertEquals(pagina(KO + "paginaNoHayCertificado"), pedir(null));
	assertEquals(pagina(KO + "paginaCertificadoNoValido"), pedir("sinE"));
    }

    @Test
    void certificadoDeAbogado() throws Exception {
	activar(true, true, false, false, false);
	assertEquals("200 DATOSCERT 12345678Z", pedir("abogado"));
	assertEquals(pagina(F + "AccesoCertificadoAbogadoKO.paginaCertificadoKO"), pedir("procurador"));
    }

    @Test
    void revocadoEnLaCRL() throws Exception {
	// revocadoOCSP passes this CRL-only setup, which shows that its revocation is known only to
	// the responder.
	activar(true, false, true, false, false);
	assertEquals(pagina(KO + "paginaCertificadoRevocado"), pedir("revocadoCRL"));
	assertEquals("200 DATOSCERT 12345678Z", pedir("revocadoOCSP"));
    }

    @Test
    void respuestasOCSP() throws Exception {
	// With OCSP on, expired and not-yet-valid certificates each get their own page, distinct from
	// the revoked one.
	activar(true, false, false, true, false);
	assertEquals(pagina(KO + "paginaCertificadoRevocado"), pedir("revocadoOCSP"));
	assertEquals(pagina(KO + "paginaCertificadoCaducado"), pedir("caducado"));
	assertEquals(pagina(KO + "paginaCertificadoAunNoValido"), pedir("futuro"));
	assertEquals("200 DATOSCERT 12345678Z", pedir("abogado"));
    }

    @Test
    void datosDeSesion() throws Exception {
	// DATOSCERT reads null once every filter has run, and USUARIOTO carries the data instead.
	activar(true, true, true, true, true);
	X509Certificate cert;
	try (InputStream in = Files.newInputStream(pki.resolve("abogado.pem"))) {
	    cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
	}
	// The expected fingerprint is the SHA-1 of the DER encoding as uppercase hex pairs, for
	// example a byte 0x0A gives "0A". The serial is also printed in uppercase hex.
	StringBuilder huella = new StringBuilder();
	for (byte b : MessageDigest.getInstance("SHA-1").digest(cert.getEncoded())) {
	    huella.append(String.format("%02X", b));
	}
	assertEquals("200 DATOSCERT null USUARIOTO 12345678Z|GARCIA LOPEZ JUAN|JUAN|GARCIA|LOPEZ|12345678Z|12345678Z"
		+ "|juan@example.org|2800|ILUSTRE COLEGIO DE ABOGADOS|" + cert.getNotAfter().getTime() + "|"
		+ cert.getSerialNumber().toString(16).toUpperCase() + "|" + huella + "|1|ABOGADO|12345|null",
		pedir("abogado"));
    }

    /** Settings that cannot be read: no filter lets the request on to the application. */
    @Test
    void sinConfiguracionNoSePasa() throws Exception {
	activar(false, false, false, false, false);
	ISettings ilegible = new ISettings() {
	    public Configuration getConfiguration() throws ConfigurationException {
		throw new ConfigurationException("No se encuentra /settings.properties en el classpath");
	    }

	    public String getPlantillaXML() {
		return null;
	    }
	};
	// Each filter in turn gets the unreadable settings in its private static field is, set by
	// reflection, while the others keep the real ones, so a 500 traces back to that one filter.
	for (Class<? extends javax.servlet.Filter> filtro : FILTROS) {
	    Field is = filtro.getDeclaredField("is");
	    is.setAccessible(true);
	    is.set(null, ilegible);
	    try {
		assertEquals("500", pedir("abogado"), filtro.getSimpleName());
	    } finally {
		// Restored in finally so that a failed assertion does not leave the unreadable settings in
		// place for the next filter or test.
		is.set(null, SettingsSingleton.getInstance());
	    }
	}
    }
}
