/*
 * Wraps a password as a JCA secret key whose algorithm is "PBE" and format "RAW". The password is
 * kept as a char array, and getEncoded turns it into UTF-8 bytes on each call.
 */
package iaik.security.cipher;

import iaik.utils.InternalErrorException;
import iaik.utils.Util;

import javax.crypto.spec.PBEKeySpec;

public class PBEKey
  implements javax.crypto.SecretKey {

/*---------------------------------------------------------------------------*\
|** static constants                                                         **|
\*---------------------------------------------------------------------------*/
  private static final long serialVersionUID = 2093852756169455302L;

/*---------------------------------------------------------------------------*\
|** members                                                                  **|
\*---------------------------------------------------------------------------*/

private  char [] password;

/*---------------------------------------------------------------------------*\
|** constructors                                                             **|
\*---------------------------------------------------------------------------*/
public  PBEKey (String password){
  // The String is turned into a new char array, so the key does not share storage with the caller.
  this.password=  password.toCharArray ();
}

public  PBEKey (PBEKeySpec keyspec) {
  this.password= keyspec. getPassword ();
}

public  PBEKey (char [] password){
  // The array is stored as given, so later changes the caller makes to it show up in this key.
  this.password=  password;
}

/*---------------------------------------------------------------------------*\
|** public methods                                                           **|
\*---------------------------------------------------------------------------*/
/*{
** @return byte []- the password encoded using UTF8.
}*/
public  byte []  getEncoded () {
    // Any exception raised while encoding is rethrown as InternalErrorException, with the original
    // kept as the cause.
    try {
        return  Util.getUTF8EncodingFromCharArray (password);
      } catch (Exception e) {
        throw new InternalErrorException ("Error encoding password: " +
                                          e.toString (), e);
      }
}

/**
 * Returns the internal array itself, not a copy, so writing into it changes the key.
 */
public  char []  getKey () { return password;}
public  String   getAlgorithm (){ return "PBE";}
public  String   getFormat (){ return "RAW";}

}
