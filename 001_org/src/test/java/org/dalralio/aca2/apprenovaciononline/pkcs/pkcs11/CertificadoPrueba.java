package org.dalralio.aca2.apprenovaciononline.pkcs.pkcs11;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Date;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/** Test certificates made with BouncyCastle. */
public final class CertificadoPrueba {

	private CertificadoPrueba() {
	}

	/** DER of a certificate for subject, signed by a fresh key in the name of issuer; extension may be null. */
	public static byte[] crear(String issuer, String subject, BigInteger serial, Date desde, Date hasta,
			String extensionOid, ASN1Encodable extension) throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(1024);
		KeyPair kp = kpg.generateKeyPair();
		X509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(new X500Name(issuer), serial, desde, hasta,
				new X500Name(subject), kp.getPublic());
		if (extension != null) {
			b.addExtension(new org.bouncycastle.asn1.ASN1ObjectIdentifier(extensionOid), false, extension);
		}
		return b.build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate())).getEncoded();
	}
}
