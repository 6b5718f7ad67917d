/*
 * Converts bytes to Base64 text and back, with byte arrays on both sides. encode walks the input
 * three bytes at a time and lets encode_block turn each group into four alphabet characters,
 * padding a final short group with '='. decode collects four characters at a time, skipping line
 * breaks, and lets decode_block turn each group back into one to three bytes. It then trims the
 * collected output to its exact length. Both block methods share the b64map alphabet table and the
 * EQ padding byte.
 */
package org.dalralio.aca2.apprenovaciononline.sis.firma.util;

import org.dalralio.aca2.apprenovaciononline.sis.firma.util.excepciones.B64Exception;

public class Base64 {
	
	public static byte[] encode(byte[] original){
		byte [] resultado;
		
		// Output holds four characters for each started group of three bytes: 5 bytes give
		// 4*(1+1)=8, and an empty input gives an empty array. No line breaks are inserted.
		if ((original.length % 3) == 0 ){
			resultado = new byte [4*(original.length/3)];
		} else {
			resultado = new byte [4*((original.length/3) +1)];
		}
		byte [] resultado_block = new byte [4];
		int cont_resultado = 0;
		for(int i = 0; i < original.length; i+=3) {
			resultado_block = encode_block(original, original.length, i);
			for (int j = 0; j < resultado_block.length; j++){
				resultado[cont_resultado] = resultado_block[j];
				cont_resultado++;
			}
		}
		return resultado;
	}
	
	private static byte EQ     = (byte)'=';
	private static byte CR     = (byte)'\r';
	private static byte LF     = (byte)'\n';
	private static int  linenum  = 76;
	private static int  inputlinenum  = 57;
	
	/**
	 * Packs up to three bytes starting at offset into a 24-bit big-endian int, with missing bytes
	 * left at zero, then emits four 6-bit indexes from high to low. For "Ma" the int is 0x4D6100,
	 * which gives indexes 19, 22 and 4 and, since one byte is missing, a final '=': "TWE=".
	 */
	private static byte [] encode_block(byte [] buffer, int length, int offset){
		int blocks=0;
		int i;
		int bytes=0;
		byte [] resultado = new byte[4];
		
		for(i=2;i>=0;i--) {
			if ((offset+(2-i)) < length){
				blocks |= (buffer[offset+(2-i)] & 0x000000FF) << (i*8);  
				bytes++;
			}
		}
		for(i=3;i >= 0;i--) {
			// True only for a final group holding fewer than three bytes: length 5 and offset 3
			// give 1 == 1. One real byte yields two '=' and two real bytes yield one.
			if ((length/3) == (offset/3)){
				if ((bytes == 1) & ((i == 1) | (i == 0))){
					resultado[3-i] = EQ;
				} else {
					if ((bytes ==2) & (i==0)){
						resultado[3-i] = EQ;
					}else {
						resultado[3-i] = b64map[((blocks>>(i*6)) & 0x0000003F)];
					}
				}
			} else {
				resultado[3-i] = b64map[((blocks>>(i*6)) & 0x0000003F)];
			}
		}
		return resultado;
	}
	
	/**
	 * CR and LF are skipped wherever they appear, and any other byte outside the alphabet makes
	 * decode_block throw. Input that ends inside a group of four throws, and empty input returns
	 * an empty array.
	 */
	public static byte[] decode(byte [] b64) throws B64Exception{
		byte [] resultado_block = new byte[3];
		int contb64 = 0;
		int contnormal= 0;
		int estado = 0; 
		
		byte [] base64_block = new byte [4];
		// Leaves room for one more group than the input could hold, since skipped line breaks can
		// only lower the group count.
		byte [] resultadonormal = new byte[(b64.length/4+1)*3];
		int cont_resultado;
		
		contb64= 0;
		do {
			estado = 0;
			do {
				if (contb64 < b64.length){
					if ((b64[contb64] != CR) & (b64[contb64] != LF)){
						base64_block[estado] = b64[contb64];
						estado++;
					}
               contb64++;
				} else {
					if (estado >0){
						throw new B64Exception("Cadena en base 64 con sintaxis incorrecta. Longitud no multiplo de cuatro");
					} else {
						break;
					}
				}
			} while (estado < 4);
			if (estado ==0){
				cont_resultado =0;
			} else {
				cont_resultado =decode_block(base64_block , resultado_block);
			}
			for (int j = 0; j < cont_resultado ; j++){
				resultadonormal[contnormal] = resultado_block[j];
				contnormal++;
			}
		} while (contb64 < b64.length) ;	
		byte [] outputarray = new byte[contnormal];
		for (int cont = 0; cont < contnormal; cont++){
			outputarray [cont] =resultadonormal[cont];
		}
      
		return outputarray;
	}
	 
	
	
	/**
	 * Maps each character to its 6-bit value by a linear search of b64map and places it from the
	 * high end of a 24-bit int, stopping at the first '='. Padding in either of the first two
	 * positions is rejected. "TWE=" gives 19, 22 and 4, so the int is 0x4D6100 and two bytes come
	 * back: 0x4D and 0x61.
	 */
	private static int decode_block(byte[] fourbytes, byte[] threebytes) throws B64Exception {
		int blocks=0;
		int i;
		int contadorbytesleidos = 0;
		int bytesdecodificados = 0;
		for (i=3;i>=0;i--) {
			if (fourbytes[3-i] != EQ) {
				int inmap;
				for (inmap=0; inmap < 64; inmap++){
					if (b64map[inmap] == fourbytes[3-i]) {
         	         blocks |= (inmap&0x0000003F)<<(i*6);
						contadorbytesleidos++;
						break;
					}
				}
				if(inmap==64){
					throw new B64Exception("Cadena en base 64 con sintaxis incorrecta." +
						"Caracter no permitido.");
				}
			}else {
				if (   (i==3) || (i==2) ){ 
					throw new B64Exception("Cadena en base 64 con sintaxis incorrecta");
				} else {
					 break;
				}
			}
		}
		// Cada caracter aporta 6 bits: 4 caracteres dan 3 bytes, 3 dan 2 y 2 dan 1
		if (contadorbytesleidos == 4) {
			bytesdecodificados = 3;
		}
		if (contadorbytesleidos == 3)  {
			bytesdecodificados = 2;
		}
		if (contadorbytesleidos == 2)  {
			bytesdecodificados = 1;
		}
		for (i=0;i<bytesdecodificados;i++){
			threebytes[i]=(byte)((blocks >> 8*(2-i)) & 0xFF);
		}
      return bytesdecodificados;
   }
	
	
	/**
	 * Alphabet in index order, so a 6-bit value 0..63 selects its character and decoding searches
	 * this same table in reverse.
	 */
	private static byte b64map[] = {
	(byte) 'A', (byte) 'B', (byte) 'C', (byte) 'D', (byte) 'E', (byte) 'F', (byte) 'G', (byte) 'H', 
	(byte) 'I', (byte) 'J', (byte) 'K', (byte) 'L', (byte) 'M', (byte) 'N', (byte) 'O', (byte) 'P',
	(byte) 'Q', (byte) 'R', (byte) 'S', (byte) 'T', (byte) 'U', (byte) 'V', (byte) 'W', (byte) 'X',
	(byte) 'Y', (byte) 'Z',
	(byte) 'a', (byte) 'b', (byte) 'c', (byte) 'd', (byte) 'e', (byte) 'f', (byte) 'g', (byte) 'h',
	(byte) 'i', (byte) 'j', (byte) 'k', (byte) 'l', (byte) 'm', (byte) 'n', (byte) 'o', (byte) 'p',
	(byte) 'q', (byte) 'r', (byte) 's', (byte) 't', (byte) 'u', (byte) 'v', (byte) 'w', (byte) 'x',
	(byte) 'y', (byte) 'z',
	(byte) '0', (byte) '1', (byte) '2', (byte) '3', (byte) '4', (byte) '5', (byte) '6', (byte) '7',
	(byte) '8', (byte) '9', (byte) '+', (byte) '/',
	};
	
	public static byte[] base64ANormal(byte[] b64) throws B64Exception {
		return decode(b64);
	}
   
   public static byte[] normalABase64(byte[] bin) {
   	return encode(bin);
   }
   
   public static void main( String[] arg ) throws B64Exception {
      String sPrueba = "Esto es una prueba de la clase Base64";
      byte[] bResultadoBase64=null, bResultadoNormal=null;
      
      bResultadoBase64 = encode( sPrueba.getBytes() );
      bResultadoNormal = decode( bResultadoBase64 );
   }
}
