/*
 * Stand-in for IAIK-JCE's package-private sponge base (not served by any registry) of the
 * in-tree Keccak base KeccakDigest: buffers input into rate-sized blocks for the permutation
 * subclass (not in the tree), and digest() runs KeccakDigest's pad() and writeDigest.
 * SpongeDigest(digestLength, rateBits): digestLength digest bytes, rateBytes rate bytes, byteCount
 * bytes taken in, zeroBytes zero bytes, paddingBytes the first and last padding bytes (Keccak's).
 */
package iaik.security.md;

import java.security.MessageDigest;

abstract class SpongeDigest extends MessageDigest implements Cloneable {

  final byte[] zeroBytes;
  final int digestLength;
  final int rateBytes;
  long byteCount;
  final byte[] paddingBytes = {0x01, (byte) 0x80};
  private byte[] block;

  SpongeDigest(int digestBytes, int rateBits) {
    super("Keccak-" + digestBytes * 8);
    this.digestLength = digestBytes;
    this.rateBytes = rateBits >>> 3;
    this.zeroBytes = new byte[rateBytes];
    this.block = new byte[rateBytes];
  }

  /** Absorbs one block of rateBytes bytes (the permutation). */
  abstract void absorb(byte[] in, int off);

  abstract void pad();

  abstract void writeDigest(byte[] out, int off);

  protected int engineGetDigestLength() {
    return digestLength;
  }

  protected void engineUpdate(byte input) {
    block[(int) (byteCount++ % rateBytes)] = input;
    if (byteCount % rateBytes == 0) {
      absorb(block, 0);
    }
  }

  protected void engineUpdate(byte[] input, int off, int len) {
    for (int i = 0; i < len; i++) {
      engineUpdate(input[off + i]);
    }
  }

  protected byte[] engineDigest() {
    byte[] out = new byte[digestLength];
    pad();
    writeDigest(out, 0);
    engineReset();
    return out;
  }

  protected void engineReset() {
    byteCount = 0;
    java.util.Arrays.fill(block, (byte) 0);
  }

  public Object clone() throws CloneNotSupportedException {
    SpongeDigest copy = (SpongeDigest) super.clone();
    copy.block = (byte[]) block.clone();
    return copy;
  }
}
