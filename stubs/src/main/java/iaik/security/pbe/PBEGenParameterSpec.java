/*
 * Stand-in for IAIK-JCE's iaik.security.pbe.PBEGenParameterSpec (not served by any registry): salt
 * length and iteration count for the IAIK provider's "PBE" AlgorithmParameterGenerator.
 */
package iaik.security.pbe;

import java.security.spec.AlgorithmParameterSpec;

public class PBEGenParameterSpec implements AlgorithmParameterSpec {

  private final int saltLength;
  private final int iterationCount;

  public PBEGenParameterSpec(int saltLength, int iterationCount) {
    this.saltLength = saltLength;
    this.iterationCount = iterationCount;
  }

  public int getSaltLength() {
    return saltLength;
  }

  public int getIterationCount() {
    return iterationCount;
  }
}
