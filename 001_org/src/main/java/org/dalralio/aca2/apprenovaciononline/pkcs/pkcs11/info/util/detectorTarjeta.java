/*
 * Holds the identifying fields of a PKCS#11 token, read from IAIK TokenInfo or passed in directly,
 * with every text field trimmed and cleared of NUL characters. comprobarTarjeta rejects readings
 * that look as if no card was read, and getEtiqueta chooses which field names the card.
 */
package org.dalralio.aca2.apprenovaciononline.pkcs.pkcs11.info.util;

import iaik.pkcs.pkcs11.TokenException;
import iaik.pkcs.pkcs11.TokenInfo;

import org.dalralio.aca2.apprenovaciononline.genericClass.exceptions.AccesoTarjetaKOException;
import org.dalralio.aca2.apprenovaciononline.genericClass.logger.TrazasSingleton;

public class detectorTarjeta {
	String etiqueta;
	String fabricante;
	String	numSerie;
	String modelo;
	boolean estaInicializada;
	long minPIN;
	long maxPIN;

	 static final String DESCONOCIDO = "Unknown";
	 static final String TOKEN_VACIO = "Blank Token";
	 public static final String TARJETA_TS_LABEL= "DS Crypto Smart Card";
	 public static final String FNMT= "FNMT-RCM";




	 public static final String LABEL_DSD = "DSD" ;
	 TrazasSingleton trazas = TrazasSingleton.getInstance();

		public detectorTarjeta(String etiqueta,String fabricante,String	numSerie,String modelo,boolean estaInicializada,
				long minPIN,long maxPIN){
			// A null argument makes trim throw NullPointerException. trim already drops leading
			// and trailing characters up to U+0020, NUL included, so eliminarNullString only has
			// NULs inside the text left to remove.
			this.etiqueta=eliminarNullString(etiqueta.trim());
			this.fabricante=eliminarNullString(fabricante.trim());
			this.numSerie=eliminarNullString(numSerie.trim());
			this.modelo=eliminarNullString(modelo.trim());
			this.estaInicializada=estaInicializada;
			this.minPIN=minPIN;
			this.maxPIN=maxPIN;
		// These print the constructor arguments, which shadow the fields, so the raw untrimmed
		// values are shown.
		System.out.println("etiqueta1 " + etiqueta);
		System.out.println("fabricante1 " + fabricante);
		System.out.println("numSerie1 " + numSerie);
		System.out.println("modelo1 " + modelo);



		}

		public detectorTarjeta(TokenInfo infoTarjeta) throws TokenException{
			this.etiqueta=eliminarNullString(infoTarjeta.getLabel().trim());
			this.fabricante=eliminarNullString(infoTarjeta.getManufacturerID().trim());
			this.numSerie=eliminarNullString(infoTarjeta.getSerialNumber().trim());
			this.modelo=eliminarNullString(infoTarjeta.getModel().trim());
			this.estaInicializada=infoTarjeta.isTokenInitialized();
			this.minPIN=infoTarjeta.getMinPinLen();
			this.maxPIN=infoTarjeta.getMaxPinLen();
		}

//		Funcion que elimina los \0 que aparecen en el char [] de getLabel()
	public static String eliminarNullString(String cadena) {
		char chr;
		char[] stringArray = cadena.toCharArray();
		String resultado ="";
		// Every NUL is dropped wherever it sits; for "AB\0C" the result is "ABC".
		for (int index = 0; index < stringArray.length; index++) {
			chr = stringArray[index];
			if(chr != '\0'){
				resultado = resultado + chr;
			}
		}

		return resultado;
	}

/**
 * Comprobamos que los datos referentes a la tarjeta tienen contenido.
 * Éste puede aparecer a blancos o como "Unknown", dependiendo del contexto.
 * Si obtenemos error, se lanzan la excepción pertinente indicando que no se ha podido leer una tarjeta
 */
public void comprobarTarjeta() throws AccesoTarjetaKOException{

	// First rejection: the reading returned for a blank token. That means label "Blank Token",
	// manufacturer and serial "Unknown" (compared case-insensitively) and an empty model.
	if (etiqueta.toUpperCase().equals(TOKEN_VACIO.toUpperCase()) &&
			fabricante.toUpperCase().equals(DESCONOCIDO.toUpperCase()) &&
			numSerie.toUpperCase().equals(DESCONOCIDO.toUpperCase()) && modelo.length()==0){

		throw new AccesoTarjetaKOException();

	}

	else{
		trazas.trazaInfo(detectorTarjeta.class.getName()," comprobamos si esta inicialida : "+estaInicializada);
		// Taken together, these two branches reject a reading whose four text fields are all
		// empty, whatever the initialised flag says.
		if(estaInicializada && etiqueta.length()==0 && fabricante.length()==0 && numSerie.length()==0 && modelo.length()==0){
			throw new AccesoTarjetaKOException();
		}else if(!estaInicializada && etiqueta.length()==0 && fabricante.length()==0 && numSerie.length()==0 && modelo.length()==0){
			throw new AccesoTarjetaKOException();
		}else{
			trazas.trazaInfo(detectorTarjeta.class.getName()," tarjeta comprobada ");
		}

	}

}

	public String getEtiqueta(){
		// For the TARJETA_TS_LABEL label, or a manufacturer equal to the FNMT constant in any
		// case, the serial number is returned as the card's label instead.
		if (etiqueta.trim().equals(TARJETA_TS_LABEL) || fabricante.trim().toUpperCase().equals(FNMT))
		{
			System.out.println("detectorTarjeta devolvemos numSerie - " + numSerie);
			return (numSerie);
		} else {
			System.out.println("detectorTarjeta devolvemos etiqueta - " + etiqueta);
			return (etiqueta);
		}
	}
	public String getFabricante(){
		return fabricante;
	}
	public String getModelo(){
		return modelo;
	}
	public String getNumSerie(){
		return numSerie;
	}
	public long getMinPIN(){
		return minPIN;
	}
	public long getMaxPIN(){
		return maxPIN;
	}



}
