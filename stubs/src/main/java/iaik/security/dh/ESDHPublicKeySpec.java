/*
 * Stand-in for IAIK-JCE's iaik.security.dh.ESDHPublicKeySpec (not served by any registry): the
 * public value y with the X9.42 domain parameters.
 */
package iaik.security.dh;

import java.math.BigInteger;

import javax.crypto.spec.DHPublicKeySpec;

public class ESDHPublicKeySpec extends DHPublicKeySpec {

  private final ESDHParameterSpec params;

  public ESDHPublicKeySpec(BigInteger y, ESDHParameterSpec params) {
    super(y, params.getP(), params.getG());
    this.params = params;
  }

  public BigInteger getQ() {
    return params.getQ();
  }

  public BigInteger getJ() {
    return params.getJ();
  }

  public byte[] getSeed() {
    return params.getSeed();
  }

  public int getPGenCounter() {
    return params.getPGenCounter();
  }
}
