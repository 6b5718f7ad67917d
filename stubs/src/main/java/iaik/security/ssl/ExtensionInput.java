/*
 * Stand-in for the IAIK TLS library's iaik.security.ssl.ExtensionInput (not served by any
 * registry): reads TLS-encoded extension bodies.
 */
package iaik.security.ssl;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ExtensionInput extends DataInputStream {

  public ExtensionInput(InputStream in) {
    super(in);
  }

  /** opaque data<0..2^16-1>: two length bytes, then the data. */
  public byte[] readOpaque16() throws IOException {
    byte[] data = new byte[readUnsignedShort()];
    readFully(data);
    return data;
  }
}
