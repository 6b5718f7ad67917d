/*
 * Stand-in for the IAIK TLS library's iaik.security.ssl.ExtensionOutput (not served by any
 * registry): writes TLS-encoded extension bodies.
 */
package iaik.security.ssl;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ExtensionOutput extends DataOutputStream {

  public ExtensionOutput(OutputStream out) {
    super(out);
  }

  /** opaque data<0..2^16-1>: two length bytes, then the data. */
  public void writeOpaque16(byte[] data) throws IOException {
    if (data.length > 0xffff) {
      throw new IOException("opaque16 longer than 65535 bytes");
    }
    writeShort(data.length);
    write(data);
  }
}
