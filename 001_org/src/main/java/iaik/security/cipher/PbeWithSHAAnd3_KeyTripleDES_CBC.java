/*
 * Triple-DES cipher in CBC mode keyed by a password. A 24-byte key and an 8-byte IV are derived
 * from the password, salt and iteration count with the "PKCS#12" and "PKCS#12-IV" key generators
 * of the IAIK provider, and both are then handed to the TripleDES base init. The params field
 * holds the PBE parameters. Each engineInit overload first sets params, either generated or taken
 * from the caller, and only then calls initCipher, which reads params. Mode and padding requests
 * are ignored.
 */
package iaik.security.cipher;

import iaik.security.pbe.PBEGenParameterSpec;

import java.security.AlgorithmParameterGenerator;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEParameterSpec;

public class PbeWithSHAAnd3_KeyTripleDES_CBC
  extends TripleDES {


/*---------------------------------------------------------------------------*\
|** members                                                                  **|
\*---------------------------------------------------------------------------*/
protected AlgorithmParameters  params;

public PbeWithSHAAnd3_KeyTripleDES_CBC () throws NoSuchAlgorithmException,
                                                 NoSuchPaddingException {
  super ();
  // Calls the base class directly because this class's engineSetMode override does nothing; this
  // fixes the mode at CBC.
  super.engineSetMode ("CBC");
  params= AlgorithmParameters.getInstance ("PBE");
}

/*---------------------------------------------------------------------------*\
|** public methods                                                           **|
\*---------------------------------------------------------------------------*/
public AlgorithmParameters  engineGetParameters (){
  // Until an engineInit runs, this is the uninitialized "PBE" instance created in the constructor.
  return params;}

public void  engineInit    (int opmode,
                                  Key key,
                                  SecureRandom random)
  throws InvalidKeyException {

  try {
    AlgorithmParameterGenerator  apGen=
      AlgorithmParameterGenerator.getInstance ("PBE");
    // No parameters were supplied, so fresh PBE parameters are generated from the given random
    // source, replacing any earlier ones.
    apGen.init (8, random);
    params= apGen.generateParameters ();
    initCipher (opmode, key, random);
  } catch  (NoSuchAlgorithmException ns) {
    throw new InvalidKeyException (ns.getMessage ());
  } catch  (InvalidAlgorithmParameterException ip) {
    throw new InvalidKeyException (ip.getMessage ());
  }
}

public void  engineInit (int opmode,
                         Key key,
                         AlgorithmParameters params,
                         SecureRandom random)
  throws InvalidKeyException, InvalidAlgorithmParameterException {

  // The check comes before the assignment, so a rejected call leaves the previous params in place.
  if  (params== null  ||
       !"PBE".equals (params. getAlgorithm ())){
    throw new InvalidAlgorithmParameterException (
          "Parameters must be of type PBEParameters.");
  }
  this.params= params;
  initCipher (opmode, key, random);
}

public void  engineInit (int opmode,
                         Key key,
                         AlgorithmParameterSpec params,
                         SecureRandom random)
  throws InvalidKeyException, InvalidAlgorithmParameterException {

  // A null spec falls back to generating fresh parameters, as in the three-argument init.
  if  (params== null) {
    engineInit (opmode, key, random);
    return;
  }
  if  (params instanceof PBEParameterSpec) {
    try {
      this.params= AlgorithmParameters.getInstance ("PBE");
      this.params.init ((PBEParameterSpec)params);
    } catch (InvalidParameterSpecException | NoSuchAlgorithmException ip){
      throw new InvalidAlgorithmParameterException (
                "Error setting algorithm parameters.");
    }
  } else if  (params instanceof PBEGenParameterSpec) {
     try {
      AlgorithmParameterGenerator  apGen=
        AlgorithmParameterGenerator.getInstance ("PBE");
      apGen.init ((PBEGenParameterSpec)params, random);
      this.params= apGen.generateParameters ();
    } catch  (NoSuchAlgorithmException ns) {
      throw new InvalidAlgorithmParameterException (
                "Error setting algorithm parameters.");
    } 
  } else {
    throw new InvalidAlgorithmParameterException (
    "Parameters must be an instance of PBEParameterSpec or PBEGenParameterSpec.");
  }
  initCipher (opmode, key, random);
}

protected void  initCipher (int  opmode,
                            Key key,
                            SecureRandom random)
  throws InvalidKeyException,InvalidAlgorithmParameterException {
  if  (key== null  ||
       !key. getAlgorithm (). equals ("PBE")  ||
       !key. getFormat (). equals ("RAW_BMP")) {
    throw new InvalidKeyException ("Must be a PBEKey in RAW_BMP format.");
  }
  // One set of password bytes, one salt and one iteration count feed both derivations below; only
  // the generator name and the output length (24 or 8) differ.
  byte [] pwBMP= key. getEncoded ();
  PBEParameterSpec paramSpec;
  try {
   
   // Fails if the stored params cannot yield a PBEParameterSpec; that failure is reported as an
   // algorithm-parameter error.
   paramSpec= params.getParameterSpec (
                          PBEParameterSpec.class);
  } catch  (InvalidParameterSpecException ise) {
    throw new InvalidAlgorithmParameterException (ise.getMessage ());
  }
  try {
   
    // Asks for 24 bytes, which is three 8-byte DES keys for triple DES.
    iaik.security.spec.PBEKeyAndParameterSpec kmSpec3= 
        new iaik.security.spec.PBEKeyAndParameterSpec (pwBMP,
                    paramSpec.getSalt (),
                    paramSpec.getIterationCount (), 
                    24); // the size the key in bytes we need
    
    KeyGenerator km3= KeyGenerator.getInstance ("PKCS#12", "IAIK");
    km3.init (kmSpec3, random);
    SecretKey key3=  (SecretKey)km3.generateKey ();
    // The derived key's algorithm name is set to DESede before it goes to the triple-DES base
    // init.
    key3.setAlgorithm ("DESede");

    iaik.security.spec.PBEKeyAndParameterSpec kmSpecIV= 
        new iaik.security.spec.PBEKeyAndParameterSpec (pwBMP,
                    paramSpec.getSalt (),
                    paramSpec.getIterationCount (), 
                    8); // the size the IV in bytes we need
    
    // The separate IV generator, given the same inputs, yields the 8 bytes used as the CBC
    // initialization vector.
    KeyGenerator kmIV= KeyGenerator.getInstance ("PKCS#12-IV", "IAIK");
    kmIV.init (kmSpecIV, random);
    SecretKey keyIv=  (SecretKey)kmIV.generateKey ();
    // Sets up the base cipher with the derived key and IV; the opmode and random source are passed
    // through unchanged.
    super.engineInit (opmode, key3, new  IvParameterSpec (keyIv. getEncoded ()),
                      random);
  } catch (NoSuchProviderException ns){
    // A missing IAIK provider surfaces as a key error, because both generators are requested from
    // that provider by name.
    throw new InvalidKeyException ("Provider IAIK not installed!");
  } catch (NoSuchAlgorithmException na) {
    throw new InvalidKeyException ("Algorithm not available: " + na.getMessage ());
  }
}

/**
 * The body is empty, so any padding name is accepted and nothing changes.
 */
public void  engineSetPadding (String padding)
  throws NoSuchPaddingException { }

/**
 * The body is empty, so the mode set in the constructor stays in force.
 */
public void  engineSetMode (String mode)
  throws NoSuchAlgorithmException { }

/**
 * Returns 112 whatever key is passed; the key is never inspected.
 */
protected int  engineGetKeySize (Key key)
throws InvalidKeyException {
  return 112;
}


}
