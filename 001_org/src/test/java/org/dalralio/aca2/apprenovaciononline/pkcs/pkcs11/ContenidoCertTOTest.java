/*
 * Builds a test certificate with BouncyCastle and parses it with iaik's X509Certificate. It checks
 * what ContenidoCertTO shows: the subject and issuer common names, the subject attributes one per
 * line, the serial as spaced hex bytes, both validity dates as day/month/year times, and the
 * public key algorithm.
 */
package org.dalralio.aca2.apprenovaciononline.pkcs.pkcs11;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.dalralio.aca2.apprenovaciononline.pkcs.pkcs11.TO.ContenidoCertTO;
import org.junit.jupiter.api.Test;

class ContenidoCertTOTest {

	@Test
	void muestraTitularEmisorNumeroDeSerieYFechas() throws Exception {
		Date desde = new Date(1700000000000L);
		Date hasta = new Date(1800000000000L);
		byte[] der = CertificadoPrueba.crear("C=ES,O=Autoridad de Prueba,CN=CA DE PRUEBA",
				"C=ES,O=Entidad,OU=Operadores,CN=Juan Perez (Op.),E=j@x.es", new BigInteger("0a1b2c3d4e5f6071", 16),
				desde, hasta, null, null);

		ContenidoCertTO contenido = new ContenidoCertTO(new iaik.x509.X509Certificate(new ByteArrayInputStream(der)));

		assertEquals("Juan Perez (Op.)", contenido.getEmitidoPara());
		assertEquals("CA DE PRUEBA", contenido.getEmitidoPor());
		// The subject runs from E back to C, each value followed by a comma and a newline, and
		// ends with three empty entries for attributes this subject lacks.
		assertEquals("j@x.es,\nJuan Perez (Op.),\nOperadores,\nEntidad,\nES,\n,\n,\n,\n", contenido.getAsunto());
		assertEquals("0a 1b 2c 3d 4e 5f 60 71 ", contenido.getNum_serie());
		SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		// The expected text is formatted in the default time zone, as ContenidoCertTO is expected
		// to do, so the check holds in any zone.
		assertEquals(formato.format(hasta), contenido.getFechaCaducidad());
		assertEquals(formato.format(desde), contenido.getValidoDesde());
		assertEquals("RSA", contenido.getClavePublica());
	}
}
