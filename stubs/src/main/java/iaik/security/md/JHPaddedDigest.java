/*
 * Stand-in for IAIK-JCE's JH digest base (not served by any registry) of the in-tree
 * PermutationDigest: JHPaddedDigest(digestLength, blockSize) buffers 64-byte blocks for
 * absorbBlock, pads as the JH specification says (0x80, zeros, the message length in bits as 16
 * big-endian bytes, at least 64 bytes of padding) and writes the digest with squeezeBytes.
 * roundConstantBytes: JH's 42 E8 round constants of 32 bytes, in the bit-slice byte order the
 * in-tree classes read little-endian.
 */
package iaik.security.md;

abstract class JHPaddedDigest extends AbstractMessageDigest {

  private static final String ROUND_CONSTANTS_HEX = "";

  static final byte[] roundConstantBytes = new byte[1344];

  static {
    String hex = ROUND_CONSTANTS_HEX;
    for (int i = 0; i < roundConstantBytes.length; i++) {
      roundConstantBytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
    }
  }

  final int digestLength;

  JHPaddedDigest(int digestLength, int blockSize) {
    super("JH-" + digestLength * 8, digestLength, 64);
    this.digestLength = digestLength;
  }

  abstract void absorbBlock(byte[] block, int offset);

  abstract void squeezeBytes(byte[] out, int offset);

  void processBlock(byte[] in, int off) {
    absorbBlock(in, off);
  }

  void writeDigest(byte[] out, int off) {
    squeezeBytes(out, off);
  }

  void padMessage() {
    padJH(this);
  }

  protected void engineReset() {
    java.util.Arrays.fill(buffer, (byte) 0);
    byteCount = 0;
  }

  static void padJH(AbstractMessageDigest md) {
    long bits = md.byteCount << 3;
    int padLen = 64 + (int) ((-md.byteCount) & 63) - 16;
    byte[] length = new byte[16];
    for (int i = 0; i < 8; i++) {
      length[15 - i] = (byte) (bits >>> (8 * i));
    }
    md.engineUpdate(padding, 0, padLen);
    md.engineUpdate(length, 0, 16);
  }

}
