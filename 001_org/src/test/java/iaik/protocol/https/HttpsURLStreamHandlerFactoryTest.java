package iaik.protocol.https;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;

/** The factory's https handler reads a page from a TLS server on 127.0.0.1. */
class HttpsURLStreamHandlerFactoryTest {

  @Test
  void handlerOpensHttpsUrl() throws Exception {
    KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
    kpg.initialize(2048);
    KeyPair kp = kpg.generateKeyPair();
    // The same name serves as subject and issuer, so the certificate is self-signed; its serial
    // number is 1.
    X500Name name = new X500Name("CN=127.0.0.1");
    long now = System.currentTimeMillis();
    JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.ONE,
        new Date(now - 60000), new Date(now + 3600000), name, kp.getPublic());
    // The IP-address subject alternative name lets HTTPS hostname verification accept the host
    // 127.0.0.1.
    builder.addExtension(Extension.subjectAlternativeName, false,
        new GeneralNames(new GeneralName(GeneralName.iPAddress, "127.0.0.1")));
    X509Certificate cert = new JcaX509CertificateConverter()
        .getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate())));

    char[] pw = "changeit".toCharArray();
    KeyStore ks = KeyStore.getInstance("PKCS12");
    // Loading with null creates an empty in-memory store.
    ks.load(null, null);
    ks.setKeyEntry("server", kp.getPrivate(), pw, new Certificate[] {cert});
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(ks, pw);
    SSLContext serverCtx = SSLContext.getInstance("TLS");
    // Null trust managers and random source mean the JDK defaults are used.
    serverCtx.init(kmf.getKeyManagers(), null, null);
    KeyStore ts = KeyStore.getInstance("PKCS12");
    ts.load(null, null);
    ts.setCertificateEntry("server", cert);
    TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    tmf.init(ts);
    SSLContext clientCtx = SSLContext.getInstance("TLS");
    // The client trusts only the generated certificate, through a store holding that single entry.
    clientCtx.init(null, tmf.getTrustManagers(), null);

    // Fixed port 18444, so the test fails if the port is busy; backlog 0 means the system default.
    HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 18444), 0);
    server.setHttpsConfigurator(new HttpsConfigurator(serverCtx));
    server.createContext("/hola", exchange -> {
      // The handler echoes the request URI, so the body shows that path and query reached the
      // server unchanged.
      byte[] body = ("ruta " + exchange.getRequestURI()).getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
    try {
      URL url = new URL(null, "https://127.0.0.1:18444/hola?x=1",
          new HttpsURLStreamHandlerFactory().createURLStreamHandler("HTTPS"));
      // The cast requires the handler to open an HttpsURLConnection.
      HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
      // The socket factory must be set before getResponseCode, which opens the connection.
      conn.setSSLSocketFactory(clientCtx.getSocketFactory());
      assertEquals(200, conn.getResponseCode());
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      try (InputStream in = conn.getInputStream()) {
        for (int c; (c = in.read()) >= 0;) {
          body.write(c);
        }
      }
      assertEquals("ruta /hola?x=1", body.toString("UTF-8"));
    } finally {
      // stop(0) closes the server without waiting for open exchanges.
      server.stop(0);
    }
  }
}
