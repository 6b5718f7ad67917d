package com.zaldevik.core.security.firma.util;

import org.dalralio.aca2.apprenovaciononline.genericClass.exceptions.B64Exception;

/**
 * Clase responsable de organizar todas las conversiones necesarias entre formato binario normal y Base 64
 * con el objetivo de manejar los dos formatos indistintamente en cada momento según lo requiera la aplicación
 */
public class Base64
{

    // Constructor por defecto
    public Base64(){ }

    /* Codifica en base 64 el array recibido, procesando bloques de tres bytes */
    public static byte[] encode(byte[] input){
        int inputindex = 0, outputindex = 0;
        byte[] quad=new byte[4]; 
        byte[] buffer;
        byte[] temp;

        // Se calcula el tamaño del array 
        if((input.length)%3==0)
            buffer = new byte[input.length/3*4]; //En base 64, 4 bytes equivalen a 3 de binario
        else
            buffer = new byte[(input.length/3+1)*4];

        //Bucle principal para la transformación
        while(inputindex < input.length) {
            temp=encode_block(input, input.length, inputindex);
            /* Rellena el buffer con la información contenida en temp */
            for(int n=0; n<temp.length; n++){
                buffer[outputindex]=temp[n];
                outputindex++;
            }
            inputindex = inputindex + 3;
        }
        
        return buffer;
    }

    /* encode_block recibe como parámetros el array de bytes, el tamaño de este y un índice. El método codificará
     tres caracteres en código base 64, según el índice */
    private static byte[] encode_block(byte[] input, int len, int index){
        byte[] three = new byte[3]; //Guarda los 3 bytes que se deben transformar a 4 en base 64
        int n;
        int outcount = 0; // Número de bytes a transformar
        int valor = 0; // Int resultante de agrupar tres bytes
        int work;
        int mask = 63; // máscara para leer seis bits seguidos
        byte[] outputarray = new byte[4];

        /* Se rellena este array con los bytes en decimal*/
        for(n = 2; n >= 0; n--){
            if(index + (2 - n) < len) {
                three[3-n-1] = input[index + (2 - n)];
                work=(three[3-n-1] & 255); //255 = 0xFF
                valor = valor | ((work)<<(n*8));
                outcount++;
            }
            }
        // Se rellenan los 4 bytes 
        for(n = 3; n >= 0; n--){
            if(len/3 == index/3){ /* Si hay padding */
                if(outcount==1 & (n==1 | n==0))
                    outputarray[3-n] = EQ; //signo =
                else if(outcount==2 & n==0)
                    outputarray[3-n] = EQ; //signo =
                else
                    outputarray[3-n]=b64map[(valor>>(n*6)) & mask];
            }
            else
                outputarray[3-n]=b64map[(valor>>(n*6)) & mask];
        }
        return(outputarray);
    }

    /* decode es le método principal para transformar de base 64 a binario normal. Preconfigura por medio de los dos buffer
    con el tamaño necesario el programa. A continuación recorre el array llamando al método auxiliar decode_block con bloques
    de 4 bytes no vacíos. Se rellenará un byte array con los caracteres binarios normal correspondientes. Este array será
    devuelto al final de la ejecución.*/
    public static byte[] decode(byte[] input)throws B64Exception{
        int inputIndex = 0;
        int outputIndex = 0;
        byte a_in[] = new byte [4];
        byte temp[] = new byte [3];
        byte buffer[] = new byte[(input.length/4+1)*3]; // El tamaño máximo de buffer

        // Bucle principal para la transformación
        while(inputIndex < input.length){

            // Rellena el array a_in saltando retornos de carro y saltos de línea
            int cadena=0;
            while(cadena<4) {
                if(inputIndex < input.length){
                    if(input[inputIndex] != CR & input[inputIndex] != LF) {
                        a_in[cadena]=input[inputIndex];
                        cadena++;}
                    inputIndex++;
                }
                else if(cadena>0) throw new B64Exception("Cadena en base 64 con sintaxis incorrecta. Longitud no multiplo de cuatro");
                else break;
            }

            int decodeLen = 0;
            if(cadena==0) decodeLen = 0;
            else decodeLen = decode_block(a_in, temp);

            for(int m=0; m< decodeLen; m++) {
                buffer[outputIndex]=temp[m];
                outputIndex++;}
        }

        byte[] outputarray = new byte[outputIndex];
        for(int cont=0; cont<outputIndex; cont++){
            outputarray[cont]=buffer[cont];
        }
        return outputarray;
    }

    /* Método auxiliar del método decode. Recibe un bloque de cuatro bytes y rellena un array con la equivalencia de los
        bytes recibidos en binario normal */
    private static int decode_block(byte bloque[],byte[] dts) throws B64Exception{
        int n;
        int valor=0;
        int mask=63; //máscara para leer seis bits seguidos
        int outcount=0;
        int abloques=3;

        // Se crea un int agrupando los bytes recibidos quite el signo de =
        while(abloques>=0){
            if(bloque[3-abloques]==EQ) {
                if(abloques==3 | abloques==2) throw new B64Exception("Cadena en base 64 con sintaxis incorrecta");
                break;}
            for(n=0; n<64; n++){
                if(b64map[n]==bloque[3-abloques]){
                    valor=valor|((n & mask)<<abloques*6);
                    outcount++;
                    break;}
            }
            if(n==64)
                throw new B64Exception("Cadena en base 64 con sintaxis incorrecta.Caracter no permitido.");
            abloques--;
        }
        // Se rellena el array dts con los bytes equivalentes en binario normal
        int len = 0;
        if(outcount==4) len=3;
        if(outcount==3) len=2;
        if(outcount==2) len=1;
        for(n = 0; n < len; n++){
            dts[n] = (byte)(((valor) >> ((2-n) * 8)) & 0xFF);
            }
        return len;
    }

    //METODOS PARA OFRECER LA FUNCIONALIDAD A LA APLICACION
    public static byte[] base64ANormal(byte[] b64) throws B64Exception{
        return decode(b64);
    }

    public static byte[] normalABase64(byte[] bin){
        return encode(bin);
    }


    public static void main(String args[]) throws B64Exception{
        String sPrueba="Esto es una prueba de la clase Base64";
        byte bResultadoBase64[] = null;
        byte bResultadoNormal[] = null;
        //Probar base64;
        bResultadoBase64 = encode(sPrueba.getBytes());
        bResultadoNormal = decode(bResultadoBase64);
    }


    // DATOS
    private static byte b64map[] =
    { // tabla que sustituye un byte por su equivalente en base 64
        (byte)'A', (byte)'B', (byte)'C', (byte)'D',
        (byte)'E', (byte)'F', (byte)'G', (byte)'H',
        (byte)'I', (byte)'J', (byte)'K', (byte)'L',
        (byte)'M', (byte)'N', (byte)'O', (byte)'P',
        (byte)'Q', (byte)'R', (byte)'S', (byte)'T',
        (byte)'U', (byte)'V', (byte)'W', (byte)'X',
        (byte)'Y', (byte)'Z', (byte)'a', (byte)'b',
        (byte)'c', (byte)'d', (byte)'e', (byte)'f',
        (byte)'g', (byte)'h', (byte)'i', (byte)'j',
        (byte)'k', (byte)'l', (byte)'m', (byte)'n',
        (byte)'o', (byte)'p', (byte)'q', (byte)'r',
        (byte)'s', (byte)'t', (byte)'u', (byte)'v',
        (byte)'w', (byte)'x', (byte)'y', (byte)'z',
        (byte)'0', (byte)'1', (byte)'2', (byte)'3',
        (byte)'4', (byte)'5', (byte)'6', (byte)'7',
        (byte)'8', (byte)'9', (byte)'+', (byte)'/'
    };

    private static byte EQ     =(byte)'='; //CARACTER EQUIVALENTE AL 64(+ bytes de relleno)
    private static byte CR     =(byte)'\r'; //SALTO DE CARRO
    private static byte LF     =(byte)'\n'; //SALTO DE LINEA
    private static int linenum = 76; /* BASE64 is line oriented, but this impl does not support line breaks for now */
    private static int inputlinenum	= 57;
}
