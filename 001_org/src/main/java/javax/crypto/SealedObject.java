/*
 * Seals a serializable object by serializing it to bytes, encrypting them with a cipher that is
 * already initialized, and storing the cipher's algorithm name and encoded parameters. The
 * getObject overloads reverse this. The key-based overloads rebuild the parameters and a
 * decrypting cipher from the stored fields, then hand off to the cipher-based overload, which
 * decrypts and deserializes. The stored fields must therefore describe the sealing cipher exactly.
 */
package javax.crypto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

public
class SealedObject
implements Serializable
{


  private final static long serialVersionUID = 1772081933530957844L;
  private byte[] encrypted;
  private String algorithm;
  /**
   * Stays null when the sealing cipher reported no parameters; getObject(Key, String) then
   * initializes the cipher with the key alone.
   */
  protected byte[] encodedParams;
  private String parameter_algorithm;


  public
  SealedObject
    ( Serializable object, Cipher cipher )
    throws IOException, IllegalBlockSizeException
  {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    ObjectOutputStream oos = new ObjectOutputStream( baos );
    oos.writeObject( object );
    // Flushing makes sure every buffered serialized byte is in baos before its contents are taken
    // for encryption.
    oos.flush();
    oos.close();
    baos.close();
    try {
      this.encrypted = cipher.doFinal( baos.toByteArray() );
    } catch ( BadPaddingException badPaddingException ) {
      // The constructor declares only IllegalBlockSizeException, so a padding failure is reported
      // under that type, carrying the original exception's text.
      throw new IllegalBlockSizeException(badPaddingException.toString());
    }
    this.algorithm = cipher.getAlgorithm();
    AlgorithmParameters parameters = cipher.getParameters();
    if ( parameters != null ) {
      this.encodedParams = parameters.getEncoded();
      this.parameter_algorithm = parameters.getAlgorithm();
    }
  }


  protected
  SealedObject
    ( SealedObject so )
  {
    // Copies references, not contents, so both objects share the same encrypted and parameter
    // arrays.
    this.encrypted = so.encrypted;
    this.algorithm = so.algorithm;
    this.encodedParams = so.encodedParams;
    this.parameter_algorithm = so.parameter_algorithm;
  }


  public final
  String getAlgorithm
    ()
  {
    return this.algorithm;
  }


  public final
  Object getObject
    ( Cipher cipher )
    throws IOException, ClassNotFoundException, IllegalBlockSizeException,
    BadPaddingException
  {
    // The cipher must be set for decryption with the sealing key and parameters; the whole
    // plaintext is read back as one serialized object.
    ByteArrayInputStream bais =
      new ByteArrayInputStream( cipher.doFinal( this.encrypted ) );
    ObjectInputStream ois = new ObjectInputStream( bais );
    return ois.readObject();
  }


  public final
  Object getObject
    ( Key key )
    throws IOException, ClassNotFoundException, NoSuchAlgorithmException,
      InvalidKeyException
  {
    try {
      return this.getObject( key, null );
    } catch ( NoSuchProviderException nspe ) {
      throw new NoSuchAlgorithmException("Algorithm not found");
    }
  }


  public final
  Object getObject
    ( Key key, String provider )
    throws IOException, ClassNotFoundException, NoSuchAlgorithmException,
      NoSuchProviderException, InvalidKeyException
  {
    AlgorithmParameters parameters = null;
    // Parameters are rebuilt only if the sealing cipher had any, using the same provider choice as
    // the cipher below.
    if ( this.encodedParams != null ) {
      if ( provider == null ) {
        parameters =
          AlgorithmParameters.getInstance( this.parameter_algorithm );
      } else {
        parameters =
          AlgorithmParameters.getInstance(this.parameter_algorithm, provider);
      }
      parameters.init( this.encodedParams );
    }
    try {
      Cipher cipher = null;
      if ( provider == null ) {
        cipher = Cipher.getInstance( this.algorithm );
      } else {
        cipher = Cipher.getInstance( this.algorithm, provider );
      }
      if ( parameters == null ) {
        cipher.init( Cipher.DECRYPT_MODE, key );
      } else {
        cipher.init( Cipher.DECRYPT_MODE, key, parameters );
      }
      return this.getObject(cipher);
    } catch ( IllegalBlockSizeException ibse ) {
      throw new InvalidKeyException(ibse.getMessage());
    } catch ( NoSuchPaddingException nspe ) {
      throw new InvalidKeyException(nspe.getMessage());
    } catch ( BadPaddingException bpe ) {
      throw new InvalidKeyException(bpe.getMessage());
    } catch ( InvalidAlgorithmParameterException iape ) {
      throw new InvalidKeyException(iape.getMessage());
    }
  }

}
