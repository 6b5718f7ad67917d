/*
 * Wraps a client X509Certificate and reads its subject into a DN built from the RFC 1779 form,
 * with the OIDs in NOMBRES_DN printed as short keywords. The constructor does all parsing up
 * front: it rejects a certificate without an expiry date, works out the NIF from the CN or the
 * subject serial number, and can also store a SHA-1 fingerprint in hex. The getters then read the
 * stored DN or the certificate, and several of them throw CNException or DNSinOException when the
 * attribute they need is empty.
 */
package com.zaldevik.core.security.certificate.util;

import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.x500.X500Principal;

import org.dalralio.aca2.apprenovaciononline.genericClass.exceptions.FechaCaducidadException;
import org.dalralio.aca2.apprenovaciononline.sis.firma.util.DN;
import org.dalralio.aca2.apprenovaciononline.sis.firma.util.excepciones.DNSinCNException;
import org.dalralio.aca2.apprenovaciononline.sis.firma.util.excepciones.DNSinEException;
import org.dalralio.aca2.apprenovaciononline.sis.firma.util.excepciones.DNSinOException;
import org.dalralio.aca2.apprenovaciononline.sis.firma.util.excepciones.DNSinOUException;

import com.zaldevik.core.security.certificate.exceptions.CNException;
import com.zaldevik.core.security.certificate.exceptions.OException;
import com.zaldevik.core.trace.ILog;
import com.zaldevik.core.trace.LogFactory;

/**
 * Datos del certificado de cliente, leidos del DN con los nombres de
 * atributo de org.dalralio.aca2.constantes.DnPoliticas (SN, G, TITLE como T,
 * 2.5.4.5 como SERIALNUMBER, E).
 */
public class GenDataCert implements Serializable {
    private static ILog logger = LogFactory.getCoreLog(GenDataCert.class.getName());

    /**
     * Without this map, RFC 1779 output writes these attributes as OID.2.5.4.5= and so on; with
     * it, the serial number appears as SERIALNUMBER=, which the constructor searches for.
     */
    private static final Map<String, String> NOMBRES_DN = new HashMap<String, String>();
    static {
	NOMBRES_DN.put("2.5.4.4", "SN");
	NOMBRES_DN.put("2.5.4.42", "G");
	NOMBRES_DN.put("2.5.4.12", "T");
	NOMBRES_DN.put("2.5.4.5", "SERIALNUMBER");
	NOMBRES_DN.put("1.2.840.113549.1.9.1", "E");
    }

    private X509Certificate certificado;
    private DN dn;
    private String nif;
    /**
     * Stays empty when the constructor is called with conHuella false.
     */
    private String huella = "";

    /**
     * @param conHuella calcula la huella digital (SHA-1) del certificado
     */
    public GenDataCert(X509Certificate certificado, boolean conHuella)
	    throws CertificateException, FechaCaducidadException, CNException,
	    DNSinCNException, DNSinEException, DNSinOUException {
	this.certificado = certificado;
	if (certificado.getNotAfter() == null) {
	    throw new FechaCaducidadException();
	}
	String sujeto = certificado.getSubjectX500Principal().getName(X500Principal.RFC1779, NOMBRES_DN);
	dn = new DN(sujeto);
	// NIF: en el CN "NOMBRE ... - NIF [NIF]" o "... /[NIF] ([ABR])"; si no, en 2.5.4.5
	String cn = dn.getCn();
	// For CN "NOMBRE P Q R - NIF 12X", indexOf gives the start of " - NIF ", and skipping its 7
	// characters leaves "12X".
	if (cn.indexOf(" - NIF ") >= 0) {
	    nif = cn.substring(cn.indexOf(" - NIF ") + 7).trim();
	} else if (cn.indexOf('/') >= 0 && cn.indexOf(" (", cn.indexOf('/')) > 0) {
	    nif = cn.substring(cn.indexOf('/') + 1, cn.indexOf(" (", cn.indexOf('/'))).trim();
	} else if (sujeto.indexOf("SERIALNUMBER=") >= 0) {
	    nif = dn.getNum_serie();
	} else {
	    throw new CNException("CN sin NIF: " + cn);
	}
	// The SHA-1 digest is 20 bytes, so the fingerprint is 40 uppercase hex characters.
	if (conHuella) {
	    try {
		huella = hex(MessageDigest.getInstance("SHA-1").digest(certificado.getEncoded()));
	    } catch (NoSuchAlgorithmException e) {
		// Wrapped so that callers of the constructor handle a single certificate exception type.
		throw new CertificateException(e);
	    }
	}
    }

    public void traza() {
	logger.debug("DN: " + dn.getDn());
	logger.debug("NIF: " + nif + " NUM SERIE: " + getNum_serie() + " CADUCIDAD: " + getFecha_caducidad()
		+ " HUELLA: " + huella);
    }

    public X509Certificate getCertificado() {
	return certificado;
    }

    public DN getDnObject() {
	return dn;
    }

    /** TITLE del titular (ABOGADO, ...). */
    public String getT_dn() throws CNException {
	// An empty TITLE throws here, while getO_dn uses the same empty value as a flag.
	if (dn.getT().equals("")) {
	    throw new CNException("DN sin TITLE: " + dn.getDn());
	}
	return dn.getT();
    }

    /** Nombre y apellidos del CN ("NOMBRE [APELLIDO1] [APELLIDO2] [NOMBRE] - NIF ..." o "... /[NIF] ([ABR])"). */
    public String getNombre() throws CNException {
	String cn = dn.getCn();
	// "NOMBRE " is 7 characters long, so "NOMBRE P Q R - NIF 12X" yields "P Q R".
	if (cn.startsWith("NOMBRE ") && cn.indexOf(" - NIF ") > 0) {
	    return cn.substring(7, cn.indexOf(" - NIF "));
	}
	// Requires a '/' after position 0; for "P Q /12X (ABR)" this yields "P Q".
	if (cn.indexOf('/') > 0) {
	    return cn.substring(0, cn.indexOf('/')).trim();
	}
	throw new CNException("CN sin nombre: " + cn);
    }

    public String getNIF() {
	return nif;
    }

    public String getE_dn() {
	return dn.getEmail();
    }

    public String getOu_dn() {
	return dn.getOu();
    }

    /** O con el codigo y la descripcion de la RA; sin TITLE es el formato de administracion. */
    public O getO_dn() throws OException, DNSinOException {
	if (dn.getO().equals("")) {
	    throw new DNSinOException();
	}
	// The second argument is true exactly when TITLE is empty.
	return new O(dn.getO(), dn.getT().equals(""));
    }

    public Date getFecha_caducidad() {
	return certificado.getNotAfter();
    }

    public String getNum_serie() {
	// Gives the serial as uppercase hex without leading zeros, so 255 becomes FF and 4096 becomes
	// 1000.
	return certificado.getSerialNumber().toString(16).toUpperCase();
    }

    public String getHuella_digitalStr() {
	return huella;
    }

    private static String hex(byte[] datos) {
	StringBuilder sb = new StringBuilder();
	for (byte b : datos) {
	    // Masking with 0xff gives 0 to 255, so byte -1 prints as FF and 10 prints as 0A.
	    sb.append(String.format("%02X", b & 0xff));
	}
	return sb.toString();
    }
}
