/*
 * Stand-in for IAIK-JCE's 64-bit block digest base (not served by any registry) of the in-tree
 * Groestl classes NarrowBlockDigest (8 columns) and WideBlockDigest (16 columns). It serves both
 * under the member names each uses: hashState = chainState, sBox = lookupTable, outputBuffer =
 * digestBuffer, compress / compressBlock and finish / emitDigest. Tables from the Groestl specification: section
 * r, entry x is the column MixBytes makes of S(x) in row r (AES S-box, circ(02,02,03,04,05,03,05,07));
 * the initial value is the digest size in bits in the last word; padding 0x80, zeros and the
 * 64-bit block count.
 */
package iaik.security.md;

abstract class BlockDigest2 extends AbstractMessageDigest {

  static final long[] sBox = new long[2048];
  static final long[] lookupTable = sBox;

  static {
    int[] s = aesSBox();
    int[] b = {2, 2, 3, 4, 5, 3, 5, 7};
    for (int r = 0; r < 8; r++) {
      for (int x = 0; x < 256; x++) {
        long col = 0;
        for (int i = 0; i < 8; i++) {
          col = col << 8 | mul(b[(r - i) & 7], s[x]);
        }
        sBox[r * 256 + x] = col;
      }
    }
  }

  long[] hashState;
  long[] chainState;
  byte[] outputBuffer;
  byte[] digestBuffer;
  final int digestLength;

  BlockDigest2(int digestLength, int columns) {
    super("Groestl-" + digestLength * 8, digestLength, columns * 8);
    this.digestLength = digestLength;
    this.hashState = this.chainState = new long[columns];
    this.outputBuffer = this.digestBuffer = new byte[columns * 4];
  }

  public void compress(byte[] in, int off) {
    compressBlock(in, off);
  }

  public void compressBlock(byte[] in, int off) {
    throw new UnsupportedOperationException();
  }

  public void finish(byte[] out, int off) {
    emitDigest(out, off);
  }

  public void emitDigest(byte[] out, int off) {
    throw new UnsupportedOperationException();
  }

  void processBlock(byte[] in, int off) {
    compress(in, off);
  }

  void writeDigest(byte[] out, int off) {
    finish(out, off);
  }

  void padMessage() {
    padGroestl(this);
  }

  public void engineReset() {
    java.util.Arrays.fill(hashState, 0L);
    hashState[hashState.length - 1] = digestLength * 8L;
    java.util.Arrays.fill(buffer, (byte) 0);
    byteCount = 0;
  }

  public Object clone() {
    BlockDigest2 copy = (BlockDigest2) super.clone();
    copy.hashState = copy.chainState = (long[]) hashState.clone();
    copy.outputBuffer = copy.digestBuffer = (byte[]) outputBuffer.clone();
    return copy;
  }

  /** 0x80, zeros, then the number of blocks (message and padding) as 8 big-endian bytes. */
  static void padGroestl(AbstractMessageDigest md) {
    long blocks = (md.byteCount + 9 + md.blockLen - 1) / md.blockLen;
    int padLen = (int) (blocks * md.blockLen - md.byteCount - 8);
    byte[] count = new byte[8];
    for (int i = 0; i < 8; i++) {
      count[i] = (byte) (blocks >>> (56 - 8 * i));
    }
    md.engineUpdate(padding, 0, padLen);
    md.engineUpdate(count, 0, 8);
  }

  /** Multiplication in GF(2^8) modulo x^8 + x^4 + x^3 + x + 1. */
  static int mul(int a, int b) {
    int p = 0;
    for (; b != 0; b >>>= 1) {
      if ((b & 1) != 0) {
        p ^= a;
      }
      a = (a << 1) ^ ((a & 0x80) != 0 ? 0x11b : 0);
    }
    return p;
  }

  /** The AES S-box: inverse in GF(2^8), then the affine map with constant 0x63. */
  static int[] aesSBox() {
    int[] s = new int[256];
    for (int x = 0; x < 256; x++) {
      int inv = 0;
      for (int y = 1; y < 256 && x != 0; y++) {
        if (mul(x, y) == 1) {
          inv = y;
          break;
        }
      }
      int v = inv;
      for (int k = 1; k <= 4; k++) {
        v ^= ((inv << k) | (inv >>> (8 - k))) & 0xff;
      }
      s[x] = v ^ 0x63;
    }
    return s;
  }
}
