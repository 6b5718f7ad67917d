/*
 * Validates a one-certificate path with the JDK PKIX validator, using every certificate from the
 * CA file as a trust anchor, and checks revocation by OCSP for that end certificate only. A
 * validation failure is mapped by its BasicReason to a specific exception: revoked, expired, not
 * yet valid or revocation status unknown. Any other reason, and any other error, becomes
 * CertificadoFirmaCAsKOException. idCliente is used only in the debug log.
 */
package com.zaldevik.core.filters.security.helper;

import java.security.cert.CertPathValidator;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertPathValidatorException.BasicReason;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXParameters;
import java.security.cert.PKIXRevocationChecker;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

import org.dalralio.aca2.apprenovaciononline.exceptions.CertificadoFirmaCAsKOException;
import org.dalralio.aca2.apprenovaciononline.exceptions.CertificadoFirmaCaducadoException;
import org.dalralio.aca2.apprenovaciononline.exceptions.CertificadoFirmaSinVigenciaException;

import com.zaldevik.core.exception.CertificadoFirmaCRLSKOException;
import com.zaldevik.core.security.certificate.exceptions.CertificadoRevocadoException;
import com.zaldevik.core.security.certificate.exceptions.NoHayCertificadoException;
import com.zaldevik.core.security.certificate.util.GenDataCert;
import com.zaldevik.core.trace.ILog;
import com.zaldevik.core.trace.LogFactory;

/**
 * Valida el certificado (PKIX del JDK) contra las CAs de
 * com.zaldevik.core.filter.CAs.fichero, preguntando su estado al responder
 * OCSP que nombra el propio certificado (Authority Information Access).
 */
public class CtrlOCSPFilterHelper {
    private static ILog logger = LogFactory.getCoreLog(CtrlOCSPFilterHelper.class.getName());

    public static void comprobarEstadoRevocacion(GenDataCert datosCert, String idCliente)
	    throws CertificadoRevocadoException, CertificadoFirmaCaducadoException,
	    CertificadoFirmaCAsKOException, CertificadoFirmaSinVigenciaException,
	    CertificadoFirmaCRLSKOException, NoHayCertificadoException {
	if (datosCert == null) {
	    throw new NoHayCertificadoException();
	}
	logger.debug("OCSP, cliente " + idCliente + ", certificado " + datosCert.getNum_serie());
	try {
	    // A TrustAnchor with null name constraints places no limit on the names the CA may issue.
	    Set<TrustAnchor> anclas = new HashSet<TrustAnchor>();
	    for (X509Certificate ca : CtrlCRLFilterHelper.leerCAs()) {
		anclas.add(new TrustAnchor(ca, null));
	    }
	    CertPathValidator validador = CertPathValidator.getInstance("PKIX");
	    // Once added to the parameters, this checker replaces the validator's default revocation
	    // checking.
	    PKIXRevocationChecker ocsp = (PKIXRevocationChecker) validador.getRevocationChecker();
	    // ONLY_END_ENTITY limits the check to the client certificate, and NO_FALLBACK stops a CRL
	    // retry when OCSP gives no answer, which then surfaces as UNDETERMINED_REVOCATION_STATUS.
	    ocsp.setOptions(EnumSet.of(PKIXRevocationChecker.Option.ONLY_END_ENTITY,
		    PKIXRevocationChecker.Option.NO_FALLBACK));
	    // PKIXParameters throws InvalidAlgorithmParameterException for an empty anchor set, so an
	    // empty CA file ends in CertificadoFirmaCAsKOException.
	    PKIXParameters parametros = new PKIXParameters(anclas);
	    parametros.addCertPathChecker(ocsp);
	    // The path holds only the client certificate, so it must be issued directly by one of the
	    // anchors; validity is checked at the current time.
	    validador.validate(CertificateFactory.getInstance("X.509").generateCertPath(
		    Collections.singletonList(datosCert.getCertificado())), parametros);
	} catch (CertPathValidatorException e) {
	    logger.error("OCSP: " + e.getReason() + " " + e.getMessage());
	    if (e.getReason() == BasicReason.REVOKED) {
		throw new CertificadoRevocadoException(e.getMessage());
	    } else if (e.getReason() == BasicReason.EXPIRED) {
		throw new CertificadoFirmaCaducadoException(e.getMessage());
	    } else if (e.getReason() == BasicReason.NOT_YET_VALID) {
		throw new CertificadoFirmaSinVigenciaException(e.getMessage());
	    } else if (e.getReason() == BasicReason.UNDETERMINED_REVOCATION_STATUS) {
		throw new CertificadoFirmaCRLSKOException(e.getMessage());
	    }
	    // Any other reason, for example no matching trust anchor or a bad signature, ends here.
	    throw new CertificadoFirmaCAsKOException(e.getMessage());
	} catch (Exception e) {
	    logger.error("OCSP: " + e);
	    throw new CertificadoFirmaCAsKOException(e.toString());
	}
    }
}
