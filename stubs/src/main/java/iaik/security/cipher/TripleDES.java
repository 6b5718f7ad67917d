/*
 * Stand-in for IAIK-JCE's iaik.security.cipher.TripleDES (not served by any registry), the base of
 * the in-tree PbeWithSHAAnd3_KeyTripleDES_CBC: a CipherSpi over the JDK's "DESede" cipher in the
 * mode set by engineSetMode (ECB until then) with PKCS5Padding.
 */
package iaik.security.cipher;

import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;

public class TripleDES extends CipherSpi {

  private String mode = "ECB";
  private String padding = "PKCS5Padding";
  private Cipher cipher;

  public TripleDES() {
  }

  /**
   * Any mode name is taken without a check, and the padding setter below does the same. A name the
   * JDK's DESede lacks fails only at engineInit, as InvalidKeyException, where the CipherSpi
   * contract throws NoSuchAlgorithmException or NoSuchPaddingException in the setter.
   */
  protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
    this.mode = mode;
  }

  protected void engineSetPadding(String padding) throws NoSuchPaddingException {
    this.padding = padding;
  }

  private Cipher newCipher() throws InvalidKeyException {
    try {
      return Cipher.getInstance("DESede/" + mode + "/" + padding);
    } catch (GeneralSecurityException e) {
      throw new InvalidKeyException(e.getMessage());
    }
  }

  protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
    cipher = newCipher();
    cipher.init(opmode, key, random);
  }

  protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
      throws InvalidKeyException, InvalidAlgorithmParameterException {
    cipher = newCipher();
    cipher.init(opmode, key, params, random);
  }

  protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
      throws InvalidKeyException, InvalidAlgorithmParameterException {
    try {
      engineInit(opmode, key,
          params == null ? null : params.getParameterSpec(IvParameterSpec.class), random);
    } catch (InvalidParameterSpecException e) {
      throw new InvalidAlgorithmParameterException(e.getMessage());
    }
  }

  protected int engineGetBlockSize() {
    return 8;
  }

  protected int engineGetOutputSize(int inputLen) {
    return cipher.getOutputSize(inputLen);
  }

  protected byte[] engineGetIV() {
    return cipher == null ? null : cipher.getIV();
  }

  protected AlgorithmParameters engineGetParameters() {
    return cipher == null ? null : cipher.getParameters();
  }

  protected byte[] engineUpdate(byte[] input, int off, int len) {
    return cipher.update(input, off, len);
  }

  protected int engineUpdate(byte[] input, int off, int len, byte[] out, int outOff)
      throws ShortBufferException {
    return cipher.update(input, off, len, out, outOff);
  }

  protected byte[] engineDoFinal(byte[] input, int off, int len)
      throws IllegalBlockSizeException, BadPaddingException {
    return cipher.doFinal(input, off, len);
  }

  protected int engineDoFinal(byte[] input, int off, int len, byte[] out, int outOff)
      throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
    return cipher.doFinal(input, off, len, out, outOff);
  }
}
