/*
 * Static helpers for text: a blank-string test, formatting of a serial number as spaced hex byte
 * pairs, and rewriting a six-token date into day/month/year order. The methods share no state and
 * do not call each other. The two serial formatters repeat the same steps and differ only in how
 * the number is passed in.
 */
package org.dalralio.aca2.apprenovaciononline.genericClass;

import java.math.BigInteger;
import java.util.StringTokenizer;

import org.dalralio.aca2.apprenovaciononline.genericClass.exceptions.FechaCaducidadException;

public class util {

	// -------------------------------------------------------------------
	// -- Cadena Blanca      (Cadena que contiene solo blancos)
	// -------------------------------------------------------------------
	public static boolean CadenaBlanca(String cadena)
    { 	
        // trim strips leading and trailing characters up to U+0020, so both "" and "  \t" give
        // true; a null argument throws NullPointerException.
        int longCadena = cadena.trim().length(); 
        if (longCadena == 0)
        	{return true;}
        else
           {return false;}
    }

    public static String obtenerNumSeriePretty(BigInteger numSerie){
        String numSeriePretty = "";
        String numSerieHex = numSerie.toString(16);
        // Padding to an even length lets the loop read cadena[i+1] without going past the array.
        // For 4095, the hex "fff" becomes "0fff" and the result is "0f ff ", with a trailing
        // space.
        if( (numSerieHex.length()%2) != 0){                    //Si es impar le anyadimos un cero a la izquierda
            numSerieHex = "0"+numSerieHex;
        }
        int longitud = numSerieHex.length();
        char[] cadena= numSerieHex.toCharArray();
        for(int i=0; i<longitud; i+=2){
            numSeriePretty += cadena[i]+""+cadena[i+1]+" ";
        }
        return numSeriePretty;
    }

	public static String obtenerNumSeriePretty(String num_serie){        
        String numSeriePretty = "";
		// The text is parsed as decimal, so "255" gives "ff ", while hex or non-numeric text
		// throws NumberFormatException.
		BigInteger numSerie = new BigInteger(num_serie);
        String numSerieHex = numSerie.toString(16);
        if( (numSerieHex.length()%2) != 0){                    //Si es impar le anyadimos un cero a la izquierda
            numSerieHex = "0"+numSerieHex;
        }
        int longitud = numSerieHex.length();
        char[] cadena= numSerieHex.toCharArray();
        for(int i=0; i<longitud; i+=2){
            numSeriePretty += cadena[i]+""+cadena[i+1]+" ";
        }
        return numSeriePretty;
    }

	public static String formatearFecha(String fecha_cad_cert) throws FechaCaducidadException{
		
		String fecha_result="";
		String dia, mes, year, hora;
		
		StringTokenizer st = new StringTokenizer(fecha_cad_cert, " ");
		// Requiring exactly six tokens ensures the six nextToken calls never run out, so the loop
		// body runs once; an empty text or any other count is rejected.
		if (st.countTokens() != 6){
			throw new FechaCaducidadException();
		}
		
		while (st.hasMoreTokens())
		{
		      st.nextToken();         // Get next Token  
		      mes = st.nextToken(); 
		      dia = st.nextToken();
		      hora = st.nextToken();
		      st.nextToken();         // zona horaria
		      year = st.nextToken();
		      
		      // English and Spanish month abbreviations match in any case; an unrecognised month
		      // token passes through unchanged.
		      if (mes.toUpperCase().equals("JAN") ||
		    		  mes.toUpperCase().equals("ENE"))
		    	  {mes="01";}
		      if (mes.toUpperCase().equals("FEB"))
		    	  {mes="02";}
		      if (mes.toUpperCase().equals("MAR"))
		    	  {mes="03";}
		      if (mes.toUpperCase().equals("APR") ||
		    		  mes.toUpperCase().equals("ABR"))
		    	  {mes="04";}
		      if (mes.toUpperCase().equals("MAY"))
		    	  {mes="05";}
		      if (mes.toUpperCase().equals("JUN"))
		    	  {mes="06";}
		      if (mes.toUpperCase().equals("JUL"))
		    	  {mes="07";}
		      if (mes.toUpperCase().equals("AUG") ||
		    		  mes.toUpperCase().equals("AGO"))
		    	  {mes="08";}
		      if (mes.toUpperCase().equals("SEP"))
		    	  {mes="09";}
		      if (mes.toUpperCase().equals("OCT"))
		    	  {mes="10";}
		      if (mes.toUpperCase().equals("NOV"))
		    	  {mes="11";}
		      if (mes.toUpperCase().equals("DEC") ||
		    		  mes.toUpperCase().equals("DIC"))
		    	  {mes="12";}
		      

		      // The tokens (weekday, "Ago", "07", "10:15:00", zone, year) give "07/08/" + year + "
		      // 10:15:00"; the day is copied as given, without padding.
		      fecha_result = dia+"/"+mes+"/"+year+" "+hora;
		  
		}
		
		return fecha_result;
	}

}
