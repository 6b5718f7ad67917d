/*
 * Holds an initialization vector copied from a whole array or a slice, so it is independent of the
 * caller's buffer.
 */
package javax.crypto.spec;

import java.security.spec.AlgorithmParameterSpec;

public
class IvParameterSpec
implements AlgorithmParameterSpec
{


  private byte[] iv;


  public
  IvParameterSpec
    ( byte[] data )
  {
    this.iv = new byte[ data.length ];
    System.arraycopy( data, 0, this.iv, 0, data.length );
  }


  public
  IvParameterSpec
    ( byte[] data, int offset, int length )
  {
    this.iv = new byte[ length ];
    System.arraycopy( data, offset, this.iv, 0, length );
  }


  public
  byte[] getIV
    ()
  {
    // Each call returns a fresh copy.
    return this.iv.clone();
  }


}
