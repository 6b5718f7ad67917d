/*
 * Stand-in for the IAIK TLS library's iaik.security.ssl.ExtensionType (not served by any
 * registry): the 16-bit type number of a TLS extension.
 */
package iaik.security.ssl;

public class ExtensionType {

  private final int type;

  public ExtensionType(int type) {
    this.type = type;
  }

  public int getType() {
    return type;
  }
}
