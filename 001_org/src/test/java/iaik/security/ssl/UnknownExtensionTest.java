/*
 * Feeds UnknownExtension a two-byte big-endian length of 3, three body bytes and one trailing
 * byte. It checks the body that was kept, and that writing emits the length and the body again
 * without the trailing byte.
 */
package iaik.security.ssl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

/** UnknownExtension reads its opaque body and writes it back unchanged. */
class UnknownExtensionTest {

  @Test
  void readsAndWritesOpaqueBody() throws Exception {
    byte[] wire = {0, 3, 0x0a, 0x0b, 0x0c, 0x7f};
    UnknownExtension ext = new UnknownExtension(new ExtensionType(0x4242));
    // The result of 5 counts the two length bytes plus the three body bytes; the trailing 0x7f is
    // not part of the body.
    assertEquals(5, ext.read(new ExtensionInput(new ByteArrayInputStream(wire))));
    assertArrayEquals(new byte[] {0x0a, 0x0b, 0x0c}, ext.getData());

    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ExtensionOutput eo = new ExtensionOutput(out);
    ext.write(eo);
    eo.flush();
    assertArrayEquals(new byte[] {0, 3, 0x0a, 0x0b, 0x0c}, out.toByteArray());
  }
}
