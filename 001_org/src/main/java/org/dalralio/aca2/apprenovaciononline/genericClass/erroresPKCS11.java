/*
 * Turns the text of a PKCS#11 error into the application's own exceptions by searching it for
 * known return-value names. Each static method covers one kind of card operation and throws on the
 * first name it finds. When no name is present it returns normally, so the caller must still
 * handle the unmatched error, and a null text makes indexOf throw NullPointerException. The same
 * name can mean different things in different methods: CKR_TOKEN_NOT_RECOGNIZED is an access
 * failure in one method and an uninitialised card in another.
 */
package org.dalralio.aca2.apprenovaciononline.genericClass;

import org.dalralio.aca2.apprenovaciononline.genericClass.exceptions.AccesoTarjetaKOException;
import org.dalralio.aca2.apprenovaciononline.genericClass.exceptions.PinBloqueadoException;
import org.dalralio.aca2.apprenovaciononline.genericClass.exceptions.PinIncorrectException;
import org.dalralio.aca2.apprenovaciononline.genericClass.exceptions.TarjetaNoInicializadaException;
import org.dalralio.aca2.apprenovaciononline.genericClass.exceptions.TarjetaSinMemoriaException;

public class erroresPKCS11 {

	private static String CKR_PIN_LOCKED              = "CKR_PIN_LOCKED";// 0x000000A4
	private static String CKR_PIN_INCORRECT           = "CKR_PIN_INCORRECT";// 0x000000A0
	private static String CKR_PIN_LEN_RANGE           = "CKR_PIN_LEN_RANGE";// 0x000000A2
	private static String CKR_DEVICE_ERROR            = "CKR_DEVICE_ERROR";// 0x00000030
	private static String CKR_DEVICE_MEMORY           = "CKR_DEVICE_MEMORY";// 0x00000031
	private static String CKR_TOKEN_NOT_RECOGNIZED    = "CKR_TOKEN_NOT_RECOGNIZED";// 0x000000E1
	private static String CKR_TOKEN_NOT_PRESENT       = "CKR_TOKEN_NOT_PRESENT"; // 0x000000E0
	
	
	static public void tratarErrorLogin(String exceptionStr) throws PinBloqueadoException,PinIncorrectException {
		// The lock check runs first, so a text naming both CKR_PIN_LOCKED and CKR_PIN_INCORRECT
		// raises PinBloqueadoException.
		if (exceptionStr.indexOf(CKR_PIN_LOCKED)>=0){
			throw new PinBloqueadoException();
		}
		// Un PIN con longitud fuera de rango se trata igual que un PIN incorrecto
		if (exceptionStr.indexOf(CKR_PIN_INCORRECT)>=0 ||
			exceptionStr.indexOf(CKR_PIN_LEN_RANGE)>=0){
			throw new PinIncorrectException();
		}
	}
	
	static public void tratarErrorAccesoTarjeta(String exceptionStr) throws AccesoTarjetaKOException, TarjetaSinMemoriaException, PinIncorrectException{
		if (exceptionStr.indexOf(CKR_DEVICE_ERROR)>=0 ||
			exceptionStr.indexOf(CKR_TOKEN_NOT_RECOGNIZED)>=0 ||
			exceptionStr.indexOf(CKR_TOKEN_NOT_PRESENT)>=0){
			throw new AccesoTarjetaKOException();		
		}
		if (exceptionStr.indexOf(CKR_DEVICE_MEMORY)>=0){
			throw new TarjetaSinMemoriaException();		
		}
		// Only a text without the device or memory names reaches this check, which reports an
		// out-of-range PIN length as an incorrect PIN.
		if (exceptionStr.indexOf(CKR_PIN_LEN_RANGE)>=0){
			throw new PinIncorrectException();		
		}
	}

	static public void tratarErrorAccesoInfoTarjeta(String exceptionStr) throws TarjetaNoInicializadaException{
		if (exceptionStr.indexOf(CKR_TOKEN_NOT_RECOGNIZED)>=0){
			throw new TarjetaNoInicializadaException();		
		}
	}

}
