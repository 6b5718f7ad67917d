/*
 * Carries the RC2 effective key size in bits and an optional 8-byte IV, copied from the start of
 * an array or from an offset. When only the key size is given, the IV stays null and getIV returns
 * null; otherwise callers get a copy. equals and hashCode both combine the key size with the IV
 * contents.
 */
package javax.crypto.spec;

import iaik.utils.CryptoUtils;
import iaik.utils.Util;

import java.security.spec.AlgorithmParameterSpec;

public
class RC2ParameterSpec
implements AlgorithmParameterSpec
{


  private int keyBits;
  private byte[] iv;


  public
  RC2ParameterSpec
    ( int keyBits )
  {
    this.keyBits = keyBits;
  }


  public
  RC2ParameterSpec
    ( int keyBits, byte[] data )
  {
    this.keyBits = keyBits;
    this.iv = new byte[8];
    // Only the first 8 bytes are taken; a shorter array makes arraycopy throw.
    System.arraycopy( data, 0, this.iv, 0, 8 );
  }


  public
  RC2ParameterSpec
    ( int keyBits, byte[] data, int offset )
  {
    this.keyBits = keyBits;
    this.iv = new byte[8];
    System.arraycopy( data, offset, this.iv, 0, 8 );
  }


  public
  int getEffectiveKeyBits
    ()
  {
    return this.keyBits;
  }


  public
  byte[] getIV
    ()
  {
    if ( this.iv == null ) {
      return null;
    }
    return this.iv.clone();
  }


  public
  boolean equals
    ( Object other )
  {
    if ( this == other ) {
      return true;
    }
    if ( ! ( other instanceof RC2ParameterSpec ) ) {
      return false;
    }
    RC2ParameterSpec rc2ps = ( RC2ParameterSpec ) other;
    if ( ( this.keyBits != rc2ps.keyBits ) ||
         ( ( this.iv == null ) != ( rc2ps.iv == null ) ) ||
         ( ( this.iv != null ) && ! ( CryptoUtils.equalsBlock( rc2ps.iv, this.iv ) ) ) ) {
      return false;
    }
    return true;
  }


  public
  int hashCode
    ()
  {
    int code = this.keyBits;
    if ( this.iv != null ) {
      code += Util.calculateHashCode( this.iv );
    }
    return code;
  }


}
