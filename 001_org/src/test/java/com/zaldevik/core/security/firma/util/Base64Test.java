/*
 * Encodes random buffers with the project's Base64 class, compares each result with the JDK
 * encoder and decodes it back; it then checks that decoding rejects a foreign character.
 */
package com.zaldevik.core.security.firma.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.util.Random;

import org.dalralio.aca2.apprenovaciononline.genericClass.exceptions.B64Exception;
import org.junit.jupiter.api.Test;

class Base64Test {

	@Test
	void idaYVueltaYRechazaCaracteresMalos() throws Exception {
		// Seed 11 repeats the same bytes on every run. Lengths 0 to 39 cover each length mod 3, so
		// output with no, one and two padding characters is all checked.
		Random azar = new Random(11);
		for (int n = 0; n < 40; n++) {
			byte[] datos = new byte[n];
			azar.nextBytes(datos);
			byte[] b64 = Base64.normalABase64(datos);
			assertEquals(java.util.Base64.getEncoder().encodeToString(datos), new String(b64, StandardCharsets.US_ASCII));
			assertArrayEquals(datos, Base64.base64ANormal(b64));
		}
		// '*' lies outside the Base64 alphabet, so decode must throw B64Exception.
		assertThrows(B64Exception.class, () -> Base64.decode("QU*D".getBytes(StandardCharsets.US_ASCII)));
	}
}
