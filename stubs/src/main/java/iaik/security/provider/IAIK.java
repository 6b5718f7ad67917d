/*
 * Stand-in for IAIK-JCE's provider iaik.security.provider.IAIK (not served by any registry): the
 * provider "IAIK" with the services the in-tree PBE cipher asks it for.
 */
package iaik.security.provider;

import java.security.Provider;

public class IAIK extends Provider {

  private static final long serialVersionUID = 1L;

  public IAIK() {
    super("IAIK", 1.0, "IAIK-JCE stand-in");
    put("KeyGenerator.PKCS#12", "iaik.security.pbe.PKCS12KeyGenerator");
    put("KeyGenerator.PKCS#12-IV", "iaik.security.pbe.PKCS12KeyGenerator$IV");
    put("AlgorithmParameterGenerator.PBE", "iaik.security.pbe.PBEParameterGenerator");
  }
}
