/*
 * Stand-in for IAIK-JCE's iaik.security.dh.ESDHParameterSpec (not served by any registry): X9.42
 * domain parameters p, g, q, optional j and validation parameters (seed, pgenCounter).
 */
package iaik.security.dh;

import java.math.BigInteger;

import javax.crypto.spec.DHParameterSpec;

public class ESDHParameterSpec extends DHParameterSpec {

  private final BigInteger q;
  private final BigInteger j;
  private final byte[] seed;
  private final int pGenCounter;

  public ESDHParameterSpec(BigInteger p, BigInteger g, BigInteger q, BigInteger j, byte[] seed,
      int pGenCounter) {
    super(p, g);
    this.q = q;
    this.j = j;
    this.seed = seed;
    this.pGenCounter = pGenCounter;
  }

  public BigInteger getQ() {
    return q;
  }

  public BigInteger getJ() {
    return j;
  }

  public byte[] getSeed() {
    return seed;
  }

  public int getPGenCounter() {
    return pGenCounter;
  }
}
