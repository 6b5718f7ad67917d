/*
 * An applet that loads a PKCS#11 library, reads a smart card's certificates and keys, and reports
 * the outcome to the hosting page. init builds the logger and fills lista with every module that
 * loaded and initialized. start then lists the card's objects through obtenerObjetosTarjeta, and
 * destroy finalizes each module in lista. getTokenTarjeta looks up the current card through
 * TarjetaTO and returns a result code to the page's JavaScript function interpretarResultado.
 * getTokenTarjetaPruEclipse runs the same lookup without a browser and walks certificates, public
 * keys and private keys. Every method that logs through trazas or reads lista needs init to have
 * run first.
 */
package org.dalralio.aca2.apprenovaciononline.pkcs.pkcs11.info;

import iaik.pkcs.pkcs11.Module;
import iaik.pkcs.pkcs11.Session;
import iaik.pkcs.pkcs11.SessionInfo;
import iaik.pkcs.pkcs11.Slot;
import iaik.pkcs.pkcs11.Token;
import iaik.pkcs.pkcs11.TokenException;
import iaik.pkcs.pkcs11.TokenInfo;
import iaik.pkcs.pkcs11.objects.ByteArrayAttribute;
import iaik.pkcs.pkcs11.objects.PrivateKey;
import iaik.pkcs.pkcs11.objects.PublicKey;
import iaik.pkcs.pkcs11.objects.X509AttributeCertificate;
import iaik.pkcs.pkcs11.objects.X509PublicKeyCertificate;
import iaik.pkcs.pkcs11.wrapper.PKCS11Constants;

import java.applet.Applet;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

import netscape.javascript.JSObject;

import org.dalralio.aca2.apprenovaciononline.genericClass.erroresPKCS11;
import org.dalralio.aca2.apprenovaciononline.genericClass.exceptions.NoHayTarjetaException;
import org.dalralio.aca2.apprenovaciononline.genericClass.exceptions.PinBloqueadoException;
import org.dalralio.aca2.apprenovaciononline.genericClass.exceptions.PinIncorrectException;
import org.dalralio.aca2.apprenovaciononline.genericClass.exceptions.TarjetaNoSoportadaException;
import org.dalralio.aca2.apprenovaciononline.genericClass.logger.TrazasSingleton;
import org.dalralio.aca2.apprenovaciononline.pkcs.pkcs11.TO.CertificadoTO;
import org.dalralio.aca2.apprenovaciononline.pkcs.pkcs11.TO.LibreriaPKCS11TO;
import org.dalralio.aca2.apprenovaciononline.pkcs.pkcs11.TO.TarjetaTO;

public class testTarjeta extends Applet {

	/**
	 * These wrap PKCS#11 attribute-type constants as Long objects, so they can be used where an
	 * object such as a map key is needed.
	 */
	public static final Long TIPO_OBJETO = new Long(PKCS11Constants.CKA_CLASS);
	public static final Long SERIAL_NUMBER = new Long(PKCS11Constants.CKA_SERIAL_NUMBER);
	public static final Long LABEL_CERTIFICATE = new Long(PKCS11Constants.CKA_LABEL);
	public static final String CERTICATE_STR = "Certificate";
	public static final String PUBLICKEY_STR = "Public Key";
	public static final String PRIVATEKEY_STR = "Private Key";

	static final String BLANK_TOKEN = "Blank Token";

	/**
	 * This card type is passed to TarjetaTO.obtenterDatosTarjetaActual in every card lookup.
	 */
	static final String TARJETA_OPERADOR="TARJETA_OPERADOR";

	protected Module pkcs11Module_;

	/**
	 * Output stream
	 */
	static PrintWriter output_;

	/**
	 * Holds one LibreriaPKCS11TO for each module that both loaded and initialized in init.
	 * TarjetaTO lookups search it, and destroy finalizes its entries and then sets it to null.
	 */
	ArrayList lista=new ArrayList();
	/**
	 * Stays null until init assigns it, so any method that calls trazas before init throws a
	 * NullPointerException.
	 */
	TrazasSingleton trazas=null;
	/**
	 * The tag passed as the class name to every trazas call.
	 */
	private String nombreClase=comTarjeta.class.getName();
	
	


	static {
		// autoFlush is true, so each println is written out at once. The catch branch tries the
		// same construction again.
		try {
			output_ = new PrintWriter(System.out, true);
		} catch (Throwable t) {
			t.printStackTrace();
			output_ = new PrintWriter(System.out, true);
		}
	}

	
	

	/**
	 * The init method is called by the AWT when an applet is first loaded or
	 * reloaded. Override this method to perform whatever initialization your
	 * applet needs, such as initializing data structures, loading images or
	 * fonts, creating frame windows, setting the layout manager, etc.
	 */
	public void init() {
		// The names are split on '#' below; this value has no '#', so the loop runs exactly once.
		String modulesName = "aetpkss1.dll";
		// getParameter returns null when the page does not set the parameter; establecerTrazas
		// then falls back to its defaults.
		String limit = getParameter("limit");
		String numFicherosStr = getParameter("numFicherosStr");
		
		System.out.println("Inicializamos las trazas !!!!!!!!!");
		// The logger is created before any module is loaded, because the loop below logs each
		// library name.
		trazas=establecerTrazas(limit,numFicherosStr);
		String nombreDll="";

		try {
			StringTokenizer st = new StringTokenizer(modulesName, "#");
		
			while (st.hasMoreElements()) {
				 LibreriaPKCS11TO libreria=new LibreriaPKCS11TO();
				  nombreDll=st.nextToken();
				 
				 trazas.trazaInfo(nombreClase, "NOMBRE DLL :"+nombreDll);
				 libreria.setDllName(nombreDll);
				 libreria.setCspName("");
				 
				 // A module that fails to load or initialize is skipped and never added to lista,
				 // and the remaining names are still tried.
				 try{
					libreria.setModuloPKCS11(Module.getInstance(libreria.getDllName()));
					// initialize(null) uses the library's default arguments and must come before
					// any slot query on this module.
					libreria.getModuloPKCS11().initialize(null);
					lista.add(libreria);
				 }catch(Exception e){
					 e.printStackTrace();
				 }

			}
		} catch (Throwable ex) {
			ex.printStackTrace();

		}

	}

	/**
	 * start() is called after init() and whenever the applet becomes visible
	 * again. Here it lists the public objects of the current card (its certificates), without logging in.
	 */
	public void start() {
		trazas.trazaInfo(nombreClase,"starting.....");
		trazas.trazaInfo(nombreClase,"Obtenemos todos los objetos .........\n\n\n ");
		try {
			
			// Uses slot index 0 and an empty PIN. When login is required without a protected
			// authentication path, no login is attempted, so only objects visible without login
			// are listed.
			this.obtenerObjetosTarjeta(0, "");
		} catch (TokenException e) {
			e.printStackTrace();
		}
	}

	/**
	 * stop() is called when the user moves off the page on which the applet
	 * sits. It can be used to pause A process, stop a video clip, etc.
	 */
	public void stop() {
		trazas.trazaInfo(nombreClase,"stopping... ");
	}

	/**
	 * destroy() is called when the user quits the browser application running
	 * the applet.
	 */
	public void destroy() {

		trazas.trazaInfo(nombreClase,"preparing for unloading...");

		trazas.trazaInfo(nombreClase,"FINALIZANDO EL APPLET ............");
		
		// Modules are finalized in list order. If one finalize call throws, the catch is reached,
		// the later entries are not finalized, and lista is not set to null.
		int i = 0;
		try {
			while (i < lista.size()) {
				LibreriaPKCS11TO libreria = (LibreriaPKCS11TO) lista.get(i);
					libreria.getModuloPKCS11().finalize(null);
					trazas.trazaInfo(nombreClase,"FINALIZANDO EL MODULO PKCS11 de  "+libreria.getDllName());

				i++;
			}

			lista = null;
		} catch (Throwable ex) {

			ex.printStackTrace();

		}

	}

	public void printMessage(String quien) {

	}

	
	

	public void getTokenTarjeta() {
		output_.println("getTokenTarjeta desde fuera");
		// The browser window object is needed to call interpretarResultado on the page.
		JSObject win = JSObject.getWindow(this);
		JSObject doc = (JSObject) win.getMember("document");
		JSObject loc = (JSObject) doc.getMember("location");
		String href = (String) loc.getMember("href");

		String msg = "";

		try {
			// The card lookup alone decides the outcome: success sends TOKEN_OK, and each caught
			// failure below sends one fixed code.
			TarjetaTO tarjeta = TarjetaTO.obtenterDatosTarjetaActual(TARJETA_OPERADOR, lista, false);

			


			String[] args = { "TOKEN_OK" };
			output_.println("ARGUMENTOS: " + args[0]);
			win.call("interpretarResultado", args);

		} 
		
		catch (TarjetaNoSoportadaException ee) {

			String[] args = { "TARJETA_NO_SOPORTADA" }; 
			output_.println("ARGUMENTOS de excepci\ufffdn TarjetaNoSoportadaException: " + args[0]);
			win.call("interpretarResultado", args);

		}

		catch( NoHayTarjetaException e){
			String[] args = { "NO_TARJETA" };
			output_.println("ARGUMENTOS de excepci\ufffdn NoHayTarjetaException: " + args[0]);
			win.call("interpretarResultado", args);
			
		}
		
		catch (UnsatisfiedLinkError e) {

			e.printStackTrace();
			String[] args = { "ERROR" };

			output_.println("ARGUMENTOS de excepci\ufffdn Exception: " + args[0]);

			win.call("interpretarResultado", args);

		} catch (IOException e) {

			e.printStackTrace();

			String[] args = { "ERROR" };

			output_.println("ARGUMENTOS de excepci\ufffdn Exception: " + args[0]);

			win.call("interpretarResultado", args);

		} catch (TokenException e) {

			e.printStackTrace();

			String[] args = { "ERROR" };

			output_.println("ARGUMENTOS de excepci\ufffdn Exception: " + args[0]);

			win.call("interpretarResultado", args);

		}

	}

	/**
	 * Performs the same lookup as getTokenTarjeta but without JSObject, so it can run outside a
	 * browser. All outcomes are only printed.
	 */
	public void getTokenTarjetaPruEclipse() {
		output_.println("getTokenTarjeta desde fuera");
		

		String msg = "";

		try {
			TarjetaTO tarjeta = TarjetaTO.obtenterDatosTarjetaActual(TARJETA_OPERADOR, lista, false);

			


			String[] args = { "TOKEN_OK" };
			output_.println("ARGUMENTOS: " + args[0]);
			// Both helpers scan every slot with a token on the card's module. The vectors they
			// return are not kept.
			obtenerIdsCertificados(tarjeta.getPkcs11Module());
			obtenerIdsClavesPublicas(tarjeta.getPkcs11Module());
			// Takes the first token of the card for the private-key search, which logs in with a
			// literal PIN.
			Token token=(Token)tarjeta.getListaToken().get(0);
			
			obtenerClavesPrivadas(token,"1111");
			
			
			
		} 
		
		catch (TarjetaNoSoportadaException ee) {

			String[] args = { "TARJETA_NO_SOPORTADA" }; 
			output_.println("ARGUMENTOS de excepci\ufffdn TarjetaNoSoportadaException: " + args[0]);
			

		}

		catch( NoHayTarjetaException e){
			String[] args = { "NO_TARJETA" };
			output_.println("ARGUMENTOS de excepci\ufffdn NoHayTarjetaException: " + args[0]);
			
			
		}
		
		catch (UnsatisfiedLinkError e) {

			e.printStackTrace();
			String[] args = { "ERROR" };

			output_.println("ARGUMENTOS de excepci\ufffdn Exception: " + args[0]);

			

		} catch (IOException e) {

			e.printStackTrace();

			String[] args = { "ERROR" };

			output_.println("ARGUMENTOS de excepci\ufffdn Exception: " + args[0]);

			

		} catch (TokenException e) {

			e.printStackTrace();

			String[] args = { "ERROR" };

			output_.println("ARGUMENTOS de excepci\ufffdn Exception: " + args[0]);

			

		} catch (PinBloqueadoException e) {
			e.printStackTrace();
		} catch (PinIncorrectException e) {
			e.printStackTrace();
		}

	}

	

	/**
	 * Opens a read-only session per initialized token and finds X.509 public key certificates one
	 * at a time. Each value is parsed only to log its serial number in hex. Returns each
	 * certificate's ID text in the order found, and duplicates across tokens are kept.
	 */
	private Vector obtenerIdsCertificados(Module pkcs11)throws TokenException {
	
		Slot[] slots;
		Token[] tokens;
		Vector listaCertificados = new Vector();
		
		Session session = null;

		try {
			// true limits the list to slots that have a token present.
			slots = pkcs11.getSlotList(true);
			tokens = new Token[slots.length];
			

			// This loop only resolves the tokens; the TokenInfo read here is discarded and read
			// again below.
			for (int j = 0; j < slots.length; j++) {
				tokens[j] = slots[j].getToken();
				TokenInfo tokenInfo = tokens[j].getTokenInfo();
			}

			// list all certificates stored on each token
			
			for (int k = 0; k < tokens.length; k++) {
				output_.println("TRAZA:________________________________________________________________________________");
				output_.println("TRAZA:    listing objects for token: " + tokens.length);
				

				
				TokenInfo tokenInfo = tokens[k].getTokenInfo();
				output_.println(tokenInfo);
				// An uninitialized token is skipped before any session is opened for it.
				if (!tokenInfo.isTokenInitialized()) continue;

				// open read-only session
				session = tokens[k].openSession(Token.SessionType.SERIAL_SESSION, Token.SessionReadWriteBehavior.RO_SESSION, null, null);

				// get some session info
				SessionInfo sessionInfo = session.getSessionInfo();
				output_.println(" TRAZA: using session:");
				output_.println(sessionInfo);

				// the template only matches X.509 public key certificates
				X509PublicKeyCertificate x509PublicKeyCertificate = new X509PublicKeyCertificate();

				
				

				session.findObjectsInit(x509PublicKeyCertificate);

				// findObjects(1) returns at most one object per call, and each call advances the
				// search. An empty array ends the loop.
				iaik.pkcs.pkcs11.objects.PKCS11Object[] objects = session.findObjects(1);
				while (objects.length > 0) {
					
					
					X509PublicKeyCertificate certificadoTarjeta = (X509PublicKeyCertificate) objects[0];
			
					ByteArrayAttribute id = certificadoTarjeta.getId();
					byte[] encoded = certificadoTarjeta.getValue().getByteArrayValue();
					
					X509Certificate cert=null;
					// If parsing fails, cert stays null; the ID is still added and the issuer
					// prints as null.
					try{
						ByteArrayInputStream inputStr = new ByteArrayInputStream(encoded);

					    	CertificateFactory cf = CertificateFactory.getInstance("X.509");

						 cert=(X509Certificate) cf.generateCertificate(inputStr);
						trazas.trazaInfo(nombreClase,"getCertificados --->>>  NUMERO DE SERIE: "+cert.getSerialNumber().toString(16));
					}catch(CertificateException e1){
						e1.printStackTrace();
						
					}
					output_.println("ID  CERTIFICADO: "+id.toString() +"        cert   "+(cert != null ? cert.getIssuerDN() : null));
					
					listaCertificados.add(id.toString());
					
					objects = session.findObjects(1);
				}

				// terminate search
				session.findObjectsFinal();
				session.closeSession();
				session = null;
				
			}

		} finally {

			// close session, i.e. logout
			if (session != null) {
				session.closeSession();
				session = null;
			}
		}
		
		return listaCertificados;
	}
	
/**
 * Follows the same slot, session and one-at-a-time search pattern as obtenerIdsCertificados, but
 * matches public keys and collects their ID text without parsing anything.
 */
private Vector obtenerIdsClavesPublicas(Module pkcs11)throws TokenException {
	
		Slot[] slots;
		Token[] tokens;
		Vector listaClaves = new Vector();
		
		Session session = null;

		try {
			slots = pkcs11.getSlotList(true);
			tokens = new Token[slots.length];
			

			for (int j = 0; j < slots.length; j++) {
				tokens[j] = slots[j].getToken();
				TokenInfo tokenInfo = tokens[j].getTokenInfo();
			}

			// list all public keys stored on each token
			
			for (int k = 0; k < tokens.length; k++) {
				output_.println("TRAZA obtenerIdsClavesPublicas:________________________________________________________________________________");
				output_.println("TRAZA obtenerIdsClavesPublicas:    listing objects for token: " + tokens.length);
				

				
				TokenInfo tokenInfo = tokens[k].getTokenInfo();
				output_.println(tokenInfo);
				if (!tokenInfo.isTokenInitialized()) continue;

				// open read-only session
				session = tokens[k].openSession(Token.SessionType.SERIAL_SESSION, Token.SessionReadWriteBehavior.RO_SESSION, null, null);

				// get some session info
				SessionInfo sessionInfo = session.getSessionInfo();
				output_.println(" TRAZA obtenerIdsClavesPublicas: using session:");
				output_.println(sessionInfo);

				// the template only matches public keys
				PublicKey publickey= new PublicKey();

				
				

				session.findObjectsInit(publickey);

				iaik.pkcs.pkcs11.objects.PKCS11Object[] objects = session.findObjects(1);
				while (objects.length > 0) {
					
					PublicKey clavePublica= (PublicKey) objects[0];
			
					ByteArrayAttribute id = clavePublica.getId();
					
					output_.println("obtenerIdsClavesPublicas: ID  CLAVE: "+id.toString() );
					
					listaClaves.add(id.toString());
					
					objects = session.findObjects(1);
				}

				// terminate search
				session.findObjectsFinal();
				session.closeSession();
				session = null;
				
			}

		} finally {

			// close session, i.e. logout
			if (session != null) {
				session.closeSession();
				session = null;
			}
		}
		
		return listaClaves;
	}



/**
 * Opens a read-only session on the given token, logs in as USER when the token requires it, and
 * collects every private key object the session can see. Login errors go to
 * erroresPKCS11.tratarErrorLogin with the exception text; if that call returns, the search
 * continues. The session is closed in finally on every path.
 */
public ArrayList obtenerClavesPrivadas(Token token,String pin)throws TokenException,PinBloqueadoException, PinIncorrectException{
	ArrayList listaClavesPrivadas=new ArrayList();
	
	 Session session = null;	
	String lista_certificados = "";
	
	  try {
		  
		  
		  
		  trazas.trazaInfo(nombreClase, "obtenerClavesPrivadas    ");	
		
		TokenInfo tokenInfo = token.getTokenInfo();
		
		
		 session = token.openSession(Token.SessionType.SERIAL_SESSION, Token.SessionReadWriteBehavior.RO_SESSION, null, null);
	    
	     
	     //CONSEGUIMOS LA SESION. Nos logamos.
	     try
	        {
	            // The else binds to the inner if. Example: login is required, there is no
	            // protected path and pin is empty, so no login is tried. With a protected path,
	            // the PIN is entered outside this code and null is passed.
	            if(tokenInfo.isLoginRequired())
	                if(tokenInfo.isProtectedAuthenticationPath())
	                    session.login(iaik.pkcs.pkcs11.Session.UserType.USER, null);
	                else
	                if(pin.length() > 0)
	                {
	                    session.login(iaik.pkcs.pkcs11.Session.UserType.USER, pin.toCharArray());
	              
	                }
	        }
	        catch(TokenException ee)
	        {  
	        	erroresPKCS11.tratarErrorLogin(ee.toString());
	        
	        }
	     SessionInfo sessionInfo = session.getSessionInfo();
	    
	     
	     //Ahora recogemos todas las claves privadas del token.
	  
		
		
        PrivateKey privatekey = new PrivateKey();
        session.findObjectsInit(privatekey);
        iaik.pkcs.pkcs11.objects.PKCS11Object objects[] = session.findObjects(1);
       
        while(objects.length > 0){
            
        
            objects[0].getObjectHandle();
          
            PrivateKey clavePrivada = (PrivateKey)objects[0];
            trazas.trazaInfo(nombreClase, "!!!!!!!!!!!!!!!!!!!!! listing id CLAVE PRIVADA : " + clavePrivada.getId());
       
            // The PKCS11Object itself is stored, not just its ID.
            listaClavesPrivadas.add(objects[0]);
         
        objects = session.findObjects(1);
    }//fin del While
 


       trazas.trazaInfo(nombreClase, "!!!!!!!!!!!!!!!!!!!!! finalizamos  LA SEESION");
           // findObjectsFinal is reached only when the search succeeds; on a TokenException,
           // finally still closes the session.
           session.findObjectsFinal();
		
      trazas.trazaInfo(nombreClase, "!!!!!!!!!!!!!!!!!!!!!  SEESION FINALIZADA");
      
     
      
     
	  }
	  
	      catch (TokenException e) {
			
	    	  trazas.trazaInfo(nombreClase,"obtenerClavesPrivadas: " + e.toString());
	    	  
	    	  // The error is logged and then rethrown, so the caller decides how to handle it.
	    	  throw e;
	    	  
	 
	     
		}
	     finally {

			
	    	// close session, i.e. logout
			if (session != null) {
				session.closeSession();
			}
		}
	  
	  trazas.trazaInfo(nombreClase, "!!!!!!!!!!!!!!!!!!!!! DEVOLVEMOS LA LISTA DE CLAVES PRIVADAS");
	  return listaClavesPrivadas;
}
	
	 /**
	  * Looks up the current card, opens a read-only session on the token in slot indSlot, and logs
	  * in as in obtenerClavesPrivadas, except that any login error is only logged. It then walks
	  * every object on the token. Each X.509 public key certificate becomes a CertificadoTO built
	  * from its ID and an IAIK X509Certificate. On a link, I/O, token, no-card or unsupported-card
	  * failure, it returns whatever it has collected so far.
	  */
	 public ArrayList obtenerObjetosTarjeta(int indSlot, String pin)throws TokenException {
		 
		
		 Session session = null;

			ArrayList listaCertificados = new ArrayList();
			//si hay único token, será el 0; si hay dos tokens (la mitad de una tarjeta) será el 0 o el 1.
			
			
			
			try {
				TarjetaTO tarjeta = TarjetaTO.obtenterDatosTarjetaActual(TARJETA_OPERADOR, lista, false);
				

				

				String str_certificados = "";
				Token[] tokens;
				Slot[] slots = tarjeta.getPkcs11Module().getSlotList(true);
				// Only the token in slot indSlot is used, so the loop below runs once. indSlot
				// must lie between 0 and slots.length-1.
				tokens = new Token[1];
				tokens[0]=slots[indSlot].getToken();
				 tokens[0].getTokenInfo();
			
				

				String lista_certificados = "";
				
				
				for (int k = 0; k < tokens.length; k++) {
					
					trazas.trazaInfo(nombreClase, "   obtenerObjetosTarjeta  listing objects for token: " + tokens.length);

					TokenInfo tokenInfo = tokens[k].getTokenInfo();
					trazas.trazaInfo(nombreClase, tokenInfo.toString());

					// open read-only session
					session = tokens[k].openSession(Token.SessionType.SERIAL_SESSION, Token.SessionReadWriteBehavior.RO_SESSION, null, null);

					
					//ME LOGO
					try
				        {
				      
				            if(tokenInfo.isLoginRequired())
				                if(tokenInfo.isProtectedAuthenticationPath())
				                    session.login(iaik.pkcs.pkcs11.Session.UserType.USER, null);
				                else
				                if(pin.length() > 0)
				                {
				                    session.login(iaik.pkcs.pkcs11.Session.UserType.USER, pin.toCharArray());
				             
				                }
				        }
				  
				        catch(Exception e)
				        {  
				        	trazas.trazaInfo(nombreClase,"obtenerObjetosTarjeta:  "+e.toString());
				
				        }
				    
					
					
					

					// get some session info
					SessionInfo sessionInfo = session.getSessionInfo();
					

				
					// a null template matches every object on the token
					session.findObjectsInit(null);
					// findObjectsInit(null) applies no template, so every object on the token is
					// returned, one per findObjects(1) call.
					iaik.pkcs.pkcs11.objects.PKCS11Object[] objects = session.findObjects(1);

					iaik.pkcs.pkcs11.objects.PKCS11Object objeto;

					

					
					// The factory is created on the first certificate found and reused for the
					// later ones.
					CertificateFactory certificatefactory = null;
					// cn is never reassigned, so each entry in lista_certificados starts with "&".
					String cn="";
					while (objects.length > 0) {
						
						objeto = objects[0];

						trazas.trazaInfo(nombreClase, ": obtenerObjetosTarjeta  Object with handle: " + objects[0].getObjectHandle());

						String objeto_str = objeto.toString();
						
						trazas.trazaInfo(nombreClase, "\n\n-------->>>>>>>>>>>> OBJETO_STR: " + objeto_str);

						objeto.getAttributeTable();

						if (objeto instanceof X509PublicKeyCertificate) {
							Certificate certificate;
							X509PublicKeyCertificate pkc;
							try {
								byte[] certBytes = ((X509PublicKeyCertificate) objeto)
										.getValue().getByteArrayValue();
								pkc = (X509PublicKeyCertificate) objeto;
								if (certificatefactory == null) {
									certificatefactory = CertificateFactory
											.getInstance("X.509");
								}

								certificate = certificatefactory
										.generateCertificate(new ByteArrayInputStream(
												certBytes));

								// The same bytes are parsed twice: once by the JCA factory to get
								// the text used below, and once as an IAIK certificate stored in
								// CertificadoTO.
								CertificadoTO micertificado = new CertificadoTO(pkc.getId(),new iaik.x509.X509Certificate(new ByteArrayInputStream(
												certBytes)));

								
								trazas.trazaInfo(nombreClase,"!!!!!!!!!!!!!!!!!!!!!!!!!! clave publica : "+micertificado.getCertificado().getPublicKey().toString());
								
									
								
								trazas.trazaInfo(nombreClase,"!!!!!!!!!!!!!!!!!!!!!!!!!! NUMERO SERIE: "+micertificado.getCertificado().getSerialNumber().toString(16));								
								
								// The certificate is added before the serial text is cut out, so a
								// failure in the string steps below still leaves it in the list.
								listaCertificados.add(micertificado);
								
								String str_certificado = certificate
										.toString();
								// The serial is taken from the certificate's toString text: the
								// part after "SerialNumber:", cut at the first "]", with its first
								// character dropped. Example: "SerialNumber: [  1a2b ]" yields
								// "1a2b". If there is no "]", substring throws, and the catch
								// below logs the error.
								str_certificado = str_certificado
										.substring(str_certificado
												.indexOf("SerialNumber:")
												+ "SerialNumber:".length())
										.trim();
								str_certificado = str_certificado.substring(0,
										str_certificado.indexOf("]")).trim();
								str_certificado = str_certificado.substring(1)
										.trim();

								lista_certificados = lista_certificados + cn + "&"
										+ str_certificado + "\ufffd";
							} catch (Exception ex) {
								trazas.trazaInfo(nombreClase,"Could not decode this X509PublicKeyCertificate. Exception is: "
												+ ex.toString());
							}

						} else if (objeto instanceof X509AttributeCertificate) {
							try {
								byte[] attrCertBytes = ((X509AttributeCertificate) objeto)
										.getValue().getByteArrayValue();
								if (certificatefactory == null) {
									certificatefactory = CertificateFactory
											.getInstance("X.509");
								}
								certificatefactory
										.generateCertificate(new ByteArrayInputStream(
												attrCertBytes));
								
								
								
							}

							catch (Exception ex) {
								trazas.trazaInfo(nombreClase,
										"No se ha podido decodificar el  X509AttributeCertificate. Exception is: "
												+ ex.toString());
							}
						}

						objects = session.findObjects(1);

					}

					// terminate search

					session.findObjectsFinal();

				}

			}catch (UnsatisfiedLinkError e) {
			
				e.printStackTrace();
				return listaCertificados;
			} catch (IOException e) {
				e.printStackTrace();
				return listaCertificados;
			} catch (TokenException e) {
				e.printStackTrace();
				return listaCertificados;
			}catch (NoHayTarjetaException e){
				e.printStackTrace();
				return listaCertificados;
			}catch (TarjetaNoSoportadaException e){
				e.printStackTrace();
				return listaCertificados;
			}
			
			finally {

				// close session, i.e. logout
				if (session != null) {
					session.closeSession();
				}
			}
			
			return listaCertificados;
		}
		
				

	
	
	 /**
	  * Parses the log size limit, with a default of 0 when the value is null or not a number, and
	  * the number of log files, with a default of 1. It then gets the TrazasSingleton rooted at
	  * java.home with the prefix "ACA". Example: limit "5" and numFicherosStr null give 5 and 1.
	  */
	 public static TrazasSingleton establecerTrazas(String limit, String numFicherosStr) {

			System.out.println(" limit: " + limit + "     Numero de ficheros de trazas=  " + numFicherosStr);
			int limitMegas = 0;
			try {
				limitMegas = Integer.parseInt(limit);
			} catch (Exception e1) {

			}

			int numFicheros = 1;
			try {
				numFicheros = Integer.parseInt(numFicherosStr);
			} catch (Exception e1) {

			}

			String javaHomeDirectory = System.getProperty("java.home");
			System.out.println(" limit: " + limitMegas + "     Numero de ficheros de trazas=  " + numFicheros+ "    JAVAHOME: "+javaHomeDirectory);

			return TrazasSingleton.getInstance(javaHomeDirectory, "ACA", null, limitMegas, numFicheros);

		}  
}
