/*
 * Stand-in for IAIK-JCE's package-private sponge base (not served by any registry) of the
 * in-tree Keccak base KeccakDigest: buffers input into rate-sized blocks for the permutation
 * subclass (not in the tree), and digest() runs KeccakDigest's padding a() and output b().
 * SpongeDigest(c, rateBits): c digest bytes, d rate bytes, f bytes taken in, a zero bytes, g the
 * first and last padding bytes (Keccak's).
 */
package iaik.security.md;

import java.security.MessageDigest;

abstract class SpongeDigest extends MessageDigest implements Cloneable {

  final byte[] a;
  final int c;
  final int d;
  long f;
  final byte[] g = {0x01, (byte) 0x80};
  private byte[] block;

  SpongeDigest(int digestBytes, int rateBits) {
    super("Keccak-" + digestBytes * 8);
    this.c = digestBytes;
    this.d = rateBits >>> 3;
    this.a = new byte[d];
    this.block = new byte[d];
  }

  /** Absorbs one block of d bytes (the permutation). */
  abstract void e(byte[] in, int off);

  abstract void a();

  abstract void b(byte[] out, int off);

  protected int engineGetDigestLength() {
    return c;
  }

  protected void engineUpdate(byte input) {
    block[(int) (f++ % d)] = input;
    if (f % d == 0) {
      e(block, 0);
    }
  }

  protected void engineUpdate(byte[] input, int off, int len) {
    for (int i = 0; i < len; i++) {
      engineUpdate(input[off + i]);
    }
  }

  protected byte[] engineDigest() {
    byte[] out = new byte[c];
    a();
    b(out, 0);
    engineReset();
    return out;
  }

  protected void engineReset() {
    f = 0;
    java.util.Arrays.fill(block, (byte) 0);
  }

  public Object clone() throws CloneNotSupportedException {
    SpongeDigest copy = (SpongeDigest) super.clone();
    copy.block = (byte[]) block.clone();
    return copy;
  }
}
