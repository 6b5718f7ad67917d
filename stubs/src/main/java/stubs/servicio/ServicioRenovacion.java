package stubs.servicio;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.cert.CertificateFactory;
import java.util.Base64;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the certificate authority's renewal web service (not available outside the authority), on
 * 127.0.0.1. GET /configuracion serves the configuration document from a data file (default
 * stubs/servicio/configuracion.xml, read on every request), with the test CA's certificate (ca.pem in the CA
 * folder made by stubs/tarjeta/crear-tarjeta.sh) put in place of @CERTIFICADO_CA@.
 *
 * Usage: ServicioRenovacion CA_DIR [CONFIGURATION_FILE] [PORT]   (port 18080 by default)
 */
public class ServicioRenovacion {

	private final Path caDir;
	private final Path configuracion;
	private HttpServer server;

	public ServicioRenovacion(Path caDir, Path configuracion) {
		this.caDir = caDir;
		this.configuracion = configuracion;
	}

	public static void main(String[] args) throws IOException {
		Path configuracion = Paths.get(args.length > 1 ? args[1] : "stubs/servicio/configuracion.xml");
		int port = args.length > 2 ? Integer.parseInt(args[2]) : 18080;
		new ServicioRenovacion(Paths.get(args[0]), configuracion).start(port);
		System.out.println("Renewal service stand-in on http://127.0.0.1:" + port + "/");
	}

	public void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/configuracion", this::configuracion);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void configuracion(HttpExchange exchange) throws IOException {
		try {
			String documento = new String(Files.readAllBytes(configuracion), StandardCharsets.UTF_8);
			if (documento.contains("@CERTIFICADO_CA@")) {
				documento = documento.replace("@CERTIFICADO_CA@", certificadoCa());
			}
			send(exchange, 200, "text/xml; charset=UTF-8", documento);
		} catch (Exception e) {
			send(exchange, 500, "text/plain; charset=UTF-8", e.toString());
		}
	}

	/** The test CA's certificate, base64 DER. */
	private String certificadoCa() throws Exception {
		try (java.io.InputStream in = Files.newInputStream(caDir.resolve("ca.pem"))) {
			byte[] der = CertificateFactory.getInstance("X.509").generateCertificate(in).getEncoded();
			return Base64.getEncoder().encodeToString(der);
		}
	}

	private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
