/*
 * Finds smart cards through PKCS#11 libraries and reads their X.509 certificates into
 * DatosCertificado objects. cargarModules loads and initializes each configured library into a
 * LibreriaPKCS11TO, and obtenerTarjeta turns those libraries into TarjetaTO cards. getTokenTarjeta
 * then walks the cards, matches each one to its slot and records the remaining PIN tries; unless
 * the label marks the card as blank, it calls getCertificados. getCertificados parses each
 * certificate, works out its policy OID and cuts the CN, zone code and document number out of the
 * subject string. The serial helpers pad hexadecimal serial numbers so they can be compared or
 * shown as byte pairs.
 */
package org.dalralio.aca2.tarjeta.util;

import org.dalralio.aca2.apprenovaciononline.sis.firma.util.excepciones.DNSinEException;
import org.dalralio.aca2.apprenovaciononline.sis.firma.util.DN;

import iaik.pkcs.pkcs11.Module;
import iaik.pkcs.pkcs11.Session;
import iaik.pkcs.pkcs11.Slot;
import iaik.pkcs.pkcs11.Token;
import iaik.pkcs.pkcs11.TokenException;
import iaik.pkcs.pkcs11.TokenInfo;
import iaik.pkcs.pkcs11.objects.X509PublicKeyCertificate;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.dalralio.aca2.apprenovaciononline.firma.core.B64.Base64;
import org.dalralio.aca2.apprenovaciononline.genericClass.exceptions.NoHayTarjetaException;
import org.dalralio.aca2.apprenovaciononline.genericClass.exceptions.TarjetaNoSoportadaException;
import org.dalralio.aca2.apprenovaciononline.genericClass.logger.TrazasSingleton;
import org.dalralio.aca2.apprenovaciononline.pkcs.pkcs11.TO.LibreriaPKCS11TO;
import org.dalralio.aca2.apprenovaciononline.pkcs.pkcs11.TO.TarjetaTO;
import org.dalralio.aca2.pojos.DatosCertificado;
import org.dalralio.aca2.pojos.Tarjeta;
import org.dalralio.aca2.util.SO;
import org.dalralio.aca2.util.UtilCertificados;
import org.dalralio.aca2.util.UtilEntorno;
import org.dalralio.aca2.util.UtilProperties;

public class UtilsTarjeta {

	/**
	 * These are OU values: when a certificate has no policy OID, either one makes getCertificados
	 * treat it as OID_ADMINISTRADOR.
	 */
	private static final String OPERADOR = "Operador";
	private static final String ADMINISTRADOR = "Administrador";

	/**
	 * These policy OIDs are compared with the result of UtilCertificados.obtenerOIDPolitica to
	 * choose how the subject is split. The LSS and REPRESENTADO ones also skip building a DN.
	 */
	private static final String OID_ADMINISTRADOR = "1.3.6.1.4.1.16533.10.1.1";
	private static final String OID_LSS = "1.3.6.1.4.1.16533.20.5.1";
	private static final String OID_COLEGIADO = "1.3.6.1.4.1.16533.10.2.1";
	private static final String OID_REPRESENTADO = "1.3.6.1.4.1.16533.10.10.1";

	private static final String OID_TSJS_LSS = "1.3.6.1.4.1.16533.20.25.1";
	private static final String OID_TSJS_COLEGIADO = "1.3.6.1.4.1.16533.10.22.1";
	private static final String OID_TSJS_REPRESENTADO = "1.3.6.1.4.1.16533.10.30.1";
	
	/**
	 * Used only to test for Windows, which changes how cargarModules reads each library entry.
	 */
	private UtilEntorno utilEntorno;

	public UtilsTarjeta(){
		// Builds the environment helper over the shared TrazasSingleton; the other constructor
		// lets a caller supply its own.
		this(new UtilEntorno(new UtilProperties(TrazasSingleton.getInstance())));
	}

	public UtilsTarjeta(UtilEntorno utilEntorno){
		this.utilEntorno = utilEntorno;
	}

    /**
     * Returns one Tarjeta for each TarjetaTO whose slot id appears among the slots that currently
     * hold a token; a TarjetaTO with no such slot adds nothing. Any Throwable stops the walk and
     * is logged and printed, and the cards gathered so far are returned.
     */
    public List<Tarjeta> getTokenTarjeta(List<TarjetaTO> listTarjeta, TrazasSingleton trazas, String nombreClase, String modulesName)
    {
    	String BLANK_TOKEN = "Blank Token";
    	List<DatosCertificado> lista_certificados = new ArrayList<DatosCertificado>();
    	List<Tarjeta> datosTarjeta = new ArrayList<Tarjeta>();
    	Tarjeta auxDatosTarjeta = new Tarjeta();
    	Slot[] slots;
    	Integer iNumeroIntentosPin = new Integer(0);

		try
		{
			for (TarjetaTO tarjeta : listTarjeta)
				{
						trazas.trazaInfo(nombreClase,"TRAZA getTokenTarjeta: Comprobamos si hay tarjeta");
						// getSlotList(true) lists only slots with a token present, so an empty
						// array means no card is in any reader of this library.
						slots = tarjeta.getPkcs11Module().getSlotList( true );
						if (slots.length == 0)
						{
							trazas.trazaInfo(nombreClase,"*** No se encuentra la tarjeta");
							continue;
						}
						else trazas.trazaInfo(nombreClase,"*** Numero de slot:" + slots.length);
						for( Slot slot : slots )
						{
							auxDatosTarjeta = new Tarjeta();
							lista_certificados = new ArrayList<DatosCertificado>();
							Token token = slot.getToken();
							// Slot ids are compared as decimal strings because TarjetaTO holds its
							// id as a String.
							String idSlot = new Long(token.getSlot().getSlotID()).toString();
							if(idSlot.equals(tarjeta.getIdSlot()))
							{
								final TokenInfo tokeninfo = token.getTokenInfo();
								
								//comprobamos el número de intentos del pin
								iNumeroIntentosPin = dameNumeroIntentosPin(tokeninfo);

								// Informamos de estos datos el objeto tarjeta
								tarjeta.setNumIntentosRestantes(iNumeroIntentosPin);
								// The tries count is written both on the caller's TarjetaTO, which
								// is changed in place, and on the returned Tarjeta.
								auxDatosTarjeta.setNumIntentosPin(iNumeroIntentosPin);
								
								final String tokenTarjeta = tokeninfo.getSerialNumber().trim();
								trazas.trazaInfo(nombreClase,"token:" + tokenTarjeta);
								trazas.trazaInfo(nombreClase,"IdSlot:" + idSlot);
								
								final String label = tarjeta.getLabel();
								final String model = tarjeta.getModel();
								final String manufactured = tarjeta.getFabricante();
								trazas.trazaInfo(nombreClase,"Information of Token:");
								trazas.trazaInfo(nombreClase, label);
								trazas.trazaInfo(nombreClase,"#"+model+"#");
								trazas.trazaInfo(nombreClase, manufactured);

								auxDatosTarjeta.setIdSlot(idSlot);
								// A card labelled "Blank Token" is still added, but without
								// certificates; an empty model only changes the log message.
								if (label.trim().equals(BLANK_TOKEN))
								{

									if(model.trim().length()==0)
										 trazas.trazaInfo(nombreClase,"*** La tarjeta está vacía");
									else trazas.trazaInfo(nombreClase,"*** Tarjeta incorrecta");
								}
								else
								{
									// Certificates are read from the card's own token list, not
									// from the slot matched above, and each one is tagged with the
									// card's slot id.
									lista_certificados.addAll( getCertificados(tarjeta.getListaToken(), tarjeta.getLibreria().getDllName(), trazas, nombreClase, tarjeta.getIdSlot()));
									auxDatosTarjeta.setDatosCertificado(lista_certificados);

								}
								datosTarjeta.add(auxDatosTarjeta);

							}
						}

				}

		}
		catch (Throwable throwable)
		{
			trazas.trazaInfo( UtilsTarjeta.class.toString(), "*** Fin getTokenTarjeta");
			throwable.printStackTrace();
		}
		trazas.trazaInfo( UtilsTarjeta.class.toString(), "*** Fin getTokenTarjeta");
		return datosTarjeta;
    }


    /**
     * Counts reader slots across the libraries in modulesNames, which is split on '#'. Each
     * library is loaded and initialized, and all its slots are listed, with or without a card.
     * Slots whose manufacturer ID contains "UNAVAILABLE" are left out, and a library that fails is
     * logged and skipped. For example, "a.dll#b.dll" with two usable slots in a.dll and one in
     * b.dll returns 3.
     */
    private  int getNumeroLectores(TrazasSingleton trazas,
			String nombreClase, String modulesNames)
	{
		trazas.trazaInfo( UtilsTarjeta.class.toString(), "*** Inicio getNumeroLectores");
		Module pkcs11Module_= null;
		ArrayList lista = new ArrayList();
		StringTokenizer st = new StringTokenizer(modulesNames,"#");
		while (st.hasMoreElements())
		{
			String nombreDll = st.nextToken();
			trazas.trazaInfo(nombreClase, "*** getNumeroLectores. Dll para cargar " +nombreDll);
			try
			{
				pkcs11Module_ = Module.getInstance( nombreDll );
				pkcs11Module_.initialize( null );
				Slot[] slots = pkcs11Module_.getSlotList( false );
				if (slots.length == 0)
				{
					trazas.trazaInfo(nombreClase, "*** No se encuentran los slots");
					continue;
				}
				else
					for( Slot slot : slots )
					{
						trazas.trazaInfo(nombreClase, "*** Información slot "+ slot.getSlotInfo());

						String fabricante=slot.getSlotInfo().getManufacturerID();
						if (!fabricante.contains("UNAVAILABLE"))
						{
							lista.add(slot);
						}
					}
			}
			catch(Exception e)
			{
				trazas.trazaInfo(nombreClase, "*** Falla con modulo name: "+ nombreDll);
			}
		}
		trazas.trazaInfo( UtilsTarjeta.class.toString(), "*** Fin getNumeroLectores");
		return lista.size();
	}

	/**
	 * Each element must be a LibreriaPKCS11TO because it is cast without a check. An exception
	 * from TarjetaTO.obtenerTarjeta stops the loop and reaches the caller.
	 */
	public  List<TarjetaTO> obtenerTarjeta(ArrayList listaLibreriasTO, TrazasSingleton trazas, String nombreClase) throws UnsatisfiedLinkError, IOException, TokenException, NoHayTarjetaException, TarjetaNoSoportadaException
    {
    	List<TarjetaTO> listTarjeta = new ArrayList<TarjetaTO>();

    	for (int i = 0; i < listaLibreriasTO.size(); i++)
		{
    		trazas.trazaInfo(nombreClase, "*** Búsqueda de tarjetas");
			listTarjeta.addAll(TarjetaTO.obtenerTarjeta((LibreriaPKCS11TO)listaLibreriasTO.get(i)));
		}
    	return listTarjeta;
    }

	/**
	 * A failure in openSession propagates as a TokenException. After that, an error during the
	 * search is printed, the certificates already found are kept, and the finally block closes the
	 * session.
	 */
	private static List<DatosCertificado> getCertificados( ArrayList tokens, String dllName, TrazasSingleton trazas, String nombreClase, String idSlot) throws TokenException
    {
		trazas.trazaInfo( UtilsTarjeta.class.toString(), "*** Inicio getCertificados");
        Token miToken;
    	String numSerie = "";
    	String subject = "";
    	String cn = "";
    	Session session;
    	String sPolitica = "";
    	int iBuscar2 = 0;
    	int numTokens = tokens.size();

    	final List<DatosCertificado> lCertificados = new ArrayList<DatosCertificado>();
		for( int k = 0; k < numTokens; k++ )
		{
			miToken = (Token) tokens.get(k);
			session = miToken.openSession( true, false, null, null );
			try
		    {
			    session.getSessionInfo();
			    //
			    // get all X.509 certificate objects and read them
			    //
			    final X509PublicKeyCertificate template = new X509PublicKeyCertificate();
			    session.findObjectsInit( template );
			    // Objects are fetched one at a time until findObjects returns an empty array;
			    // findObjectsFinal then ends the search before the session is closed.
			    Object[] foundObjects = session.findObjects( 1 );
			    while( foundObjects.length > 0 )
			    {
			        final X509PublicKeyCertificate certObject = (X509PublicKeyCertificate) foundObjects[ 0 ];
			        DatosCertificado itemCertificado = new DatosCertificado();

			        byte[] encoded = certObject.getValue().getByteArrayValue();
			        try {
			        	ByteArrayInputStream inputStr = new ByteArrayInputStream(encoded);
				        CertificateFactory cf = CertificateFactory.getInstance("X.509");
				        X509Certificate cert = (X509Certificate)cf.generateCertificate(inputStr);

				        trazas.trazaInfo(nombreClase, "*** getCertificados --->>>  NUMERO DE SERIE: "+ obtenerNumSeriePretty(cert.getSerialNumber().toString(16), trazas));
				        byte[] derCert = cert.getEncoded();
				        String sBase64 = new String(Base64.encode(derCert));
				        sPolitica = UtilCertificados.obtenerOIDPolitica(cert, trazas);
				        DN dn = null;

				        // No DN is built for the LSS and REPRESENTADO policies, so their OU stays
				        // unset and the empty-policy fallback below cannot apply. Quotes are
				        // stripped from the subject before it is parsed.
				        if (!sPolitica.equals(OID_LSS) &&
				        		!sPolitica.equals(OID_TSJS_LSS) && 
				        		!sPolitica.equals(OID_REPRESENTADO) &&
				        		!sPolitica.equals(OID_TSJS_REPRESENTADO)){
				        	String campo_dn = cert.getSubjectDN().toString();
				        	campo_dn = campo_dn.replaceAll("\"", "");
				        	dn = new DN(campo_dn);
				        }

				        // A certificate without a policy OID whose OU is Operador or Administrador
				        // is treated as an administrador certificate. That choice selects the zone
				        // parsing based on '/' below.
				        if (sPolitica.equals("") && dn!=null) {
					        String tipoPolitica = dn.getOu();
					        if (tipoPolitica.equals(OPERADOR) || tipoPolitica.equals(ADMINISTRADOR)) {
					        	sPolitica = OID_ADMINISTRADOR;
					        }
				        }

				        subject = cert.getSubjectDN().toString();
				        // The CN is the text between "CN=" and the next comma: "CN=ABC, O=X/Y/Z12,
				        // C=ES" gives "ABC". If no comma follows, substring gets -1 and throws;
				        // the generic catch logs it and the certificate is skipped.
				        int iBuscar = subject.indexOf("CN=");

				        iBuscar2 = subject.indexOf(",",iBuscar+1);
				        cn = subject.substring(iBuscar+3,iBuscar2);

				        numSerie = obtenerNumSeriePretty(cert.getSerialNumber().toString(16), trazas);

				        String codigoZona = null;
				        String numDocumento = null;
				        
				        // Zone code by policy. Administrador takes the text from "O=" to the next
				        // '/', and the LSS policies take "O=" to the next comma. Other non-empty
				        // policies take the organization up to the comma, jump to its second '/'
				        // and keep everything from two characters after it, so "X/Y/Z12" gives
				        // "12". An empty policy leaves the zone null.
				        if (!sPolitica.equals(OID_LSS) && !sPolitica.equals(OID_TSJS_LSS)){
				        	if (sPolitica.equals(OID_ADMINISTRADOR)){
				        		iBuscar = subject.indexOf("O=");
				        		iBuscar2 = subject.indexOf("/",iBuscar+1);
				        		codigoZona = subject.substring(iBuscar+2,iBuscar2);	
				        	}
				        	else{
				        		if (!sPolitica.equals("")){
					        		//CODIGO DE ZONA
				        			iBuscar = subject.indexOf("O=");
					        		iBuscar2 = subject.indexOf(",",iBuscar+1);				        
					        		String organizacion = subject.substring(iBuscar+2,iBuscar2);
					
					        		iBuscar = organizacion.indexOf("/");
					        		iBuscar2 = organizacion.indexOf("/", iBuscar+1);
					        		
					        		iBuscar = iBuscar2;
					        		iBuscar2 = organizacion.indexOf("/", iBuscar+1);
					        		codigoZona = organizacion.substring(iBuscar+2,organizacion.length());
					        		
					        		//Si es colegiado --> números de documento
					        		if (sPolitica.equals(OID_COLEGIADO) || sPolitica.equals(OID_TSJS_COLEGIADO)){
					        			// Only the colegiado policies set a document number. It is
					        			// the CN text after "NIF" and one separator, so "ABC NIF
					        			// 123" gives "123".
					        			iBuscar = cn.indexOf("NIF");
					        			numDocumento = cn.substring(iBuscar+4, cn.length());
					        		}
					        	}	
				        	}
				        			
				        }
				        else {
			        		iBuscar = subject.indexOf("O=");	
			        		iBuscar2 = subject.indexOf(",",iBuscar+1);
			        		codigoZona = subject.substring(iBuscar+2,iBuscar2);
			        	}				       

	        			itemCertificado.setCn( cn );
                itemCertificado.setNumSerie( numSerie );
                itemCertificado.setBase64( sBase64 );
				        itemCertificado.setFechaRenovacion(cert.getNotAfter());
				        itemCertificado.setPolitica( sPolitica );
				        itemCertificado.setCert(cert);
				        itemCertificado.setIdSlot(idSlot);
				        itemCertificado.setSubject(subject);
				        itemCertificado.setColegio(codigoZona);
				        itemCertificado.setNumDocumento(numDocumento);
				        lCertificados.add( itemCertificado );

				        // The item is already in the list, but it is the same object, so the OU
				        // set here is still seen through the list.
				        if (dn != null)
				        	itemCertificado.setOu(dn.getOu());
			        } catch (CertificateException e1) {
			        	trazas.trazaInfo(nombreClase, "*** Error en getCertificados1: "+ e1);
			            e1.printStackTrace();
			        }
				    catch (DNSinEException e) { /* Ignoramos la excepcion */ }
                    catch (Exception e)	{ trazas.trazaInfo(nombreClase, "*** Error en getCertificados3: "+ e);}
			        // Whether the current certificate was added or skipped by one of the catches,
			        // the search moves on to the next object.
			        foundObjects = session.findObjects( 1 );
			    }
			    session.findObjectsFinal();
		    }
		    catch( Exception e )
		    {
		        e.printStackTrace();
		    }
			finally
			{
				if( session != null )
					session.closeSession();
			}
		}

		trazas.trazaInfo( UtilsTarjeta.class.toString(), "*** Fin getCertificados");
		return lCertificados;
    }


	  // Formatea el numero de serie: longitud par y rellenado con ceros hasta 32 caracteres
	  private static String obtenerNumSeriePretty( String num_serieB16, TrazasSingleton trazas )
	  {
		trazas.trazaInfo( UtilsTarjeta.class.toString(), "*** Inicio obtenerNumSeriePretty");
	  // Makes the length even with one leading zero, then prepends "00" until the serial has at
	  // least 32 characters. For example, "abc" becomes "0abc" and then 32 characters in all. A
	  // serial of 32 or more characters only gets the parity fix.
	  String numSeriePretty=num_serieB16;
	  if ((numSeriePretty.length()%2) !=0)
	  {
		  numSeriePretty="0"+ num_serieB16;
	  }
	  trazas.trazaInfo( UtilsTarjeta.class.toString(), "*** Fin obtenerNumSeriePretty");
	  for (int i=0;numSeriePretty.length()<32;i++)
		  numSeriePretty= "00"+numSeriePretty;


	  return numSeriePretty;
	  }
	  /**
	   * Splits a hexadecimal serial into byte pairs, each followed by a space, after adding a
	   * leading zero for an odd length. "abc" gives "0a bc " with a trailing space, and an empty
	   * string gives "".
	   */
	  public static String obtenerNumSerieParaFirmar(String numSerie)
	  {
		  String numSeriePretty="";
		  if ((numSerie.length()%2) != 0) numSerie = "0" + numSerie;
		  int longitud=numSerie.length();
		  char cadena[] = numSerie.toCharArray();

		  for(int i=0; i<longitud; i=i+2) numSeriePretty = numSeriePretty + cadena[i] + cadena[i+1] + " ";

		  return numSeriePretty;
	  }

	  /**
	   * modulesNames is a ';'-separated list. In each entry the first '#' part is the library
	   * name, and on Windows only the second part is the CSP name. That second part must then
	   * exist, or nextToken throws NoSuchElementException outside the try. Only libraries that
	   * load and initialize, or were already initialized, are returned.
	   */
	  public ArrayList cargarModules( TrazasSingleton trazas, String nombreClase, String modulesNames )
    {
    	LibreriaPKCS11TO libreria;
    	ArrayList list = new ArrayList();

    	trazas.trazaInfo(nombreClase, "*** Inicio carga de modulos!!....");
    	StringTokenizer st = new StringTokenizer( modulesNames, ";" );

    	while( st.hasMoreElements() )
        {
            String unProveedor = st.nextToken();
            StringTokenizer st1 = new StringTokenizer( unProveedor, "#" );
            libreria = new LibreriaPKCS11TO();
            libreria.setDllName( st1.nextToken() );
            
            if(utilEntorno.esSistemaOperativo(SO.WINDOWS))
              libreria.setCspName( st1.nextToken() );
            
            try {
        		String property = System.getProperty("java.library.path");
        		trazas.trazaInfo(nombreClase, property);
        		trazas.trazaInfo(nombreClase,"DLL: "+ libreria.getDllName());
        		libreria.setModuloPKCS11(Module.getInstance(libreria.getDllName()));
        		trazas.trazaInfo(nombreClase,"DLL CARGADA");
        		libreria.getModuloPKCS11().initialize(null);
        		list.add(libreria);
    		} catch (IOException ee) {
             trazas.trazaError(nombreClase,"*** IOException: "+ ee.getMessage());
       				ee.printStackTrace();
           		} catch(TokenException te)
           		{
           			// A library already initialized in this process is still usable, so it is
           			// kept. Other token errors and IO errors leave the library out of the list.
           			if ( te.toString().indexOf("CKR_CRYPTOKI_ALREADY_INITIALIZED")>-1){
           				list.add(libreria);
           			}else {
       				trazas.trazaError(nombreClase,"*** TokenException: "+ te.getMessage());
        				te.printStackTrace();
           		  }
           		}
        }
        trazas.trazaInfo(nombreClase, "*** Fin carga de modulos");
        return list;
    }



	  
  /**
   * Método devuelve el número de intentos PIN disponibles.
   * @param tokeninfo
   * @return iNumeroIntentos: número de intentos PIN disponibles 
   */
  public Integer dameNumeroIntentosPin(TokenInfo tokeninfo){
		// Maps token flags to tries: locked gives 0, final try gives 1, count low gives 2, and
		// neither flag gives 3. The branches cover every flag combination, so the initial 0 is
		// returned only for a locked PIN.
		Integer iNumeroIntentos = new Integer(0);
		if(tokeninfo.isUserPinLocked()) iNumeroIntentos = 0;
		else if(!tokeninfo.isUserPinCountLow() && !tokeninfo.isUserPinFinalTry()) iNumeroIntentos = 3;
		else if(tokeninfo.isUserPinCountLow() && !tokeninfo.isUserPinFinalTry()) iNumeroIntentos = 2;
		else if(tokeninfo.isUserPinFinalTry()) iNumeroIntentos = 1;
		
		return iNumeroIntentos;
	}
  
  /**
   * Método devuelve el número de intentos PIN disponibles. Se utiliza para 
   * comprobar si la tarjeta actual sigue conectada y preparada para operar.
   * @param tarjeta: Instancia de TarjetaTO para interrogar a las librerías PKCS11
   * @return iNumeroIntentos: número de intentos PIN disponibles. -1 si la tarjeta ya no esta conectada 
   */
  public Integer dameNumeroIntentosPin(TarjetaTO tarjeta){
	  // Looks for the card's slot by id among the slots that hold a token and returns its tries.
	  // It returns -1 when that slot no longer holds a token or the library throws TokenException.
	  try 
	  {
		Slot[] slots = tarjeta.getPkcs11Module().getSlotList( true );
		
		for(Slot slot : slots )
		{
			Token token = slot.getToken();
			String idSlot = new Long(token.getSlot().getSlotID()).toString();
			if(idSlot.equals(tarjeta.getIdSlot()))
			{
				final TokenInfo tokeninfo = token.getTokenInfo();
				return dameNumeroIntentosPin(tokeninfo);				
			}
		}
	} catch (TokenException e){
		return Integer.valueOf(-1);
	}
	return Integer.valueOf(-1);
	  
}

}
