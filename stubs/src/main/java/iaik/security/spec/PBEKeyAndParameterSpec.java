/*
 * Stand-in for IAIK-JCE's iaik.security.spec.PBEKeyAndParameterSpec (not served by any registry):
 * what the IAIK provider's PKCS#12 key generators derive from: the password (BMPString bytes), the
 * salt, the iteration count and the number of bytes to derive.
 */
package iaik.security.spec;

import java.security.spec.AlgorithmParameterSpec;

public class PBEKeyAndParameterSpec implements AlgorithmParameterSpec {

  private final byte[] password;
  private final byte[] salt;
  private final int iterationCount;
  private final int derivedKeyLength;

  public PBEKeyAndParameterSpec(byte[] password, byte[] salt, int iterationCount,
      int derivedKeyLength) {
    this.password = password;
    this.salt = salt;
    this.iterationCount = iterationCount;
    this.derivedKeyLength = derivedKeyLength;
  }

  public byte[] getPassword() {
    return password;
  }

  public byte[] getSalt() {
    return salt;
  }

  public int getIterationCount() {
    return iterationCount;
  }

  public int getDerivedKeyLength() {
    return derivedKeyLength;
  }
}
