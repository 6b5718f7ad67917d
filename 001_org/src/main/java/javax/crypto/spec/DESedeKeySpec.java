/*
 * Holds a 24-byte DESede key copied from the start of a caller's array or from an offset; bytes
 * past those 24 are ignored.
 */
package javax.crypto.spec;

import java.security.InvalidKeyException;
import java.security.spec.KeySpec;

public
class DESedeKeySpec
implements KeySpec
{


  public static final int DES_EDE_KEY_LEN = 24;
  private byte[] des_ede_key;


  public
  DESedeKeySpec
    ( byte[] key )
    throws InvalidKeyException
  {
    this.des_ede_key = new byte[ DES_EDE_KEY_LEN ];
    try {
      // The copy keeps later changes to the caller's buffer out of this spec; an out-of-range copy
      // caught as ArrayIndexOutOfBoundsException becomes InvalidKeyException.
      System.arraycopy( key, 0, this.des_ede_key, 0, DES_EDE_KEY_LEN );
    } catch ( ArrayIndexOutOfBoundsException aioobe ) {
      throw new InvalidKeyException(aioobe.getMessage());
    }
  }


  public
  DESedeKeySpec
    ( byte[] key, int offset )
    throws InvalidKeyException
  {
    this.des_ede_key = new byte[ DES_EDE_KEY_LEN ];
    try {
      System.arraycopy( key, offset, this.des_ede_key, 0, DES_EDE_KEY_LEN );
    } catch ( ArrayIndexOutOfBoundsException aioobe ) {
      throw new InvalidKeyException(aioobe.getMessage());
    }
  }


  public
  byte[] getKey
    ()
  {
    // Returns the internal array itself, so callers can alter the stored key.
    return this.des_ede_key;
  }


  public static
  boolean isParityAdjusted
    ( byte[] key, int offset )
    throws InvalidKeyException
  {
    // parity is not checked; every key is reported as adjusted
    return true;
  }


}
