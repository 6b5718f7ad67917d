/*
 * Stand-in for IAIK-JCE's package-private JH base (not served by any registry) of the in-tree
 * 64-bit JH class JH64Digest: JH64PaddedDigest(digestLength, blockSize) with digestLength digest
 * bytes; buffers 64-byte blocks for processBlock, pads as JHPaddedDigest and writes the digest
 * with writeDigest. roundConstantBytes: the E8 round constants.
 */
package iaik.security.md;

abstract class JH64PaddedDigest extends AbstractMessageDigest {

  static final byte[] roundConstantBytes = JHPaddedDigest.roundConstantBytes;

  final int digestLength;

  JH64PaddedDigest(int digestBytes, int blockSize) {
    super("JH-" + digestBytes * 8, digestBytes, 64);
    this.digestLength = digestBytes;
  }

  void padMessage() {
    JHPaddedDigest.padJH(this);
  }

  protected void engineReset() {
    java.util.Arrays.fill(buffer, (byte) 0);
    byteCount = 0;
  }
}
