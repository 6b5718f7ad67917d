/*
 * Stand-in for IAIK-JCE's package-private iaik.security.dsa.RawDSA (not served by any registry):
 * DSA over an already computed digest, for the in-tree DSA; the work is the JDK's "NONEwithDSA".
 */
package iaik.security.dsa;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.AlgorithmParameterSpec;

class RawDSA extends Signature {

  private final Signature raw;
  private SecureRandom random;

  RawDSA() {
    super("RawDSA");
    try {
      raw = Signature.getInstance("NONEwithDSA");
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }

  void setSecureRandom(SecureRandom random) {
    this.random = random;
  }

  protected void engineInitSign(PrivateKey key) throws InvalidKeyException {
    if (random != null) {
      raw.initSign(key, random);
    } else {
      raw.initSign(key);
    }
  }

  protected void engineInitVerify(PublicKey key) throws InvalidKeyException {
    raw.initVerify(key);
  }

  protected void engineUpdate(byte b) throws SignatureException {
    raw.update(b);
  }

  protected void engineUpdate(byte[] b, int off, int len) throws SignatureException {
    raw.update(b, off, len);
  }

  protected byte[] engineSign() throws SignatureException {
    return raw.sign();
  }

  protected boolean engineVerify(byte[] signature) throws SignatureException {
    return raw.verify(signature);
  }

  @SuppressWarnings("deprecation")
  protected void engineSetParameter(String param, Object value) {
    raw.setParameter(param, value);
  }

  @SuppressWarnings("deprecation")
  protected Object engineGetParameter(String param) {
    return raw.getParameter(param);
  }

  protected void engineSetParameter(AlgorithmParameterSpec params)
      throws InvalidAlgorithmParameterException {
    raw.setParameter(params);
  }

  protected AlgorithmParameters engineGetParameters() {
    return raw.getParameters();
  }
}
