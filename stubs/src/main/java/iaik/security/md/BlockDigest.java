/*
 * Stand-in for IAIK-JCE's 32-bit block digest base (not served by any registry) of the in-tree
 * Groestl classes NarrowDigest (8 columns, 16-int state) and WideDigest (16 columns, 32 ints).
 * mixWords builds one output word, rows 0-3 of a MixBytes column, from the bytes of eight source
 * words (row r of the column in byte r mod 4 of source r), with the upper halves of BlockDigest2's
 * tables. Initial value, padding: as BlockDigest2.
 */
package iaik.security.md;

abstract class BlockDigest extends AbstractMessageDigest {

  private static final int[] table = new int[2048];

  static {
    for (int i = 0; i < 2048; i++) {
      table[i] = (int) (BlockDigest2.sBox[i] >>> 32);
    }
  }

  int[] state;
  byte[] digestBuffer;
  final int digestLength;

  BlockDigest(int digestSize, int columns) {
    super("Groestl-" + digestSize * 8, digestSize, columns * 8);
    this.digestLength = digestSize;
    this.state = new int[columns * 2];
    this.digestBuffer = new byte[columns * 4];
  }

  public abstract void compress(byte[] in, int off);

  public abstract void produceDigest(byte[] out, int off);

  static void mixWords(int[] in, int[] out, int outIdx, int s0, int s1, int s2, int s3, int s4,
      int s5, int s6, int s7) {
    out[outIdx] = table[in[s0] >>> 24] ^ table[256 + (in[s1] >>> 16 & 0xff)]
        ^ table[512 + (in[s2] >>> 8 & 0xff)] ^ table[768 + (in[s3] & 0xff)]
        ^ table[1024 + (in[s4] >>> 24)] ^ table[1280 + (in[s5] >>> 16 & 0xff)]
        ^ table[1536 + (in[s6] >>> 8 & 0xff)] ^ table[1792 + (in[s7] & 0xff)];
  }

  void processBlock(byte[] in, int off) {
    compress(in, off);
  }

  void writeDigest(byte[] out, int off) {
    produceDigest(out, off);
  }

  void padMessage() {
    BlockDigest2.padGroestl(this);
  }

  public void engineReset() {
    java.util.Arrays.fill(state, 0);
    state[state.length - 1] = digestLength * 8;
    java.util.Arrays.fill(buffer, (byte) 0);
    byteCount = 0;
  }

  public Object clone() {
    BlockDigest copy = (BlockDigest) super.clone();
    copy.state = (int[]) state.clone();
    copy.digestBuffer = (byte[]) digestBuffer.clone();
    return copy;
  }
}
