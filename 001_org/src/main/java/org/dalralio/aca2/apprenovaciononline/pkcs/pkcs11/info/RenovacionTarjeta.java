package org.dalralio.aca2.apprenovaciononline.pkcs.pkcs11.info;

import iaik.pkcs.pkcs11.Module;

import org.dalralio.aca2.apprenovaciononline.pkcs.pkcs11.TO.TarjetaTO;

/**
 * Renovacion del certificado en la tarjeta. Pendiente (issue 6): de momento solo la firma de los miembros que
 * AppWindow llama, para compilar.
 */
public class RenovacionTarjeta {

	public RenovacionTarjeta(String pin, TarjetaTO tarjeta) throws Exception {
		throw new UnsupportedOperationException("RenovacionTarjeta");
	}

	public RenovacionTarjeta(String numSerie, String pin, TarjetaTO tarjeta) throws Exception {
		throw new UnsupportedOperationException("RenovacionTarjeta");
	}

	public void eliminarClavesHuerfanas(Module modulo, String idSlot) throws Exception {
		throw new UnsupportedOperationException("eliminarClavesHuerfanas");
	}

	public String generarPKCS10(String subject, String san) throws Exception {
		throw new UnsupportedOperationException("generarPKCS10");
	}

	public void comprobarSiEsValido(String certificadoB64) throws Exception {
		throw new UnsupportedOperationException("comprobarSiEsValido");
	}

	public void eliminarCertificadoAntiguo() throws Exception {
		throw new UnsupportedOperationException("eliminarCertificadoAntiguo");
	}

	public void importarCertificado(String certificadoB64, boolean esRaiz) throws Exception {
		throw new UnsupportedOperationException("importarCertificado");
	}
}
