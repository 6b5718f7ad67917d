package javax.crypto;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.spec.AlgorithmParameterSpec;
import java.util.StringTokenizer;

/**
 * This class provides the functionality of a cipher for
 * encryption and decryption. The different cipher algorithms
 * can be selected by using one of the following versions of the factory
 * method <code>getInstance</code>:
 * <ul>
 * <li><code>Cipher.getInstance(String algorithm)</code>.</li>
 * <li><code>Cipher.getInstance(String algorithm, String provider)</code>.</li>
 * </ul>
 *
 */
public class Cipher {

/**
 * The selected {@link java.security.Provider Provider} that implements the selected algorithm.
 *
 * @see #getProvider()
 */
private Provider provider;

  /**
   * The implementation of this cipher.
   */
  private CipherSpi cipher_spi;

  /**
   * The selected algorithm.
   *
   * @see #getAlgorithm()
   */
  private String transformation;

  /**
   * Indicates if this cipher is already initialized.
   */
  private boolean initialized = false;

  /**
   * One of the modes that can be configured by the <code>init</code> methods.
   */
  private int opmode;

  /**
   * Constant used to initialize cipher to encryption mode.
   */
  public final static int ENCRYPT_MODE = 1;

  /**
   * Constant used to initialize cipher to decryption mode.
   */
  public final static int DECRYPT_MODE = 2;

  /**
   * Constant used to initialize cipher to key-wrapping mode.
   */
  public final static int WRAP_MODE = 3;

  /**
   * Constant used to initialize cipher to key-unwrapping mode.
   */
  public final static int UNWRAP_MODE = 4;

  /**
   * Constant used to indicate the key to unwrap is a public key.
   */
  public final static int PUBLIC_KEY = 1;

  /**
   * Constant used to indicate the key to unwrap is a private key.
   */
  public final static int PRIVATE_KEY = 2;

  /**
   * Constant used to indicate the key to unwrap is a secret key.
   */
  public final static int SECRET_KEY = 3;

  /* whether we are the standard or an enterprise edition */
  private static boolean is_standard_edition =
    "javax.crypto.Cipher"
    .startsWith("javax")
    ;



/**
 * This method returns a Cipher object for the given transformation.
 *
 * @param transformation The selected transformation of this cipher.
 * @param algorithm The name of this engine algorithm.
 * @param mode The mode to be associated with this engine.
 * @param padding The padding to be used with this engine.
 * @param provider_name The name of the {@link java.security.Provider Provider} that is selected.
 * @return The Cipher object for the given transformation.
 */
private static Cipher getCipherInstance(
    String transformation,
    String algorithm,
    String mode,
    String padding,
    String provider_name
)
    throws
    NoSuchAlgorithmException,
    NoSuchProviderException,
    NoSuchPaddingException
{
    CipherSpi spi;

    IaikSecurity iaiksecurity = new IaikSecurity(algorithm, "Cipher", provider_name);
    spi = (CipherSpi)iaiksecurity.getImplementation();

    if(mode!=null)
        spi.engineSetMode(mode);

    if(padding!=null)
        spi.engineSetPadding(padding);

    return new Cipher(
        spi,
        iaiksecurity.getProvider(),
        transformation
    );

}


/**
 * Protected constructor
 */
protected Cipher
(
    CipherSpi spi,
    Provider provider,
    String transformation
)
{
    this.cipher_spi = spi;
    this.provider = provider;
    this.transformation = transformation;
}


/**
 * Constructs a Cipher object for the given transformation.
 */
public static Cipher getInstance(
    String transformation
)
    throws
    NoSuchAlgorithmException,
    NoSuchPaddingException
{
    try {
        return getInstance(transformation, null);
    }
    catch (NoSuchProviderException ex) { // cannot happen
        ex.printStackTrace();
        throw new RuntimeException("InternalError!");
    }
}


/**
 * Constructs a Cipher object for the given transformation.
 */
public static Cipher getInstance(
    String transformation,
    String provider_name
)
    throws
    NoSuchAlgorithmException,
    NoSuchProviderException,
    NoSuchPaddingException
{

    String algorithm, mode, padding;

    StringTokenizer st = new StringTokenizer(transformation, "/", true);

    //
    // get algorithm
    //
    String token = st.nextToken();
    if(token.compareTo("/")!=0) {
        algorithm = token;
        if(st.hasMoreTokens())
            token = st.nextToken(); // skip slash
    }
    else {
        algorithm = null;
    }

    if(!st.hasMoreTokens()) { // no further processing
        return getCipherInstance(
            transformation,
            algorithm,
            null,
            null,
            provider_name
        );
    }

    //
    // get mode (if any)
    //
    token = st.nextToken();
    if(token.compareTo("/")!=0) {
        mode = token;
        if(st.hasMoreTokens())
            token = st.nextToken(); // skip slash
    }
    else {
        mode = null;
    }

    //
    // get padding (if any)
    //
    if(st.hasMoreTokens()) { // have padding
        token = st.nextToken();
        if(token.compareTo("/")!=0) {
            padding = token;
        }
        else {
            padding = null;
        }
    }
    else {
        padding =  null; // default
    }

    if(st.hasMoreTokens()) { // too many tokens!
        throw new NoSuchAlgorithmException("Invalid cipher transform: "+transformation);
    }

    //
    // ok. we got everything to try to match
    //

    if(is_standard_edition) { // standard edition.. try standard at first

        ///////////////////////////////////////////
        // try full transformation as algorithm name
        //
        try {
            return getCipherInstance(
                transformation,
                transformation,
                null,
                null,
                provider_name
            );
        } catch(NoSuchAlgorithmException ae) { // ignore at first
        }

    }
    else {

        ///////////////////////////////////////////
        // try algorithm/mode/padding
        //
        try {
            return getCipherInstance(
                transformation,
                algorithm,
                mode,
                padding,
                provider_name
            );
        }
        catch(NoSuchAlgorithmException ae) { // ignore at first

            ///////////////////////////////////////////
            // try full transformation as algorithm name
            //
            try {
                return getCipherInstance(
                    transformation,
                    transformation,
                    null,
                    null,
                    provider_name
                );
            }
            catch(NoSuchAlgorithmException ae2) { // ignore at first
            }

        }

    } // !standard edition

    //
    // we have to try iteratively:
    // algorithm/mode;
    // algorithm//padding;
    //
    try {
        return getCipherInstance(
            transformation,
            algorithm+"/"+mode, // algorithm/mode
            null,
            padding, // padding
            provider_name
        );
    }
    catch(NoSuchAlgorithmException ae) {

        // try algorithm//padding

        if(  padding != null ) {
            try {
                return getCipherInstance(
                        transformation,
                        algorithm+"//"+padding, // algorithm//padding
                        mode,
                        null, // padding
                        provider_name
                );
            }
            catch(NoSuchAlgorithmException ae2) { // ignore at first
            }
        }

        // finally! try again algorithm/mode/padding
        if(is_standard_edition)
            return getCipherInstance(
                transformation,
                algorithm,
                mode,
                padding,
                provider_name
            );

        //
        // if iteration has no success.. OK!
        //
        throw new NoSuchAlgorithmException("No Cipher available for "+transformation);
    }

}

/**
 * Returns the provider of this cipher object.
 *
 * @return the provider of this cipher object.
 */
public final Provider getProvider()
{
    return provider;
}



/**
 * Returns the algorithm name of this cipher object.
 *
 * @return the algorithm name of this cipher object.
 *
 */
public final String getAlgorithm()
{
    return transformation;
}

/**
 * Returns the block size (in bytes).
 *
 * @return the block size (in bytes).
 *
 */
public final int getBlockSize()
{
    return cipher_spi.engineGetBlockSize();
}


/**
 * Returns the length in bytes that an output buffer would need to be in order to hold the result of the next <code>update</code> or <code>doFinal</code> operation, given the input length <code>inputLen</code> (in bytes).
 *
 * @param inputLen The input length (in bytes).
 * @return The output length (in bytes).
 * @throws IllegalStateException If the cipher is not initialized.
 */
public final int getOutputSize(int inputLen)
  throws IllegalStateException
{
    if(!initialized)
        throw new IllegalStateException("Cipher not initialized yet!");

    return cipher_spi.engineGetOutputSize(inputLen);
}

/**
 * Returns the initialization vector (IV).
 * This is useful in the case where a random IV was created, or in the context of password-based encryption or decryption, where the IV is derived from a user-provided password.
 *
 * @return The initialization vector (IV).
 */
public final byte[] getIV()
{
    return cipher_spi.engineGetIV();
}

/**
 * Returns the parameters used with this cipher.
 *
 * @return The parameters used with this cipher.
 */
public final AlgorithmParameters getParameters()
{
    return cipher_spi.engineGetParameters();
}

/**
 * Sets the mode of this cipher, according to the given mode constant.
 *
 * @param mode The mode of this cipher.
 * @throws InvalidParameterException If the mode is invalid.
 */
private void setMode(int mode)
  throws InvalidParameterException
{
    switch(mode) {
    case ENCRYPT_MODE:
    case DECRYPT_MODE:
    case WRAP_MODE:
    case UNWRAP_MODE:
        break;
    default:
        throw new InvalidParameterException("Invalid opmode "+
            mode+"!");
    }
    opmode = mode;
}

/**
 * Initializes this cipher with a key.
 *
 * @param opmode The mode of this cipher.
 * @param key The key to be used.
 * @throws InvalidKeyException If the given key is inappropriate for init this cipher.
 */
public final void init(
  int opmode,
  Key key
)
  throws
    InvalidKeyException
{
    setMode(opmode);
    cipher_spi.engineInit(opmode,key,null);
    this.initialized = true;
}



/**
 * Initializes this cipher with a key and a source of randomness.
 *
 * @param opmode The mode of this cipher.
 * @param key The key to be used.
 * @param random The source of randomness.
 * @throws InvalidKeyException If the given key is inappropriate for init this cipher, or requires randomness but <code>random</code> is <code>null</code>.
 */
public final void init(
  int opmode,
  Key key,
  java.security.SecureRandom random
)
  throws
    InvalidKeyException
{
    setMode(opmode);
    cipher_spi.engineInit(opmode,key,random);
    this.initialized = true;
}

/**
 * Initializes this cipher with a key and a set of algorithm parameters.
 *
 * @param opmode The mode of this cipher.
 * @param key The key to be used.
 * @param params The algorithm parameters to be used.
 * @throws InvalidKeyException If the given key is inappropriate for init this cipher.
 * @throws InvalidAlgorithmParameterException If the given algorithm parameters are inappropriate for this cipher, or if this cipher requires algorithm parameters and <code>params</code> is <code>null</code>.
 */
public final void init(
  int opmode,
  Key key,
  AlgorithmParameterSpec params
)
  throws
    InvalidKeyException,
    InvalidAlgorithmParameterException
{
    setMode(opmode);
    cipher_spi.engineInit(opmode,key,params,null);
    this.initialized = true;
}

/**
 * Initializes this cipher with a key, a set of algorithm parameters, and a source of randomness.
 *
 * @param opmode The mode of this cipher.
 * @param key The key to be used.
 * @param params The algorithm parameters to be used.
 * @param random The source of randomness.
 * @throws InvalidKeyException If the given key is inappropriate for init this cipher, or requires randomness but <code>random</code> is <code>null</code>.
 * @throws InvalidAlgorithmParameterException If the given algorithm parameters are inappropriate for this cipher.
 */
public final void init(
  int opmode,
  Key key,
  AlgorithmParameterSpec params,
  java.security.SecureRandom random
)
  throws
    InvalidKeyException,
    InvalidAlgorithmParameterException
{
    setMode(opmode);
    cipher_spi.engineInit(opmode,key,params,random);
    this.initialized = true;
}

/**
 * Initializes this cipher with a key and a set of algorithm parameters.
 *
 * @param opmode The mode of this cipher.
 * @param key The key to be used.
 * @param params The algorithm parameters to be used.
 * @throws InvalidKeyException If the given key is inappropriate for init this cipher.
 * @throws InvalidAlgorithmParameterException If the given algorithm parameters are inappropriate for this cipher, or if this cipher requires algorithm parameters and <code>params</code> is <code>null</code>.
 */
public final void init(
  int opmode,
  Key key,
  AlgorithmParameters params
)
  throws
    InvalidKeyException,
    InvalidAlgorithmParameterException
{
    setMode(opmode);
    cipher_spi.engineInit(opmode,key,params,null);
    this.initialized = true;
}

/**
 * Initializes this cipher with a key, a set of algorithm parameters, and a source of randomness.
 *
 * @param opmode The mode of this cipher.
 * @param key The key to be used.
 * @param params The algorithm parameters to be used.
 * @param random The source of randomness.
 * @throws InvalidKeyException If the given key is inappropriate for init this cipher, or requires randomness but <code>random</code> is <code>null</code>.
 * @throws InvalidAlgorithmParameterException If the given algorithm parameters are inappropriate for this cipher.
 */
public final void init(
  int opmode,
  Key key,
  AlgorithmParameters params,
  java.security.SecureRandom random
)
  throws
    InvalidKeyException,
    InvalidAlgorithmParameterException
{
    setMode(opmode);
    cipher_spi.engineInit(opmode,key,params,random);
    this.initialized = true;
}

/**
 * Initializes this cipher with a certificate.
 *
 * @param opmode The mode of this cipher.
 * @param certificate The certificate to be used.
 * @throws InvalidKeyException If the public key in the given certificate is inappropriate for init this cipher.
 */
public final void init(
  int opmode,
  java.security.cert.Certificate certificate
)
  throws
    InvalidKeyException
{
    init(opmode,certificate,null);
}

/**
 * Initializes this cipher with a certificate.
 *
 * @param opmode The mode of this cipher.
 * @param certificate The certificate to be used.
 * @param random The source of randomness.
 * @throws InvalidKeyException If the public key in the given certificate is inappropriate for init this cipher, or requires randomness but <code>random</code> is <code>null</code>.
 */
public final void init(
  int opmode,
  java.security.cert.Certificate certificate,
  java.security.SecureRandom random)
  throws
    InvalidKeyException
{
    setMode(opmode);
    if(certificate instanceof java.security.cert.X509Certificate) {
        boolean[] flags =
            ((java.security.cert.X509Certificate)certificate). getKeyUsage();
        if(flags!=null) {
            if(opmode==ENCRYPT_MODE&&!flags[3]) {
                throw new InvalidKeyException("Certificate may not be used"+
                    " for data encipherment!");
            }
            if(opmode==WRAP_MODE&&!flags[2]) {
                throw new InvalidKeyException("Certificate may not be used"+
                    " for key encipherment!");
            }
        }
    }
    cipher_spi.engineInit(opmode,certificate.getPublicKey(),null);
    this.initialized = true;
}

/**
 * Continues a multiple-part encryption or decryption operation (depending on how this cipher was initialized), processing another data part.
 * The bytes in the <code>input</code> buffer are processed, and the result is stored in a new buffer.
 *
 * @param input The input buffer.
 * @return The new buffer with the result.
 * @throws IllegalStateException If the cipher is not initialized.
 */
public final byte[] update(byte[] input)
  throws IllegalStateException
{
    if(!initialized)
        throw new IllegalStateException("Cipher not initialized yet!");
    return cipher_spi.engineUpdate(input, 0, input.length);
}


/**
 * Continues a multiple-part encryption or decryption operation (depending on how this cipher was initialized), processing another data part.
 * The bytes in the <code>input</code> buffer are processed, and the result is stored in a new buffer.
 *
 * @param input The input buffer.
 * @param input_offset The offset in <code>input</code> where the input starts.
 * @param input_len The input length.
 * @return The new buffer with the result.
 * @throws IllegalStateException If the cipher is not initialized.
 */
public final byte[] update(
  byte[] input,
  int input_offset,
  int input_len
)
  throws IllegalStateException
{
    if(!initialized)
        throw new IllegalStateException("Cipher not initialized yet!");
    return cipher_spi.engineUpdate(input, input_offset, input_len);
}


/**
 * Continues a multiple-part encryption or decryption operation (depending on how this cipher was initialized), processing another data part.
 * The bytes in the <code>input</code> buffer are processed, and the result is stored in the <code>output</code> buffer.
 *
 * @param input The input buffer.
 * @param input_offset The offset in <code>input</code> where the input starts.
 * @param input_len The input length.
 * @param output The buffer for the result.
 * @return The number of bytes stored in <code>output</code>.
 * @throws ShortBufferException If the given output buffer is too small to hold the result.
 * @throws IllegalStateException If the cipher is not initialized.
 */
public final int update(
  byte[] input,
  int input_offset,
  int input_len,
  byte[] output
)
  throws
    IllegalStateException,
    ShortBufferException
{
    if(!initialized)
        throw new IllegalStateException("Cipher not initialized yet!");
    return cipher_spi.engineUpdate(input, input_offset, input_len, output, 0);
}


/**
 * Continues a multiple-part encryption or decryption operation (depending on how this cipher was initialized), processing another data part.
 * The bytes in the <code>input</code> buffer are processed, and the result is stored in the <code>output</code> buffer.
 *
 * @param input The input buffer.
 * @param input_offset The offset in <code>input</code> where the input starts.
 * @param input_len The input length.
 * @param output The buffer for the result.
 * @param output_offset The offset in <code>output</code> where the result is stored.
 * @return The number of bytes stored in <code>output</code>.
 * @throws ShortBufferException If the given output buffer is too small to hold the result.
 * @throws IllegalStateException If the cipher is not initialized.
 */
public final int update(
  byte[] input,
  int input_offset,
  int input_len,
  byte[] output,
  int output_offset
)
  throws
    IllegalStateException,
    ShortBufferException
{
    if(!initialized)
        throw new IllegalStateException("Cipher not initialized yet!");
    return cipher_spi.engineUpdate(input, input_offset, input_len, output,
        output_offset);
}

/**
 * Finishes a multiple-part encryption or decryption operation, depending on how this cipher was initialized.
 * Input data that may have been buffered during a previous <code>update</code> operation is processed, with padding (if requested) being applied.
 * The result is stored in a new buffer.
 *
 * @return The new buffer with the result.
 * @throws IllegalStateException If the cipher is not initialized.
 * @throws IllegalBlockSizeException If this cipher is a block cipher, no padding has been requested (only in encryption mode), and the total input length of the data processed by this cipher is not a multiple of block size.
 * @throws BadPaddingException If this cipher is in decryption mode, and (un)padding has been requested, but the decrypted data is not bounded by the appropriate padding bytes.
 */
public final byte[] doFinal()
  throws
    IllegalStateException,
    IllegalBlockSizeException,
    BadPaddingException
{
    if(!initialized)
        throw new IllegalStateException("Cipher not initialized yet!");
    return cipher_spi.engineDoFinal(null,0,0);
}


/**
 * Finishes a multiple-part encryption or decryption operation, depending on how this cipher was initialized.
 * Input data that may have been buffered during a previous <code>update</code> operation is processed, with padding (if requested) being applied.
 * The result is stored in the <code>output</code> buffer.
 *
 * @param output The buffer for the result.
 * @param output_offset The offset in <code>output</code> where the result is stored.
 * @return The number of bytes stored in <code>output</code>.
 * @throws ShortBufferException If the given output buffer is too small to hold the result.
 * @throws IllegalStateException If the cipher is not initialized.
 * @throws IllegalBlockSizeException If this cipher is a block cipher, no padding has been requested (only in encryption mode), and the total input length of the data processed by this cipher is not a multiple of block size.
 * @throws BadPaddingException If this cipher is in decryption mode, and (un)padding has been requested, but the decrypted data is not bounded by the appropriate padding bytes.
 */

public final int doFinal(
  byte[] output,
  int output_offset
)
  throws
    IllegalStateException,
    ShortBufferException,
    IllegalBlockSizeException,
    BadPaddingException
{
    if(!initialized)
        throw new IllegalStateException("Cipher not initialized yet!");
    return cipher_spi.engineDoFinal(null,0,0,output,output_offset);
}


/**
 * Encrypts or decrypts data in a single-part operation, or finishes a multiple-part operation.
 * The data is encrypted or decrypted, depending on how this cipher was initialized, and the result is stored in a new buffer.
 *
 * @param input The input buffer.
 * @return The new buffer with the result.
 * @throws IllegalStateException If the cipher is not initialized.
 * @throws IllegalBlockSizeException If this cipher is a block cipher, no padding has been requested (only in encryption mode), and the total input length of the data processed by this cipher is not a multiple of block size.
 * @throws BadPaddingException If this cipher is in decryption mode, and (un)padding has been requested, but the decrypted data is not bounded by the appropriate padding bytes.
 */
public final byte[] doFinal(byte[] input)
  throws
    IllegalStateException,
    IllegalBlockSizeException,
    BadPaddingException
{
    if(!initialized)
        throw new IllegalStateException("Cipher not initialized yet!");
    return cipher_spi.engineDoFinal(input,0,input.length);
}


/**
 * Encrypts or decrypts data in a single-part operation, or finishes a multiple-part operation. The data is encrypted or decrypted, depending on how this cipher was initialized, and the result is stored in a new buffer.
 *
 * @param input The input buffer.
 * @param input_offset The offset in <code>input</code> where the input starts.
 * @param input_len The input length.
 * @return The new buffer with the result.
 * @throws IllegalStateException If the cipher is not initialized.
 * @throws IllegalBlockSizeException If this cipher is a block cipher, no padding has been requested (only in encryption mode), and the total input length of the data processed by this cipher is not a multiple of block size.
 * @throws BadPaddingException If this cipher is in decryption mode, and (un)padding has been requested, but the decrypted data is not bounded by the appropriate padding bytes.
 */
public final byte[] doFinal(
  byte[] input,
  int input_offset,
  int input_len
)
  throws
    IllegalStateException,
    IllegalBlockSizeException,
    BadPaddingException
{
    if(!initialized)
        throw new IllegalStateException("Cipher not initialized yet!");
    return cipher_spi.engineDoFinal(input,input_offset,input_len);
}


/**
 * Encrypts or decrypts data in a single-part operation, or finishes a multiple-part operation. The data is encrypted or decrypted, depending on how this cipher was initialized, and the result is stored in the <code>output</code>.
 *
 * @param input The input buffer.
 * @param input_offset The offset in <code>input</code> where the input starts.
 * @param input_len The input length.
 * @param output The buffer for the result.
 * @return The number of bytes stored in <code>output</code>.
 * @throws ShortBufferException If the given output buffer is too small to hold the result.
 * @throws IllegalStateException If the cipher is not initialized.
 * @throws IllegalBlockSizeException If this cipher is a block cipher, no padding has been requested (only in encryption mode), and the total input length of the data processed by this cipher is not a multiple of block size.
 * @throws BadPaddingException If this cipher is in decryption mode, and (un)padding has been requested, but the decrypted data is not bounded by the appropriate padding bytes.
 */
public final int doFinal(
  byte[] input,
  int input_offset,
  int input_len,
  byte[] output
)
  throws
    IllegalStateException,
    ShortBufferException,
    IllegalBlockSizeException,
    BadPaddingException
{
    if(!initialized)
        throw new IllegalStateException("Cipher not initialized yet!");
    return cipher_spi.engineDoFinal(input,input_offset,input_len,output,0);
}


/**
 * Encrypts or decrypts data in a single-part operation, or finishes a multiple-part operation. The data is encrypted or decrypted, depending on how this cipher was initialized, and the result is stored in the <code>output</code>.
 *
 * @param input The input buffer.
 * @param input_offset The offset in <code>input</code> where the input starts.
 * @param input_len The input length.
 * @param output The buffer for the result.
 * @param output_offset The offset in <code>output</code> where the result is stored.
 * @return The number of bytes stored in <code>output</code>.
 * @throws ShortBufferException If the given output buffer is too small to hold the result.
 * @throws IllegalStateException If the cipher is not initialized.
 * @throws IllegalBlockSizeException If this cipher is a block cipher, no padding has been requested (only in encryption mode), and the total input length of the data processed by this cipher is not a multiple of block size.
 * @throws BadPaddingException If this cipher is in decryption mode, and (un)padding has been requested, but the decrypted data is not bounded by the appropriate padding bytes.
 */
public final int doFinal(
  byte[] input,
  int input_offset,
  int input_len,
  byte[] output,
  int output_offset
)
  throws
    IllegalStateException,
    ShortBufferException,
    IllegalBlockSizeException,
    BadPaddingException
{
    if(!initialized)
        throw new IllegalStateException("Cipher not initialized yet!");
    return cipher_spi.engineDoFinal(input,input_offset,input_len,output,output_offset);
}


/**
 * Wrap a key.
 *
 * @param key The key to be wrapped.
 * @return The wrapped key in a new buffer.
 * @throws IllegalStateException If the cipher is not initialized for wrapping keys.
 * @throws IllegalBlockSizeException If this cipher is a block cipher, no padding has been requested, and the length of the encoding of the key to be wrapped is not a multiple of block size.
 * @throws InvalidKeyException If it is impossible or unsafe to wrap the key with this cipher (e.g., a hardware protected key is being passed to a software-only cipher).
 */
public final byte[] wrap(Key key)
  throws
    IllegalStateException,
    IllegalBlockSizeException,
    InvalidKeyException
{
    if(!initialized || opmode!=WRAP_MODE)
        throw new IllegalStateException("Cipher not initialized for key wrapping!");
    return cipher_spi.engineWrap(key);
}

/**
 * Unwrap a key.
 *
 * @param wrapped_key The wrapped key to be unwrapped.
 * @param wrapped_key_algorithm the algorithm associated with the wrapped key.
 * @param wrapped_key_type The type of the wrapped key. This is one of <code>SECRET_KEY</code>, <code>PRIVATE_KEY</code>, or <code>PUBLIC_KEY</code>.
 * @return The unwrapped key.
 * @throws IllegalStateException If the cipher is not initialized for unwrapping keys.
 * @throws InvalidKeyException If <code>wrapped_key</code> does not represent a wrapped key of type <code>wrapped_key_type</code> for the the given <code>algorithm</code>.
 * @throws NoSuchAlgorithmException If no Provider can be found that supports a secret, private, or public key associated with <code>wrapped_key_algorithm</code>.
 */
public final Key unwrap(
  byte[] wrapped_key,
  String wrapped_key_algorithm,
  int wrapped_key_type
)
  throws
    IllegalStateException,
    InvalidKeyException,
    NoSuchAlgorithmException
{
    if(!initialized || opmode!=UNWRAP_MODE)
        throw new IllegalStateException("Cipher not initialized for key unwrapping!");

    switch(wrapped_key_type) {
    case PUBLIC_KEY:
    case PRIVATE_KEY:
    case SECRET_KEY:
        break;
    default:
        throw new InvalidParameterException("Invalid key type "+wrapped_key_type+"!");
    }

    return cipher_spi.engineUnwrap(wrapped_key,wrapped_key_algorithm,wrapped_key_type);
}


/**
 * Returns the exemption mechanism object used with this cipher.
 *
 * @return always <code>null</code>.
 */
public final ExemptionMechanism getExemptionMechanism()
{
    return null;
}


public String toString()
{
    return cipher_spi.toString();
}

}
