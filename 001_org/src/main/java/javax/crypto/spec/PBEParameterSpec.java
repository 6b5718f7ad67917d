/*
 * Pairs a salt with an iteration count for password-based encryption; the salt array is kept and
 * returned by reference, and neither value is checked.
 */
package javax.crypto.spec;

import java.security.spec.AlgorithmParameterSpec;

public
class PBEParameterSpec
implements AlgorithmParameterSpec
{


  private byte[] salt;
  private int iteration_count;


  public
  PBEParameterSpec
    ( byte[] salt, int iteration_count )
  {
    this.salt = salt;
    this.iteration_count = iteration_count;
  }


  public
  byte[] getSalt
    ()
  {
    return this.salt; 
  }


  public
  int getIterationCount
    ()
  {
    return this.iteration_count;
  }


}
