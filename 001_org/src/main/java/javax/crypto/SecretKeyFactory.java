/*
 * Front end for secret-key conversion. getInstance asks IaikSecurity for the implementation
 * registered under the algorithm for the "SecretKeyFactory" service and an optional provider. It
 * wraps that implementation together with the chosen provider and the algorithm name.
 * generateSecret, getKeySpec and translateKey pass their arguments straight to that
 * SecretKeyFactorySpi and return its results unchanged.
 */
package javax.crypto;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

public
class SecretKeyFactory
{


  private SecretKeyFactorySpi secret_key_factory_spi;
  private Provider provider;
  private String algorithm;




  protected SecretKeyFactory
    ( SecretKeyFactorySpi secret_key_factory_spi, Provider provider,
      String algorithm )
  {
    this.secret_key_factory_spi = secret_key_factory_spi;
    this.provider = provider;
    this.algorithm = algorithm;
  }




  public final static SecretKeyFactory getInstance
    ( String algorithm )
    throws NoSuchAlgorithmException
  {
    try {
      // Passes a null provider and turns the provider exception of the two-argument form into an
      // unchecked exception, so this form declares only NoSuchAlgorithmException.
      return getInstance( algorithm, null );
    } catch ( NoSuchProviderException e ) {
      e.printStackTrace();
      throw new RuntimeException("InternalError!");
    }
  }




  public final static SecretKeyFactory getInstance
    ( String algorithm, String provider )
    throws NoSuchAlgorithmException, NoSuchProviderException
  {
    IaikSecurity iaiksecurity = new IaikSecurity( algorithm,
      "SecretKeyFactory", provider );

    // The implementation is cast without a check, so an object of another type fails here with
    // ClassCastException.
    SecretKeyFactorySpi secret_key_factory_spi =
      ( SecretKeyFactorySpi ) ( iaiksecurity.getImplementation() );

    return new SecretKeyFactory( secret_key_factory_spi,
      iaiksecurity.getProvider(), algorithm );
  }




  public final Provider getProvider
    ()
  {
    return this.provider;
  }




  public final String getAlgorithm
    ()
  {
    return this.algorithm;
  }




  public final SecretKey generateSecret
    ( KeySpec key_spec )
    throws InvalidKeySpecException
  {
    return this.secret_key_factory_spi.engineGenerateSecret( key_spec );
  }




  public final KeySpec getKeySpec
    ( SecretKey key, Class key_spec_class_object )
    throws InvalidKeySpecException
  {
    return this.secret_key_factory_spi.engineGetKeySpec(
      key, key_spec_class_object );
  }




  public final SecretKey translateKey
    ( SecretKey key )
    throws InvalidKeyException
  {
    return this.secret_key_factory_spi.engineTranslateKey( key );
  }


}
