/*
 * Checks that UtilCertificados.obtenerOIDPolitica returns the first OID listed in a certificate's
 * policies extension, and an empty string when the certificate is built with no policies.
 * Certificates come from CertificadoPrueba with serial 10 and one day of validity.
 */
package org.dalralio.aca2.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.dalralio.aca2.apprenovaciononline.genericClass.logger.TrazasSingleton;
import org.dalralio.aca2.apprenovaciononline.pkcs.pkcs11.CertificadoPrueba;
import org.junit.jupiter.api.Test;

class UtilCertificadosTest {

	private static X509Certificate certificado(CertificatePolicies politicas) throws Exception {
		// The validity runs from now to 86,400,000 ms later, which is 24 hours. The policies
		// object is passed as the value of extension 2.5.29.32.
		byte[] der = CertificadoPrueba.crear("C=ES,CN=CA DE PRUEBA", "C=ES,CN=Juan Perez", BigInteger.TEN,
				new Date(), new Date(System.currentTimeMillis() + 86400000L), "2.5.29.32", politicas);
		return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
	}

	@Test
	void laPoliticaEsElPrimerOidDeLaExtensionYVaciaSinElla() throws Exception {
		CertificatePolicies politicas = new CertificatePolicies(new PolicyInformation[] {
				new PolicyInformation(new ASN1ObjectIdentifier("1.3.6.1.4.1.16533.10.2.1")),
				new PolicyInformation(new ASN1ObjectIdentifier("1.3.6.1.4.1.16533.10.3.1")) });
		TrazasSingleton trazas = TrazasSingleton.getInstance();

		// Two policies are present and only the one listed first is expected, so order matters.
		assertEquals("1.3.6.1.4.1.16533.10.2.1", UtilCertificados.obtenerOIDPolitica(certificado(politicas), trazas));
		// A null policies value must give "" rather than null or an exception.
		assertEquals("", UtilCertificados.obtenerOIDPolitica(certificado(null), trazas));
	}
}
