package iaik.security.dsa;

import iaik.security.md.SHA;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.AlgorithmParameterSpec;

/**
 * This class provides a DSA signature algorithm class which operates on digests 
 * using the SHA algorithm. 
 */

public class DSA extends Signature

{

  
  /** 
   * The used digest.
   */
  private MessageDigest digest_;

  
  /**
   * The RawDSA object that signs or verifies the computed digest.
   */
  private RawDSA rawDSA_; 


  /**
   * Creates the DSA object
   */
  public DSA ()
  {
    this ("SHA", new SHA());

  }

  DSA (String digestname, MessageDigest digest)
  {
	  
	  super (digestname + "withDSA");
	  digest_ = digest;
	  rawDSA_     = new RawDSA();
  }
  
/**
 * Initialize this signature object for verification.
 *
 * @param publicKey  the public key to use for the verification.
 *
 * @exception  InvalidKeyException  if the key is invalid
 */
protected void engineInitVerify (PublicKey publicKey) throws InvalidKeyException
{
  rawDSA_.initVerify (publicKey); 
  digest_.reset();
	  
}

/**
 * Initialize this signature object for signing.
 *
 * @param privateKey  the private key to use for generating the
 *                    signature.
 *
 * @exception  InvalidKeyException  if the key is invalid
 */
protected void engineInitSign (PrivateKey privateKey) throws InvalidKeyException
{
  rawDSA_.initSign (privateKey);
  digest_.reset();
	  
}

/**
 * Initialize this signature object for signing.
 *
 * @param privateKey  the private key to use for generating the
 *                    signature.
 *
 * @param random    a SecureRandom object to use as source for the
 *                  random data
 *
 * @exception  InvalidKeyException  if the key is invalid
 */
protected void engineInitSign (PrivateKey privateKey, SecureRandom random)

  throws InvalidKeyException

{
  rawDSA_.setSecureRandom (random);
  engineInitSign (privateKey);
  }

	
/**
 * Updates signature with the specified byte.
 * 
 * @param b The byte to be used for updating
 *
 * @exception  SignatureException if the signature is not initialized
 */
protected void engineUpdate (byte b) throws SignatureException
{
  digest_.update (b);
}

/**
 * Updates signature with the bytes from the specified buffer.
 * 
 * @param b The buffer with the bytes to be used for updating
 * @param off The offset of the first byte to be used
 * @param len The number of bytes to be used
 *
 * @exception  SignatureException if the signature is not initialized
 */
protected void engineUpdate (byte[] b, int off, int len) throws SignatureException
{
  digest_.update (b, off, len);	  
}

/**
 * Returns a byte array containing the signature generated over
 * the data added so far.
 * 
 *
 * @exception  SignatureException if the signature is incorrectly
 *                                generated.
 */
protected byte[] engineSign() throws SignatureException
{
  rawDSA_.update (digest_.digest());
  return (rawDSA_.sign());	  
}

/**
 * Verify the digital signature in the buffer pointed to by signature
 * for the data given by the previous calls to engineUpdate.
 *
 * @param signature The signature to be verified.
 *
 * @return true if the signature is valid, false otherwise
 *
 * @exception  SignatureException if the signature is not in the
 *                                correct format.
 */
protected boolean engineVerify (byte[] signature) throws SignatureException
{
  rawDSA_.update (digest_.digest());
  return (rawDSA_.verify (signature));	  
}

/**
 * Set the given signature parameter according to the parameter value.
 *
 * @param param  a String specifying the parameter
 * @param value  an Object containing the value
 *
 * @exception  InvalidParameterException  if the specified parameter is
 *                                        not valid
 */
protected void engineSetParameter (String param, Object value) throws InvalidParameterException
{
  rawDSA_.setParameter (param, value);	  
}

/**
 * Set the given signature parameter according to the parameter value.
 *
 * @param params  The used DSA parameter
 *
 * @exception InvalidAlgorithmParameterException
 *                  If the parameter type is not DSA parameter.
 */
protected void engineSetParameter (AlgorithmParameterSpec params) throws InvalidAlgorithmParameterException
{
  rawDSA_.engineSetParameter (params);
}

/**
 * Returns the value of the specified parameter.
 * 
 * @param param The parameter name
 */
protected Object engineGetParameter (String param) throws InvalidParameterException
{
  return (rawDSA_.getParameter (param));	  
}

/**
 * Returns the parameter object.
 * Only a DSA parameter object is possible.
 */
protected AlgorithmParameters engineGetParameters()
{
  return rawDSA_.engineGetParameters();
}

}
