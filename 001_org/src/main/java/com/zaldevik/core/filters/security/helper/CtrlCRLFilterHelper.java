/*
 * Checks whether a client certificate appears on the CRL named in its own CRL distribution point
 * extension. comprobarEstadoRevocacion calls estaEnCRL, which downloads the CRL from the first URI
 * it finds. emisor then picks the configured CA whose subject equals the CRL issuer, the CRL
 * signature is verified with that CA's key, and the CRL is asked about the certificate. leerCAs
 * reads the CA file named in the settings on every call and is also used by CtrlOCSPFilterHelper.
 */
package com.zaldevik.core.filters.security.helper;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;

import com.zaldevik.core.security.certificate.exceptions.CertificadoRevocadoException;
import com.zaldevik.core.security.certificate.exceptions.NoHayCertificadoException;
import com.zaldevik.core.security.certificate.util.GenDataCert;
import com.zaldevik.core.settings.SettingsSingleton;
import com.zaldevik.core.trace.ILog;
import com.zaldevik.core.trace.LogFactory;

/**
 * Comprueba el certificado contra la CRL de su punto de distribucion (firmada
 * por una de las CAs del fichero com.zaldevik.core.filter.CAs.fichero).
 */
public class CtrlCRLFilterHelper {
    private static ILog logger = LogFactory.getCoreLog(CtrlCRLFilterHelper.class.getName());

    /** Clave de los ajustes con el fichero (PEM o DER) de los certificados de las CAs. */
    static final String CLAVE_CAS = "com.zaldevik.core.filter.CAs.fichero";

    /**
     * @throws CertificadoRevocadoException si esta en la CRL o la CRL no se
     *             puede leer o verificar
     */
    public static void comprobarEstadoRevocacion(GenDataCert datosCert)
	    throws CertificadoRevocadoException, NoHayCertificadoException {
	// A null holder is rejected before any network or file access.
	if (datosCert == null) {
	    throw new NoHayCertificadoException();
	}
	X509Certificate cert = datosCert.getCertificado();
	boolean revocado;
	// Any failure (download, parse, unknown issuer, bad signature, missing CA file) becomes
	// CertificadoRevocadoException, so a CRL that cannot be checked is reported the same way as a
	// revoked certificate.
	try {
	    revocado = estaEnCRL(cert);
	} catch (Exception e) {
	    logger.error("No se pudo comprobar la CRL: " + e);
	    throw new CertificadoRevocadoException("No se pudo comprobar la CRL: " + e);
	}
	if (revocado) {
	    throw new CertificadoRevocadoException("Certificado " + datosCert.getNum_serie() + " en la CRL");
	}
    }

    /**
     * Returns false when the certificate names no distribution point or no full-name URI;
     * otherwise returns the answer of the first URI only, without trying later points.
     */
    private static boolean estaEnCRL(X509Certificate cert) throws Exception {
	byte[] ext = cert.getExtensionValue(Extension.cRLDistributionPoints.getId());
	if (ext == null) {
	    logger.debug("Certificado sin punto de distribucion de CRL");
	    return false;
	}
	// getExtensionValue returns the DER OCTET STRING wrapper, so its octets must be unwrapped
	// before the CRLDistPoint sequence can be parsed.
	CRLDistPoint puntos = CRLDistPoint.getInstance(ASN1OctetString.getInstance(ext).getOctets());
	for (DistributionPoint punto : puntos.getDistributionPoints()) {
	    DistributionPointName nombre = punto.getDistributionPoint();
	    // Points given only as a name relative to the CRL issuer, or with no name, cannot be
	    // turned into a URL and are skipped.
	    if (nombre == null || nombre.getType() != DistributionPointName.FULL_NAME) {
		continue;
	    }
	    for (GeneralName gn : GeneralNames.getInstance(nombre.getName()).getNames()) {
		if (gn.getTagNo() == GeneralName.uniformResourceIdentifier) {
		    String url = gn.getName().toString();
		    logger.debug("CRL: " + url);
		    X509CRL crl;
		    // The stream is closed in the finally block even when the CRL bytes fail to parse.
		    InputStream in = new URL(url).openStream();
		    try {
			crl = (X509CRL) CertificateFactory.getInstance("X.509").generateCRL(in);
		    } finally {
			in.close();
		    }
		    // Verifying before isRevoked means a CRL not signed by a configured CA throws instead
		    // of being consulted.
		    crl.verify(emisor(crl.getIssuerX500Principal().getName()).getPublicKey());
		    return crl.isRevoked(cert);
		}
	    }
	}
	return false;
    }

    private static X509Certificate emisor(String nombre) throws Exception {
	for (X509Certificate ca : leerCAs()) {
	    // Names are compared as RFC 2253 strings, so the CA subject must match the CRL issuer
	    // character for character, including attribute order.
	    if (ca.getSubjectX500Principal().getName().equals(nombre)) {
		return ca;
	    }
	}
	throw new Exception("Emisor no reconocido: " + nombre);
    }

    /** Los certificados de las CAs de confianza (clave com.zaldevik.core.filter.CAs.fichero). */
    static List<X509Certificate> leerCAs() throws Exception {
	List<X509Certificate> cas = new ArrayList<X509Certificate>();
	// The file is reopened on each call, so a changed file takes effect on the next check; a
	// missing key or file throws.
	InputStream in = new FileInputStream(SettingsSingleton.getInstance().getConfiguration().getProperty(CLAVE_CAS));
	try {
	    // generateCertificates reads every certificate in the file, PEM or DER, so several CAs can
	    // share one file.
	    for (Certificate c : CertificateFactory.getInstance("X.509").generateCertificates(in)) {
		cas.add((X509Certificate) c);
	    }
	} finally {
	    in.close();
	}
	return cas;
    }
}
