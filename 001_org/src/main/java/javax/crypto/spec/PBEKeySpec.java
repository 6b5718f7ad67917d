/*
 * Holds a password char array by reference; getPassword returns that same array, not a copy.
 */
package javax.crypto.spec;

import java.security.spec.KeySpec;

public
class PBEKeySpec
implements KeySpec
{


  char[] password;


  public
  PBEKeySpec
    ( char[] password )
  {
    this.password = password;
  }


  public
  char[] getPassword
    ()
  {
    return this.password;
  }


}
