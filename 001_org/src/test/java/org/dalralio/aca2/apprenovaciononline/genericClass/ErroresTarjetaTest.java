/*
 * Checks how PKCS#11 error codes become the application's exceptions, and that detectorTarjeta
 * refuses a blank or empty token description. The error text comes from the wrapper's own
 * PKCS11Exception, so the mapping is fed the same toString form it receives from real card calls.
 */
package org.dalralio.aca2.apprenovaciononline.genericClass;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertThrows;

import iaik.pkcs.pkcs11.wrapper.PKCS11Constants;
import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;

import org.dalralio.aca2.apprenovaciononline.genericClass.exceptions.AccesoTarjetaKOException;
import org.dalralio.aca2.apprenovaciononline.genericClass.exceptions.PinBloqueadoException;
import org.dalralio.aca2.apprenovaciononline.genericClass.exceptions.PinIncorrectException;
import org.dalralio.aca2.apprenovaciononline.genericClass.exceptions.TarjetaSinMemoriaException;
import org.dalralio.aca2.apprenovaciononline.pkcs.pkcs11.info.util.detectorTarjeta;
import org.junit.jupiter.api.Test;

class ErroresTarjetaTest {

	/** El texto de la excepción que da el wrapper (por reflexión: su otro constructor no compila a release 8). */
	private static String error(long codigo) throws Exception {
		return PKCS11Exception.class.getConstructor(long.class).newInstance(codigo).toString();
	}

	@Test
	void traduceLosErroresPKCS11() {
		// tratarErrorLogin gives a locked PIN and a wrong PIN their own exceptions and lets a
		// device error pass. tratarErrorAccesoTarjeta instead turns that device error into
		// AccesoTarjetaKOException and a full device memory into TarjetaSinMemoriaException.
		assertThrows(PinBloqueadoException.class, () -> erroresPKCS11.tratarErrorLogin(error(PKCS11Constants.CKR_PIN_LOCKED)));
		assertThrows(PinIncorrectException.class, () -> erroresPKCS11.tratarErrorLogin(error(PKCS11Constants.CKR_PIN_INCORRECT)));
		assertDoesNotThrow(() -> erroresPKCS11.tratarErrorLogin(error(PKCS11Constants.CKR_DEVICE_ERROR)));
		assertThrows(AccesoTarjetaKOException.class,
				() -> erroresPKCS11.tratarErrorAccesoTarjeta(error(PKCS11Constants.CKR_DEVICE_ERROR)));
		assertThrows(TarjetaSinMemoriaException.class,
				() -> erroresPKCS11.tratarErrorAccesoTarjeta(error(PKCS11Constants.CKR_DEVICE_MEMORY)));
	}

	@Test
	void rechazaUnaTarjetaEnBlanco() {
		// A token whose label marks it blank, with unknown manufacturer and model, is refused, and
		// so is one with every text field empty. A token with a label, manufacturer, serial and
		// model filled in is accepted.
		assertThrows(AccesoTarjetaKOException.class,
				() -> new detectorTarjeta("Blank Token\0", "Unknown", "Unknown", "", true, 4, 8).comprobarTarjeta());
		assertThrows(AccesoTarjetaKOException.class,
				() -> new detectorTarjeta("", "", "", "", false, 4, 8).comprobarTarjeta());
		assertDoesNotThrow(() -> new detectorTarjeta("ACA TEST", "SoftHSM project", "1a2b", "SoftHSM v2", true, 4, 255)
				.comprobarTarjeta());
	}
}
