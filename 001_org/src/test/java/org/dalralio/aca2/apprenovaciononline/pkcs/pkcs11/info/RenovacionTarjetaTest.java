package org.dalralio.aca2.apprenovaciononline.pkcs.pkcs11.info;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import iaik.pkcs.pkcs11.Mechanism;
import iaik.pkcs.pkcs11.Module;
import iaik.pkcs.pkcs11.Notify;
import iaik.pkcs.pkcs11.Session;
import iaik.pkcs.pkcs11.Slot;
import iaik.pkcs.pkcs11.Token;
import iaik.pkcs.pkcs11.TokenException;
import iaik.pkcs.pkcs11.TokenInfo;
import iaik.pkcs.pkcs11.objects.KeyPair;
import iaik.pkcs.pkcs11.objects.PKCS11Object;
import iaik.pkcs.pkcs11.wrapper.PKCS11Constants;
import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;

import java.lang.reflect.Constructor;

import org.dalralio.aca2.apprenovaciononline.genericClass.exceptions.PinBloqueadoException;
import org.dalralio.aca2.apprenovaciononline.pkcs.pkcs11.TO.TarjetaTO;
import org.dalralio.aca2.tarjeta.util.UtilsTarjeta;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * What SoftHSM2 never gives (a blocked PIN, a full card, a PIN on its last try), through the code that maps it: a
 * token whose session answers with the PKCS#11 error, and the token flags.
 */
class RenovacionTarjetaTest {

	private static final String SUBJECT = "CN=\"NOMBRE GARCIA LOPEZ JUAN - NIF 12345678Z\",C=\"ES\"";

	/** The wrapper's exception (by reflection: its other constructor does not compile at release 8). */
	private static TokenException error(long codigo) throws Exception {
		return PKCS11Exception.class.getConstructor(long.class).newInstance(codigo);
	}

	private static Module modulo;

	/** SoftHSM2 (with a token made by the project's script) loaded, for the sessions to be made on. */
	@BeforeAll
	static void modulo() throws Exception {
		Process p = new ProcessBuilder("bash", System.getProperty("stubs.dir") + "/tarjeta/crear-tarjeta.sh",
				System.getProperty("tarjeta.dir")).inheritIO().start();
		assertEquals(0, p.waitFor());
		modulo = Module.getInstance("/usr/lib/softhsm/libsofthsm2.so");
		modulo.initialize(null);
	}

	@AfterAll
	static void finalizar() throws Exception {
		modulo.finalize(null);
	}

	/** A card whose session fails the login (if enLogin is not null) or the key generation with the error. */
	private static TarjetaTO tarjeta(TokenException enLogin, TokenException alGenerarClaves) throws Exception {
		Slot slot = new Slot(modulo, 0L) {
		};
		Token token = new Token(slot) {
			public Session openSession(boolean serial, boolean rw, Object app, Notify notify) {
				return new Session(this, 0L) {
					public void login(boolean usuario, char[] pin) throws TokenException {
						if (enLogin != null) {
							throw enLogin;
						}
					}

					public KeyPair generateKeyPair(Mechanism m, PKCS11Object publica, PKCS11Object privada)
							throws TokenException {
						throw alGenerarClaves;
					}

					public void closeSession() {
					}
				};
			}
		};
		TarjetaTO tarjeta = new TarjetaTO();
		tarjeta.getListaToken().add(token);
		return tarjeta;
	}

	private static String generarPKCS10(long error) throws Exception {
		return new RenovacionTarjeta("1234", tarjeta(null, error(error))).generarPKCS10(SUBJECT, "");
	}

	@Test
	void generarPKCS10_losErroresDeLaTarjetaDanSuCodigo() throws Exception {
		assertEquals(ResultadosRenovacion.TARJETA_LLENA, generarPKCS10(PKCS11Constants.CKR_DEVICE_MEMORY));
		assertEquals(ResultadosRenovacion.PIN_TARJETA_BLOQUEADA, generarPKCS10(PKCS11Constants.CKR_PIN_LOCKED));
		assertEquals(ResultadosRenovacion.PIN_TARJETA_INCORRECTA, generarPKCS10(PKCS11Constants.CKR_PIN_LEN_RANGE));
		assertEquals(ResultadosRenovacion.TOKEN_KO, generarPKCS10(PKCS11Constants.CKR_DEVICE_ERROR));
	}

	@Test
	void pinBloqueadoAlEntrarEnLaTarjeta() {
		assertThrows(PinBloqueadoException.class, () -> new RenovacionTarjeta("0a1b", "1234", tarjeta(
				error(PKCS11Constants.CKR_PIN_LOCKED), null)));
	}

	/** Token information with the flags (by reflection: its constructor takes the JDK's CK_TOKEN_INFO). */
	private static TokenInfo tokenInfo(long flags) throws Exception {
		Class<?> version = Class.forName("sun.security.pkcs11.wrapper.CK_VERSION");
		Object v = version.getConstructor(int.class, int.class).newInstance(2, 6);
		char[] c = new char[0];
		Object info = Class.forName("sun.security.pkcs11.wrapper.CK_TOKEN_INFO").getConstructors()[0].newInstance(c, c,
				c, c, flags, 0L, 0L, 0L, 0L, 255L, 4L, 0L, 0L, 0L, 0L, v, v, c);
		Constructor<TokenInfo> constructor = TokenInfo.class.getDeclaredConstructor(info.getClass());
		constructor.setAccessible(true);
		return constructor.newInstance(info);
	}

	@Test
	void intentosDePinQueQuedan() throws Exception {
		UtilsTarjeta utils = new UtilsTarjeta(null);
		assertEquals(3, (int) utils.dameNumeroIntentosPin(tokenInfo(0)));
		assertEquals(2, (int) utils.dameNumeroIntentosPin(tokenInfo(PKCS11Constants.CKF_USER_PIN_COUNT_LOW)));
		assertEquals(1, (int) utils.dameNumeroIntentosPin(tokenInfo(PKCS11Constants.CKF_USER_PIN_COUNT_LOW
				| PKCS11Constants.CKF_USER_PIN_FINAL_TRY)));
		assertEquals(0, (int) utils.dameNumeroIntentosPin(tokenInfo(PKCS11Constants.CKF_USER_PIN_LOCKED)));
	}
}
