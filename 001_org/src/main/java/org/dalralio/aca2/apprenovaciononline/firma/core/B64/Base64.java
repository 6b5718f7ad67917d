package org.dalralio.aca2.apprenovaciononline.firma.core.B64;

import org.dalralio.aca2.apprenovaciononline.firma.core.B64.excepciones.B64Exception;

public class Base64
{
   public static byte[] encode( byte[] input )
   //Entrada: Cadena de bytes en binario.
   //Salida: Cadena de bytes en base64.
   {
      byte[] output;
      //Calculamos la longitud que va a tener el array de salida en base 64.
      if (input.length % 3 == 0)
         output = new byte[(input.length/3)*4];
      else
         output = new byte[(input.length/3+1)*4];
      int cont = 0;
      //Obtenemos bloques de 3 bytes hasta acabar con el array de entrada.
      byte[] encoded;
      byte[] block = new byte[4];
      for (int i=0;i<input.length;i=i+3)
      {
         //Para cada bloque del array de entrada se obtiene su correspondiente
         //bloque en base 64.
         encoded = encode_block(input,input.length,i);
         //Y se rellena el array de salida en base 64.
         for (int cont2=0;cont2<encoded.length;cont2++)
         {
            output[cont] = encoded[cont2];
            cont++;
         }
      }
      //La salida está en base 64.
      return output;
   }

   private static byte[] encode_block( byte[] input, int length, int offset )
   //Entrada: Cadena de bytes en binario, longitud de dicha cadena (para poder saber cuando no vienen 3 bytes)
   //         y posición en la que se encuentra el bloque que se va a codificar.
   //Salida: Bloque de bytes en binario codificado en base 64 del bloque de bytes de entrada.
   {
      //Por cada 3 bytes de entrada habrá 4 de salida.
      int bits = 0;
      int count = 0;
      byte[] out = new byte[4];
      //En "bits" se cargan los 3 bytes para luego poder recortarlos a grupos de 6 bits.
      for (int i=2;i>=0;i--)
      {
         if (offset+(2-i)<length)
         {
            //Se van desplazando los 3 bytes de entrada para guardarlos en un entero (bits).
            int nuevo = ((input[offset+(2-i)]&0xff)<<(i*8));
            bits |= nuevo;
            count++;
         }
      }
      //Para cada uno de los 4 grupos de 6 bits...
      for (int i=3;i>=0;i--)
      {
         //Si el bloque es el último...
         if (length/3 == offset/3)
         {
            if ((count==1)&((i==0)|(i==1)))
            {
               //Si por entrada quedó solo un byte introducimos el carácter '=' de relleno.
               out[3-i] = EQ;
            }
            else if ((count==2)&(i==0))
            {
               //Si por entrada quedaron dos bytes introducimos el carácter '=' de relleno.
               out[3-i] = EQ;
            }
            else
            //En otro caso codificamos el "i-ésimo" grupo de 6 bits en base 64.
               out[3-i] = b64map[(bits>>(6*i))&0x3F];
         }
         else
         //Si no es el último bloque codificamos el "i-ésimo" grupo de 6 bits en base 64.
            out[3-i] = b64map[(bits>>(6*i))&0x3F];
      }
      //out contiene ya el bloque 64 en binario como cadena de bytes.
      return out;
   }

///////////////////////////////////////////////////////////////////////////////////////////////

   public static byte[] decode( byte[] input )throws B64Exception
   //Entrada: Cadena de bytes en base 64.
   //Salida: Cadena de bytes en binario.
   {
      int cont = 0;
      int cont2 = 0;
      int count=0;
      byte[] four = new byte[4];
      byte[] three = new byte[3];
      //Calculamos la longitud máxima que puede tener el array de salida.
      byte[] buffer =new byte[(input.length/4+1)*3];
      //Para cada bloque de 64 en el array...
      while (cont<input.length)
      {
         //Quitamos los retornos de carro de cada línea del array (no son caracteres 64).
         cont2 = 0;
         while (cont2<4)
         {
            if (cont<input.length)
            {
               //Si no hemos acabado de recorrer el array.
               if ((input[cont]!=CR)&(input[cont]!=LF))
               {
                  four[cont2] = input[cont];
                  cont2++;
               }
               cont++;
            }
            else
            {
               if (cont2>0)
                  throw new B64Exception("Cadena en base 64 con sintaxis incorrecta. Longitud no multiplo de cuatro");
               break;
            }
         }
         //Decodificamos el bloque de 64 con 4 bytes obteniendo 3 bytes en binario.
         int bytesObtenidos;
         if (cont2==0)
            bytesObtenidos = 0;
         else
            bytesObtenidos=decode_block(four,three);
         //Rellenamos el array del que vamos a obtener la salida.
         for (int cont3=0;cont3<bytesObtenidos;cont3++)
         {
            buffer[count]=three[cont3];
            count++;
         }
      }
      //Obtenemos el array de salida con todo lo obtenido al decodificar el array de entrada.
      byte[] outputarray=new byte[count];
      for (int cont3=0;cont3<count;cont3++)
         outputarray[cont3] = buffer[cont3];
      return outputarray;
   }

   private static int decode_block( byte[] input, byte[] output )throws B64Exception
   //Entrada: Cadena de 4 bytes en base 64 y un bloque de salida que se rellenara con los bytes binarios obtenidos de la decodificación.
   //Salida: Los bytes obtenidos en el bloque de salida y devuelve el número de bytes obtenidos.
   {
      int count = 0;
      int temp=0;
      byte bytesObtenidos=0;
      //Los 4 caracteres base 64 de entrada se colocan en temp.
      for (int cont=3;cont>=0;cont--)
      {
         //Si en alguno de los 4 caracteres es '='...
         if (input[3-cont]==EQ)
         {
            //Solo puede aparecer en la penúltima o última posición
            //y rellenará 1 o 2 de los bytes de salida.
            if ((cont==3)|(cont==2))
               throw new B64Exception("Cadena en base 64 con sintaxis incorrecta");
            else
               break;
         }
         else
         {
            //Cambiamos cada carácter base 64 por su grupo de 6 bits correspondiente.
            boolean flag=false;
            for (int cont2=0;cont2<64;cont2++)
            {
               if (b64map[cont2]==input[3-cont]){
                  temp |= ((cont2&0x3F)<<(((cont))*6));
                  count++;
                  flag=true;
                  break;
               }
            }
            //Si no lo consigue no es un carácter base 64 o no es un carácter permitido.
            if (flag==false)
               throw new B64Exception("Cadena en base 64 con sintaxis incorrecta.Caracter no permitido.");
         }
      }
      //A partir de los caracteres que no sean = podemos saber cuantos bytes he podido extraer.
      if (count==4)
         bytesObtenidos = 3;
      if (count==3)
         bytesObtenidos = 2;
      if (count==2)
         bytesObtenidos = 1;
      //Desplazamos los 3 bytes al array de salida.
      for (int cont=0;cont<bytesObtenidos;cont++){
         output[cont] = (byte)((temp>>(8*(2-(cont))))&0xFF);
      }
      return bytesObtenidos;
   }

///////////////////////Métodos adicionales//////////////////////////////////////////
   public static byte[] base64ANormal(byte[] b64)throws B64Exception{
		return decode(b64);
	}
	public static byte[] normalABase64(byte[] bin){
		return encode(bin);
	}

	public static void main(String args[]) throws B64Exception
	{
		String sPrueba="Esto es una prueba de la clase Base64";
		byte[] bResultadoBase64=null;
		byte[] bResultadoNormal=null;
		bResultadoBase64=Base64.encode(sPrueba.getBytes());
		bResultadoNormal=Base64.decode(bResultadoBase64);
	}





   private static byte[] b64map =
                            { 'A','B','C','D','E','F','G','H','I','J',
                              'K','L','M','N','O','P','Q','R','S','T',
                              'U','V','W','X','Y','Z','a','b','c','d',
                              'e','f','g','h','i','j','k','l','m','n',
                              'o','p','q','r','s','t','u','v','w','x',
                              'y','z','0','1','2','3','4','5','6','7',
                              '8','9','+','/' };
   private static byte EQ = '=';
   private static byte CR =13;
   private static byte LF = 10;
   private static int linenum = 76;
   private static int inputlinenum = (linenum/4)*3;



}
