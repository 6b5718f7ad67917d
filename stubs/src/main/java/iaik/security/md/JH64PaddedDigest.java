/*
 * Stand-in for IAIK-JCE's package-private JH base (not served by any registry) of the in-tree
 * 64-bit JH class JH64Digest: JH64PaddedDigest(c, blockSize) with c digest bytes; buffers 64-byte
 * blocks for a(byte[],int), pads as JHPaddedDigest and writes the digest with b(byte[],int).
 * g: the E8 round constants.
 */
package iaik.security.md;

abstract class JH64PaddedDigest extends AbstractMessageDigest {

  static final byte[] g = JHPaddedDigest.roundConstantBytes;

  final int c;

  JH64PaddedDigest(int digestBytes, int blockSize) {
    super("JH-" + digestBytes * 8, digestBytes, 64);
    this.c = digestBytes;
  }

  abstract void a(byte[] in, int off);

  abstract void b(byte[] out, int off);

  void processBlock(byte[] in, int off) {
    a(in, off);
  }

  void writeDigest(byte[] out, int off) {
    b(out, off);
  }

  void padMessage() {
    JHPaddedDigest.padJH(this);
  }

  protected void engineReset() {
    java.util.Arrays.fill(buffer, (byte) 0);
    byteCount = 0;
  }
}
