/*
 * Each POST is parsed as a namespace-aware SOAP envelope: the first element inside Body names the
 * operation, and its child elements become a map from local name to trimmed text that operacion()
 * reads. Business failures travel as ErrorServicio, whose message joins key and description with
 * '|'; handle() splits it back into an Errors element, while any other exception gets the generic
 * request key with the exception text. Every answer is HTTP 200, wrapped in an element named after
 * the operation plus "Response", which is just "Response" when parsing fails before the operation
 * is read.
 */
package stubs.servicio;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequest;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Stand-in for the certificate authority's renewal web service: its SOAP 1.1 operations at /renovacion.
 * checkDatosCenso, renovarCertificadoSinClaves and renovarCertificadoConClaves each check the XAdES signature sent
 * (FirmaDatos) against the certificate sent, which must come from the test CA (ca.pem, ca.key in the CA folder);
 * FinalizarRenovacion checks only that the new certificate comes from the test CA. The census is the data file
 * censo.txt beside the configuration document
 * ("NIF;COLEGIO;NOMBRE;APELLIDO1;APELLIDO2;NUMCOLEGIADO" a line); renewals are issued by the test CA for the
 * certificate's own key (SinClaves) or the PKCS#10's key (ConClaves), valid two years, with the old certificate's
 * policies; FinalizarRenovacion appends a line to finalizadas.txt in the CA folder. Errors answer with text keys of
 * the configuration's texts.
 */
class OperacionesRenovacion implements HttpHandler {

	private static final String NS = "http://www.dalralio.org/aca2-ws-renovacion-online/";
	private static final String FIRMA_NO_VALIDA = "error.ws.mensaje.generico2";
	private static final String CERTIFICADO_NO_ADMITIDO = "error.ws.mensaje.generico3";
	private static final String PKCS10_NO_VALIDO = "error.ws.mensaje.generico4";
	private static final String SOLICITUD_NO_VALIDA = "error.ws.mensaje.generico6";

	private final Path caDir;
	private final Path censo;

	OperacionesRenovacion(Path caDir, Path censo) {
		this.caDir = caDir;
		this.censo = censo;
	}

	/** A business error of the service: its text key. */
	private static class ErrorServicio extends Exception {
		ErrorServicio(String clave, String descripcion) {
			super(clave + "|" + descripcion);
		}
	}

	public void handle(HttpExchange exchange) throws IOException {
		String operacion = "";
		String cuerpo;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			Element peticion = primerHijo((Element) dbf.newDocumentBuilder().parse(exchange.getRequestBody())
					.getDocumentElement().getElementsByTagNameNS("*", "Body").item(0));
			operacion = peticion.getLocalName();
			Map<String, String> p = new HashMap<String, String>();
			for (Node n = peticion.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					p.put(n.getLocalName(), n.getTextContent().trim());
				}
			}
			cuerpo = operacion(operacion, p);
		} catch (ErrorServicio e) {
			String[] error = e.getMessage().split("\\|", 2);
			cuerpo = "<ns:Errors xsi:type=\"ns:ErrorsType\"><ns:Error><ns:Codigo>" + error[0]
					+ "</ns:Codigo><ns:Descripcion>" + escapar(error[1]) + "</ns:Descripcion></ns:Error></ns:Errors>";
		} catch (Exception e) {
			cuerpo = "<ns:Errors xsi:type=\"ns:ErrorsType\"><ns:Error><ns:Codigo>" + SOLICITUD_NO_VALIDA
					+ "</ns:Codigo><ns:Descripcion>" + escapar(e.toString()) + "</ns:Descripcion></ns:Error></ns:Errors>";
		}
		byte[] respuesta = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope"
				+ " xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ns=\"" + NS + "\""
				+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><soapenv:Body><ns:" + operacion + "Response>"
				+ cuerpo + "</ns:" + operacion + "Response></soapenv:Body></soapenv:Envelope>")
				.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(200, respuesta.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(respuesta);
		}
	}

	private String operacion(String operacion, Map<String, String> p) throws Exception {
		if (operacion.equals("FinalizarRenovacion")) {
			X509Certificate nuevo = admitido(p.get("CertificadoNuevo"));
			String linea = new Date() + ";" + nuevo.getSerialNumber().toString(16) + ";" + nuevo.getSubjectX500Principal()
					+ ";" + p.get("Resultado") + "\n";
			Files.write(caDir.resolve("finalizadas.txt"), linea.getBytes(StandardCharsets.UTF_8),
					StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			return "<ns:Success xsi:type=\"ns:SuccessType\"/>";
		}
		X509Certificate cert = admitido(p.get("Certificado"));
		verificarFirma(p.get("FirmaDatos"), cert);
		if (operacion.equals("checkDatosCenso")) {
			for (String linea : Files.readAllLines(censo, StandardCharsets.UTF_8)) {
				String[] c = linea.split(";");
				if (c.length == 6 && c[0].equals(p.get("NumDocumento")) && c[1].equals(p.get("CodigoColegio"))) {
					return "<ns:Success xsi:type=\"ns:SuccessType\"/><ns:DatosCertificado xsi:type=\"ns:DatosCertificadoType\">"
							+ "<ns:Nombre>" + escapar(c[2]) + "</ns:Nombre><ns:Apellido1>" + escapar(c[3])
							+ "</ns:Apellido1><ns:Apellido2>" + escapar(c[4]) + "</ns:Apellido2><ns:NumColegiado>"
							+ escapar(c[5]) + "</ns:NumColegiado></ns:DatosCertificado>";
				}
			}
			return "<ns:Success xsi:type=\"ns:SuccessType\"/>";
		}
		X509Certificate renovado;
		if (operacion.equals("renovarCertificadoSinClaves")) {
			renovado = emitir(cert, cert.getPublicKey(), X500Name.getInstance(cert.getSubjectX500Principal().getEncoded()),
					null);
		} else if (operacion.equals("renovarCertificadoConClaves")) {
			JcaPKCS10CertificationRequest csr;
			try {
				csr = new JcaPKCS10CertificationRequest(Base64.getMimeDecoder().decode(p.get("PKCS10")));
				if (!csr.isSignatureValid(new JcaContentVerifierProviderBuilder().build(csr.getSubjectPublicKeyInfo()))) {
					throw new ErrorServicio(PKCS10_NO_VALIDO, "firma del PKCS#10 no valida");
				}
			} catch (ErrorServicio e) {
				throw e;
			} catch (Exception e) {
				throw new ErrorServicio(PKCS10_NO_VALIDO, e.toString());
			}
			Attribute[] extensiones = csr.getAttributes(PKCSObjectIdentifiers.pkcs_9_at_extensionRequest);
			renovado = emitir(cert, csr.getPublicKey(), csr.getSubject(), extensiones.length == 0 ? null : Extensions
					.getInstance(extensiones[0].getAttrValues().getObjectAt(0)));
		} else {
			throw new ErrorServicio(SOLICITUD_NO_VALIDA, "operacion desconocida " + operacion);
		}
		return "<ns:Success xsi:type=\"ns:SuccessType\"><ns:Certificado>"
				+ Base64.getEncoder().encodeToString(renovado.getEncoded()) + "</ns:Certificado></ns:Success>";
	}

	/** The certificate (base64 DER) if the test CA issued it. */
	private X509Certificate admitido(String b64) throws Exception {
		try {
			X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
					new ByteArrayInputStream(Base64.getMimeDecoder().decode(b64)));
			cert.verify(ca().getPublicKey());
			return cert;
		} catch (Exception e) {
			throw new ErrorServicio(CERTIFICADO_NO_ADMITIDO, e.toString());
		}
	}

	/** Checks the XML signature (base64) with the certificate's key, registering the Id/ID attributes it refers to. */
	private static void verificarFirma(String firmaB64, X509Certificate cert) throws ErrorServicio {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			Document doc = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(Base64.getMimeDecoder().decode(firmaB64)));
			NodeList todos = doc.getElementsByTagName("*");
			for (int i = 0; i < todos.getLength(); i++) {
				NamedNodeMap atributos = todos.item(i).getAttributes();
				for (int j = 0; j < atributos.getLength(); j++) {
					if (atributos.item(j).getNodeName().equalsIgnoreCase("Id")) {
						((Element) todos.item(i)).setIdAttribute(atributos.item(j).getNodeName(), true);
					}
				}
			}
			DOMValidateContext contexto = new DOMValidateContext(cert.getPublicKey(), doc.getElementsByTagNameNS(
					XMLSignature.XMLNS, "Signature").item(0));
			if (!XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(contexto).validate(contexto)) {
				throw new ErrorServicio(FIRMA_NO_VALIDA, "la firma no se verifica con el certificado enviado");
			}
		} catch (ErrorServicio e) {
			throw e;
		} catch (Exception e) {
			throw new ErrorServicio(FIRMA_NO_VALIDA, e.toString());
		}
	}

	private X509Certificate emitir(X509Certificate antiguo, PublicKey clave, X500Name sujeto, Extensions pedidas)
			throws Exception {
		X509Certificate ca = ca();
		PrivateKey claveCa;
		try (Reader r = Files.newBufferedReader(caDir.resolve("ca.key"), StandardCharsets.US_ASCII)) {
			claveCa = new JcaPEMKeyConverter().getPrivateKey(
					org.bouncycastle.asn1.pkcs.PrivateKeyInfo.getInstance(new PEMParser(r).readObject()));
		}
		long ahora = System.currentTimeMillis();
		JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(ca, new BigInteger(64, new SecureRandom()),
				new Date(ahora - 60000), new Date(ahora + 730L * 24 * 3600 * 1000), sujeto, clave);
		X509CertificateHolder viejo = new X509CertificateHolder(antiguo.getEncoded());
		for (ASN1ObjectIdentifier oid : new ASN1ObjectIdentifier[] { Extension.certificatePolicies, Extension.keyUsage }) {
			if (viejo.getExtension(oid) != null) {
				b.copyAndAddExtension(oid, viejo.getExtension(oid).isCritical(), viejo);
			}
		}
		if (pedidas != null && pedidas.getExtension(Extension.subjectAlternativeName) != null) {
			b.addExtension(pedidas.getExtension(Extension.subjectAlternativeName));
		}
		JcaX509ExtensionUtils utilidades = new JcaX509ExtensionUtils();
		b.addExtension(Extension.subjectKeyIdentifier, false, utilidades.createSubjectKeyIdentifier(clave));
		b.addExtension(Extension.authorityKeyIdentifier, false, utilidades.createAuthorityKeyIdentifier(ca));
		return new JcaX509CertificateConverter().getCertificate(b.build(new JcaContentSignerBuilder("SHA256withRSA")
				.build(claveCa)));
	}

	private X509Certificate ca() throws Exception {
		try (InputStream in = Files.newInputStream(caDir.resolve("ca.pem"))) {
			return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
		}
	}

	private static Element primerHijo(Element e) {
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		throw new IllegalArgumentException("SOAP Body vacio");
	}

	private static String escapar(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
