/*
 * Opens PKCS#11 sessions on a smart-card token and compares certificate serial numbers. The PIN
 * overload first clears any earlier login with a throwaway session, then opens a session and logs
 * in when the token asks for it. The PIN-less overload only opens a session and relies on a login
 * already in place. Both map a TokenException to PinBloqueadoException or PinIncorrectException by
 * searching the exception text.
 */
package org.dalralio.aca2.tarjeta.util;

import iaik.pkcs.pkcs11.Session;
import iaik.pkcs.pkcs11.Token;
import iaik.pkcs.pkcs11.TokenException;
import iaik.pkcs.pkcs11.TokenInfo;

import org.dalralio.aca2.apprenovaciononline.genericClass.exceptions.PinBloqueadoException;
import org.dalralio.aca2.apprenovaciononline.genericClass.exceptions.PinIncorrectException;
import org.dalralio.aca2.apprenovaciononline.genericClass.logger.TrazasSingleton;

public class MetodosGenericos
{
	/**
	 * Returns a serial session without calling login. On a TokenException whose text contains
	 * CKR_USER_ALREADY_LOGGED_IN it calls itself again with a read-write session. Text containing
	 * CKR_PIN_LOCKED or 0x000000A4 gives PinBloqueadoException, and any other token error gives
	 * PinIncorrectException.
	 */
	public static Session openAuthorizedSession( Token token, boolean rwSession, TrazasSingleton trazas ) throws PinIncorrectException, PinBloqueadoException
	{
		try
		{
			trazas.trazaInfo(MetodosGenericos.class.getName(),"################################################################################");
			trazas.trazaInfo(MetodosGenericos.class.getName(),"opening session   sin pin ");
			Session session = token.openSession( true, rwSession, null, null );
			// The result is discarded, but the call still reaches the token, so a failure here is
			// mapped the same way as one from openSession.
			token.getTokenInfo();
			trazas.trazaInfo(MetodosGenericos.class.getName(),"#####################YA SE TIENE EL PIN DEL  ACCESO ANTERIOR  ###########################################################");
			return session;
		}
		catch( TokenException ee )
		{
			trazas.trazaError(MetodosGenericos.class.getName(),"El error es: "+ee.toString());
			if( ( ee.toString().indexOf("CKR_USER_ALREADY_LOGGED_IN")) >= 0 )
			{
				return MetodosGenericos.openAuthorizedSession( token, true, trazas );
			}
			else if( ( ee.toString().indexOf("CKR_PIN_LOCKED") >= 0) || (ee.toString().indexOf("0x000000A4")>=0) )
			{
				trazas.trazaError(MetodosGenericos.class.getName(),"La tarjeta está bloqueada");
				throw new PinBloqueadoException();
			}
			else
			{
				throw new PinIncorrectException();
			}
		}

	}
	public static Session openAuthorizedSession( Token token, boolean rwSession, String userPINString, TrazasSingleton trazas ) throws PinIncorrectException, PinBloqueadoException
	{
		Session session = null;
		try
		{
			// A read-only session is opened and logged out so a login left from earlier use does
			// not carry over; in PKCS#11 the login state belongs to the application on the token,
			// not to one session. Failures are only logged.
			Session abierta = token.openSession( true, false, null, null );
			try
			{
				abierta.logout();
			}
			finally
			{
				abierta.closeSession();
			}
		}
		catch (Exception ee)
		{
			trazas.trazaError(MetodosGenericos.class.getName(),"closeAllSessions  EXCEPTION");
		}

		try
		{
			session = token.openSession( true, rwSession, null, null );
			final TokenInfo tokenInfo = token.getTokenInfo();

			if( tokenInfo.isLoginRequired() )
			{
				// With a protected authentication path the PIN is entered on the reader, so login
				// gets null. Otherwise userPINString must not be null: toCharArray would throw a
				// NullPointerException, which this catch does not handle.
				if( tokenInfo.isProtectedAuthenticationPath() )
				{
					session.login( true, null );
				}
				else
				{
					session.login( true, userPINString.toCharArray() );
				}
			}
			return session;
		}
		catch( TokenException ee )
		{
			trazas.trazaError(MetodosGenericos.class.getName(),"\n\n\nEl error es  openAuthorizedSession: "+ee.toString());
			if( ( ee.toString().indexOf("CKR_USER_ALREADY_LOGGED_IN")) >= 0 )
			{
				trazas.trazaError(MetodosGenericos.class.getName(),"CKR_USER_ALREADY_LOGGED_IN ");
				return MetodosGenericos.openAuthorizedSession( token, true, trazas );
			}
			if( session != null )
			{
				try
				{
					// The session is closed before the PIN exception is thrown; a failure while
					// closing is ignored so the mapped exception still reaches the caller.
					session.closeSession();
				}
				catch( TokenException ec )
				{
				}
			}
			if( ( ee.toString().indexOf("CKR_PIN_LOCKED") >= 0) || (ee.toString().indexOf("0x000000A4")>=0) )
			{
				trazas.trazaError(MetodosGenericos.class.getName(),"La tarjeta está bloqueada");
				throw new PinBloqueadoException();
			}
			else
			{
				throw new PinIncorrectException();
			}
		}

	}

    /**
     * Método que compara dos números de serie de certificado (String) por si son iguales
     * @param num1: número de serie 1 de un certificado
     * @param num2: número de de serie 2 de un certificado
     * @return true: si los números de serie son iguales
     */
	public static boolean compararNumerosSerie(String num1, String num2)
	{
		// The shorter serial is padded with leading zeros before a second, case-insensitive
		// comparison. For example, with "0a1b" and "A1B" the first test fails, "A1B" becomes
		// "0A1B", and the result is true. A null num1 throws NullPointerException.
		String numSerieAux;
		boolean iguales = false;

		if(num1.equalsIgnoreCase(num2)) iguales = true;
		else
			{
				numSerieAux = num2;
				if(num1.length()<numSerieAux.length()) num1 = completar(num1, numSerieAux.length()-num1.length());
				else numSerieAux = completar(numSerieAux, num1.length()-numSerieAux.length());

				if(num1.equalsIgnoreCase(numSerieAux)) iguales = true;
			}

		return iguales;
	}

	/**
	 * Método que sirve para completar con ceros delante el número de serie de un certificado si fuera necesario.
	 * @param numero: número de serie
	 * @param numCeros: número de ceros que hay que anteponer
	 * @return numero de serie completo
	 */
	private static String completar(String numero, int numCeros)
	{
		String completo = numero;
		// A numCeros of zero or less returns the string unchanged.
		for(int i=0; i<numCeros; i++) completo = "0" + completo;
		return completo;
	}
}
