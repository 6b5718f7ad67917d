/*
 * Parses one subject distinguished name with two DN classes. The sis.firma.util class exposes each
 * attribute through getters and throws DNSinEException when E is absent. The pkcs11.info.util
 * class returns an empty string for an attribute it does not find, and finds E even after a space
 * or among long attribute names.
 */
package org.dalralio.aca2.apprenovaciononline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.dalralio.aca2.apprenovaciononline.sis.firma.util.DN;
import org.dalralio.aca2.apprenovaciononline.sis.firma.util.excepciones.DNSinEException;
import org.junit.jupiter.api.Test;

class DNTest {

	/**
	 * The quoted O value and the slashes inside O and OU check that each value comes back whole
	 * and without its quotes; CN likewise keeps its spaces and hyphen.
	 */
	static final String SUBJECT = "C=ES,ST=MADRID,L=ALCALA,O=\"ILUSTRE COLEGIO / ICP / 2800\",OU=28001 / 12345,"
			+ "T=ABOGADO,SERIALNUMBER=12345678Z,CN=NOMBRE GARCIA LOPEZ JUAN - NIF 12345678Z,E=juan@example.org";

	@Test
	void estrictoLeeTodasLasPartesYExigeElCorreo() throws Exception {
		DN dn = new DN(SUBJECT);
		assertEquals("NOMBRE GARCIA LOPEZ JUAN - NIF 12345678Z", dn.getCn());
		assertEquals("ILUSTRE COLEGIO / ICP / 2800", dn.getO());
		assertEquals("28001 / 12345", dn.getOu());
		assertEquals("juan@example.org", dn.getEmail());
		assertEquals("ABOGADO", dn.getT());
		assertEquals("12345678Z", dn.getNum_serie());
		assertEquals("ES", dn.getC());
		assertEquals("MADRID", dn.getSt());
		assertEquals("ALCALA", dn.getL());
		// Cutting the string just before ",E=" keeps every other attribute, so the exception can
		// only come from the missing e-mail.
		assertThrows(DNSinEException.class, () -> new DN(SUBJECT.substring(0, SUBJECT.indexOf(",E="))));
	}

	@Test
	void toleranteDaLasPartesYVacioSiFalta() {
		org.dalralio.aca2.apprenovaciononline.pkcs.pkcs11.info.util.DN dn =
				new org.dalralio.aca2.apprenovaciononline.pkcs.pkcs11.info.util.DN(SUBJECT);
		assertEquals("ES", dn.Obtener_c_dn());
		assertEquals("MADRID", dn.Obtener_s_dn());
		assertEquals("ALCALA", dn.Obtener_l_dn());
		assertEquals("ILUSTRE COLEGIO / ICP / 2800", dn.Obtener_o_dn());
		assertEquals("28001 / 12345", dn.Obtener_ou_dn());
		assertEquals("ABOGADO", dn.Obtener_t_dn());
		assertEquals("12345678Z", dn.Obtener_num_serie_dn());
		assertEquals("NOMBRE GARCIA LOPEZ JUAN - NIF 12345678Z", dn.Obtener_cn_dn());
		assertEquals("juan@example.org", dn.Obtener_e_dn());
		// The subject carries no attribute for the issuer's NIF, so this getter yields the empty
		// string.
		assertEquals("", dn.Obtener_nif_emisor_dn());
		// No E attribute at all: the tolerant reader answers with an empty string instead of
		// throwing.
		assertEquals("", new org.dalralio.aca2.apprenovaciononline.pkcs.pkcs11.info.util.DN("CN=X,O=Y").Obtener_e_dn());
		assertEquals("", new org.dalralio.aca2.apprenovaciononline.pkcs.pkcs11.info.util.DN("SURNAME=PEREZ,GIVENNAME=JUAN,TITLE=ABOGADO").Obtener_e_dn());
		// Here E follows ", " with a space, and it must still be found with the space dropped.
		assertEquals("a@b.es", new org.dalralio.aca2.apprenovaciononline.pkcs.pkcs11.info.util.DN("SURNAME=PEREZ, E=a@b.es").Obtener_e_dn());
	}
}
