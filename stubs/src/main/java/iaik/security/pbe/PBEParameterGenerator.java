/*
 * Stand-in for IAIK-JCE's "PBE" AlgorithmParameterGenerator (not served by any registry), served by
 * the stand-in provider "IAIK": a random salt (8 bytes, or as a PBEGenParameterSpec says) and an
 * iteration count in the JDK's "PBE" AlgorithmParameters.
 */
package iaik.security.pbe;

import java.security.AlgorithmParameterGeneratorSpi;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.PBEParameterSpec;

public class PBEParameterGenerator extends AlgorithmParameterGeneratorSpi {

  private int saltLength = 8;
  private int iterationCount = 2048;
  private SecureRandom random;

  protected void engineInit(int size, SecureRandom random) {
    this.saltLength = size;
    this.random = random;
  }

  protected void engineInit(AlgorithmParameterSpec spec, SecureRandom random)
      throws InvalidAlgorithmParameterException {
    if (!(spec instanceof PBEGenParameterSpec)) {
      throw new InvalidAlgorithmParameterException("PBEGenParameterSpec required");
    }
    this.saltLength = ((PBEGenParameterSpec) spec).getSaltLength();
    this.iterationCount = ((PBEGenParameterSpec) spec).getIterationCount();
    this.random = random;
  }

  protected AlgorithmParameters engineGenerateParameters() {
    byte[] salt = new byte[saltLength];
    (random != null ? random : new SecureRandom()).nextBytes(salt);
    try {
      AlgorithmParameters params = AlgorithmParameters.getInstance("PBE");
      params.init(new PBEParameterSpec(salt, iterationCount));
      return params;
    } catch (GeneralSecurityException e) {
      throw new IllegalStateException(e);
    }
  }
}
