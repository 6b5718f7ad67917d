/*
 * Collects the hex serial numbers of the X.509 certificate objects on each PKCS#11 token in a list
 * into one string, each serial followed by "#". For each token, a read-only session is opened,
 * searched with findObjectsInit, findObjects and findObjectsFinal in that order, and closed in
 * finally. obtenerNumSeriePretty pads each serial to an even length.
 */
package org.dalralio.aca2.apprenovaciononline.pkcs.pkcs11.info;

import iaik.pkcs.pkcs11.Session;
import iaik.pkcs.pkcs11.Token;
import iaik.pkcs.pkcs11.TokenException;
import iaik.pkcs.pkcs11.objects.X509PublicKeyCertificate;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

public class comTarjeta {	 
	
	/**
	 * Método que devuelve una lista de certificados. CADA CETIFICADO SE REPRESENTA POR SU NUM DE SERIE (EN HEXADECIMAL)
	 * @param tokens
	 * @param dllName
	 * @return String
	 * @throws TokenException
	 */
	public static String getCertificados (ArrayList tokens, String dllName) throws TokenException
	  {
	    Token miToken = null; 
	    String lista_certificados="";
	    
	    int numTokens = tokens.size();
	    for (int k = 0;k<numTokens;k++)
	    {
	    	miToken = (Token)tokens.get(k);	    	
	    	miToken.getTokenInfo(); 
	      	    
	        // No login is done, so the search sees only objects readable without the PIN.
	        Session session = miToken.openSession(Token.SessionType.SERIAL_SESSION, Token.SessionReadWriteBehavior.RO_SESSION, null, null);
	        
	        try
	        {
	        	session.getSessionInfo();
	        	
	        	X509PublicKeyCertificate x509publickeycertificate = new X509PublicKeyCertificate();	        	
			      session.findObjectsInit(x509publickeycertificate);
			      // One object is fetched per call, and an empty array ends the loop.
			      for(iaik.pkcs.pkcs11.objects.PKCS11Object[] objetos = session.findObjects(1);
			         objetos.length > 0; objetos = session.findObjects(1))
				   {

	        	    X509PublicKeyCertificate certificadoTarjeta = (X509PublicKeyCertificate)objetos[0];
	                
	                byte encoded[]= certificadoTarjeta.getValue().getByteArrayValue();
	                
	                try
					{  
	                	ByteArrayInputStream inputStr       = new ByteArrayInputStream(encoded);  
	                	CertificateFactory cf               = CertificateFactory.getInstance("X.509");	    
	                	X509Certificate cert                = (X509Certificate)cf.generateCertificate(inputStr);
	                	lista_certificados = lista_certificados+ obtenerNumSeriePretty(cert.getSerialNumber().toString(16))+"#";	    
	    	    
				    }
				    catch (CertificateException e1)
					{	
					    // A value that fails to parse is skipped, and the search goes on.
					    e1.printStackTrace();
					}
				    				   
			      }     
			      session.findObjectsFinal();

	        }
	        catch(RuntimeException e)
	      { 	    
			  // A RuntimeException abandons this token's search without reaching findObjectsFinal,
			  // and the loop moves to the next token; a TokenException reaches the caller after
			  // the session is closed.
			  e.printStackTrace();
	      } 
	      finally
	      {
	        // close Session
	    	  if (session != null) session.closeSession();
	      }
	    
	    }
	   
	    // Empty when no token holds a parsable certificate.
	    return (lista_certificados);
	  }
	
	/**
	 * El numero BigInteger toString(16) puede dar un resultado erroneo si las primeras cifras son cero.
	 * @param num_serieB16
	 * @return numSeriePretty
	 */
	public static String obtenerNumSeriePretty(String num_serieB16)
	{
		String numSeriePretty = num_serieB16;
		
		// BigInteger drops leading zeros, so serial 0x0ABC prints as "abc"; one zero is prepended,
		// giving "0abc", while even-length strings pass unchanged.
		if(num_serieB16.length()%2!=0)   
		{						
			numSeriePretty = "0"+num_serieB16;
		}
		
		return numSeriePretty;		
		
	}	
  
  
}
