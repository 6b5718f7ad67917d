/*
 * Checks that ObjectIDACA.obtenerSubjectName keeps the attributes of a subject string in the given
 * order. Each name maps to its object identifier, and a dotted OID is used as it stands. A type
 * name the method does not know is refused with IllegalArgumentException.
 */
package org.dalralio.aca2.apprenovaciononline.pkcs.pkcs11;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.dalralio.aca2.apprenovaciononline.pkcs.pkcs11.info.util.ObjectIDACA;
import org.junit.jupiter.api.Test;

class ObjectIDACATest {

	@Test
	void elSujetoLlevaLosAtributosEnElOrdenDado() {
		// The result is encoded and read back as a BouncyCastle X500Name so that its RDNs, types
		// and values can be checked one by one.
		X500Name nombre = X500Name.getInstance(ObjectIDACA.obtenerSubjectName(
				"C=ES,O=Entidad,OU=Ops,CN=Ana,E=a@b.es,1.3.6.1.4.1.16533.30.3=2800,SERIALNUMBER=12345678Z").getEncoded());

		// Each row pairs the expected OID with its value: E becomes the PKCS#9 emailAddress
		// identifier and SERIALNUMBER becomes 2.5.4.5.
		String[][] esperado = { { "2.5.4.6", "ES" }, { "2.5.4.10", "Entidad" }, { "2.5.4.11", "Ops" },
				{ "2.5.4.3", "Ana" }, { "1.2.840.113549.1.9.1", "a@b.es" }, { "1.3.6.1.4.1.16533.30.3", "2800" },
				{ "2.5.4.5", "12345678Z" } };
		RDN[] rdns = nombre.getRDNs();
		assertEquals(esperado.length, rdns.length);
		for (int i = 0; i < rdns.length; i++) {
			assertEquals(esperado[i][0], rdns[i].getFirst().getType().getId());
			assertEquals(esperado[i][1], IETFUtils.valueToString(rdns[i].getFirst().getValue()));
		}
		// un tipo que no esta en la lista no da un nombre sin tipo
		assertThrows(IllegalArgumentException.class, () -> ObjectIDACA.obtenerSubjectName("CN=Ana,EMAILADDRESS=a@b.es"));
	}
}
