/*
 * Checks both Base64 codecs against java.util.Base64, with round trips, and their rejection of a
 * character outside the alphabet. It also checks two helpers in util: one prints a serial number
 * as spaced hex bytes, the other rewrites a Date.toString string as a day/month/year time.
 */
package org.dalralio.aca2.apprenovaciononline;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Random;

import org.dalralio.aca2.apprenovaciononline.genericClass.util;
import org.dalralio.aca2.apprenovaciononline.genericClass.exceptions.FechaCaducidadException;
import org.junit.jupiter.api.Test;

class Base64Test {

	@Test
	void ambasCodificacionesIdaYVuelta() throws Exception {
		Random azar = new Random(7);
		// Lengths 0 to 39 cover every remainder modulo 3, so encodings with no, one and two
		// padding characters all occur, plus the empty string.
		for (int n = 0; n < 40; n++) {
			byte[] datos = new byte[n];
			azar.nextBytes(datos);
			String esperado = java.util.Base64.getEncoder().encodeToString(datos);
			byte[] b1 = org.dalralio.aca2.apprenovaciononline.firma.core.B64.Base64.encode(datos);
			byte[] b2 = org.dalralio.aca2.apprenovaciononline.sis.firma.util.Base64.encode(datos);
			assertEquals(esperado, new String(b1, StandardCharsets.US_ASCII));
			assertEquals(esperado, new String(b2, StandardCharsets.US_ASCII));
			assertArrayEquals(datos, org.dalralio.aca2.apprenovaciononline.firma.core.B64.Base64.decode(b1));
			assertArrayEquals(datos, org.dalralio.aca2.apprenovaciononline.sis.firma.util.Base64.decode(b2));
		}
		// '*' is not a Base64 character, so each decoder must throw its own B64Exception class;
		// the two exception types are distinct classes in different packages.
		byte[] malo = "QU*D".getBytes(StandardCharsets.US_ASCII);
		assertThrows(org.dalralio.aca2.apprenovaciononline.firma.core.B64.excepciones.B64Exception.class,
				() -> org.dalralio.aca2.apprenovaciononline.firma.core.B64.Base64.decode(malo));
		assertThrows(org.dalralio.aca2.apprenovaciononline.sis.firma.util.excepciones.B64Exception.class,
				() -> org.dalralio.aca2.apprenovaciononline.sis.firma.util.Base64.decode(malo));
	}

	@Test
	void numeroDeSerieYFechaLegibles() throws Exception {
		// 0x0a1b equals decimal 2587, so the BigInteger and String overloads get the same value.
		// Each byte becomes two lowercase hex digits and a space, and the leading zero of 0a is
		// kept.
		assertEquals("0a 1b ", util.obtenerNumSeriePretty(new BigInteger("0a1b", 16)));
		assertEquals("0a 1b ", util.obtenerNumSeriePretty("2587"));
		Calendar fecha = Calendar.getInstance();
		fecha.clear();
		fecha.set(2027, Calendar.JANUARY, 7, 13, 5, 9);
		// Date.toString gives the weekday, month name, time, zone and year form; formatearFecha
		// must turn it into 07/01/2027 13:05:09.
		assertEquals("07/01/2027 13:05:09", util.formatearFecha(fecha.getTime().toString()));
		// A bare day/month/year string is not in the toString layout and is refused with
		// FechaCaducidadException.
		assertThrows(FechaCaducidadException.class, () -> util.formatearFecha("07/01/2027"));
	}
}
