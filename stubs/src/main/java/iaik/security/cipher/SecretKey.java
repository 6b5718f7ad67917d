/*
 * Stand-in for IAIK-JCE's iaik.security.cipher.SecretKey (not served by any registry): raw key
 * bytes with an algorithm name that can be changed (the in-tree PBE cipher sets "DESede").
 */
package iaik.security.cipher;

public class SecretKey implements javax.crypto.SecretKey {

  private static final long serialVersionUID = 1L;

  private final byte[] key;
  private String algorithm;

  public SecretKey(byte[] key, String algorithm) {
    this.key = (byte[]) key.clone();
    this.algorithm = algorithm;
  }

  public void setAlgorithm(String algorithm) {
    this.algorithm = algorithm;
  }

  public String getAlgorithm() {
    return algorithm;
  }

  public String getFormat() {
    return "RAW";
  }

  public byte[] getEncoded() {
    return (byte[]) key.clone();
  }
}
