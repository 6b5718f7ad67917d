package javax.crypto;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;

/**
 * A CipherInputStream is composed of an InputStream and a Cipher so that
 * read() methods return data that are read in from the underlying InputStream
 * but have been additionally processed by the Cipher. The Cipher must be
 * fully initialized before being used by a CipherInputStream (note, however,
 * that the Cipher does not have to be in the FINISHED state; that is,
 * Cipher.doFinal() may have not been called on the Cipher).
 *
 * For example, if the Cipher is initialized for decryption, the
 * CipherInputStream will attempt to read in data from the underlying
 * InputStream and decrypt them, before returning them to the requester.
 *
 * This class overrides all read() methods of the base class FilterInputStream.
 * However, since the ciphers may uphold integrity checks on the ciphertext,
 * all methods like skip(), available() etc. can only operate on a private
 * internal buffer.
 *
 */
public class CipherInputStream extends FilterInputStream {

  /* the cipher engine to use to process stream data */
  private Cipher cipher;

  /* the buffer holding data read from the underlying input stream */
  private byte[] inBuffer;
  private int inLen;

  /* the buffer holding data that have been processed by the Cipher */
  private byte[] outBuffer;

  /* the number of processed bytes not yet returned, and the offset */
  /* of the next one in outBuffer: */
  private int outLen = 0;
  private int outPtr = 0;


  /* this flag indicates whether the underlying input stream has been fully read */
  private boolean EOF = false;



/**
 * Constructs a CipherInputStream from an InputStream and a Cipher.
 * Note that if the specified input stream had been created with a ciphertext,
 * that ciphertext must have been encrypted using the cipher specified here,
 * and both cipher's must have been initialized with the same parameters.
 */
public CipherInputStream(InputStream in, Cipher cipher) {

  this(in, cipher, 1024);

}

public CipherInputStream(InputStream in, Cipher cipher, int bufferSize) {

  super(in);



  this.cipher =cipher;

  int blockSize = cipher.getBlockSize();

  // we should only use buffers that are multiples of block size:
  if( bufferSize < blockSize ){
    bufferSize = blockSize;
  }
  else {
    if( blockSize > 0 ) {
      bufferSize -= bufferSize % blockSize;
    }
  }

  inBuffer = new byte[bufferSize];
}


/**
 * Constructs a CipherInputStream from an InputStream without specifying
 * a Cipher. This has the effect of constructing a CipherInputStream
 * using a NullCipher. This protected constructor is provided for
 * convenience for a subclass that may not wish to set a Cipher, and
 * instead wishes to be able to provide an entirely different implementation
 * of the CipherInputStream functionality.
 */
protected CipherInputStream(InputStream istream) {
  this(istream, new NullCipher(), 1024);
}


/**
 * Attempts to read up to len bytes of data from the input stream into an array
 * of bytes. The number of bytes actually read is returned as an integer,
 * or -1 if no byte could be read because the end of the stream has been reached.
 * The read method of CipherInputStream reads from the underlying InputStream
 * as many bytes as needed to fill an internal buffer. The processed bytes are
 * then returned in b, up to len bytes.
 *
 */
public int read(byte[] b, int off, int len) throws IOException {

  int i = 0;
  while(true) {
    if( outLen >= len ) { // we have a sufficient transformed output
      System.arraycopy(outBuffer,outPtr,b,off+i,len);
      outLen -= len;
      outPtr += len;
      return i+len;
    }

    if( outLen > 0 ) { // output what we have
      System.arraycopy(outBuffer,outPtr,b,off+i,outLen);
      len -= outLen;
      i+= outLen;
      outLen = 0;
    }

    if( fillBuffer() == -1 ) break;
  }

  return (i == 0)? -1: i;
}


/**
 * Attempts to read up to len bytes of data from the input stream into an array
 * of bytes.
 */
public int read(byte[] b) throws IOException {

  return read(b, 0, b.length);

}


/**
 * Reads the next byte of data from the input stream. The value byte is
 * returned as an int in the range 0 to 255.
 * If no byte is available because the end of the stream has been reached,
 * the value -1 is returned.
 */
public int  read() throws IOException {

  while(true) {
    if(outLen > 0) { // output what we have
      outLen--;
      return outBuffer[outPtr++]&0xFF;
    }
    if( fillBuffer() == -1 ) break;
  }

  return -1;
}


/**
 * Skips up to n bytes by reading and discarding them.
 * Returns the number of bytes skipped, 0 at the end of the stream.
 */
public long skip(long n) throws IOException {

  return Math.max(0, read(new byte[(int)n]));

}

/**
 * Returns the number of processed bytes available in the internal buffer.
 * If the buffer is empty and the underlying InputStream has data available,
 * the buffer is filled first.
 */
public int  available() throws IOException {

  if(outLen == 0 && in.available() != 0 ) {
    fillBuffer(); // ignore status
  }
  return outLen;

}



/**
 * read as many data as possible from input stream and store them in
 * inBuffer. Then transform them into outBuffer using the cipher.
 *
 * return:
 *  the number of bytes now held in outBuffer.
 *
 * -1 if EOF had already been encountered at input stream.
 */
private int fillBuffer() throws IOException {


  if(EOF) return -1;

  // try to read in something
  int ilen;
  while( (ilen = in.read(inBuffer,inLen,inBuffer.length-inLen)) == 0) {}

  if(ilen == -1) {

    ilen = 0;
    EOF = true;

  }

  inLen += ilen;

  try {
    if(EOF) {
      outBuffer = cipher.doFinal();
    }
    else {
      outBuffer = cipher.update(inBuffer, 0, inLen);
      inLen = 0;
    }
  }
  catch(GeneralSecurityException ex) {
    throw new java.io.IOException("en/decryption error: "+ex.toString());
  }

  outLen = outBuffer.length;
  outPtr = 0;

  return outLen;
}


}
