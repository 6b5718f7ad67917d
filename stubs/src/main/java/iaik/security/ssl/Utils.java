/*
 * Stand-in for the IAIK TLS library's iaik.security.ssl.Utils (not served by any registry): the
 * hex form of bytes that the in-tree UnknownExtension prints.
 */
package iaik.security.ssl;

public final class Utils {

  private Utils() {
  }

  public static String toString(byte[] bytes) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < bytes.length; i++) {
      sb.append(i > 0 ? ":" : "").append(String.format("%02X", bytes[i] & 0xff));
    }
    return sb.toString();
  }
}
