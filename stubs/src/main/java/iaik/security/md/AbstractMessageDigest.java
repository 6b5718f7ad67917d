/*
 * Stand-in for IAIK-JCE's iaik.security.md.AbstractMessageDigest (not served by any registry), the
 * base of the in-tree SHA: it buffers input into blocks for processBlock, and digest() runs
 * padMessage and writeDigest.
 */
package iaik.security.md;

import java.security.MessageDigest;

public abstract class AbstractMessageDigest extends MessageDigest implements Cloneable {

  /** 0x80 followed by zeros: the longest padding a 64- or 128-byte block hash feeds in. */
  static final byte[] padding = new byte[256];

  static {
    padding[0] = (byte) 0x80;
  }

  private final int digestLen;
  final int blockLen;
  byte[] buffer;
  long byteCount;

  protected AbstractMessageDigest(String name, int digestLen, int blockLen) {
    super(name);
    this.digestLen = digestLen;
    this.blockLen = blockLen;
    this.buffer = new byte[blockLen];
  }

  abstract void padMessage();

  abstract void writeDigest(byte[] out, int start);

  abstract void processBlock(byte[] in, int start);

  protected int engineGetDigestLength() {
    return digestLen;
  }

  protected void engineUpdate(byte input) {
    engineUpdate(new byte[] {input}, 0, 1);
  }

  protected void engineUpdate(byte[] input, int offset, int len) {
    int fill = (int) (byteCount % blockLen);
    byteCount += len;
    if (fill > 0) {
      int take = Math.min(len, blockLen - fill);
      System.arraycopy(input, offset, buffer, fill, take);
      offset += take;
      len -= take;
      if (fill + take < blockLen) {
        return;
      }
      processBlock(buffer, 0);
    }
    for (; len >= blockLen; offset += blockLen, len -= blockLen) {
      processBlock(input, offset);
    }
    System.arraycopy(input, offset, buffer, 0, len);
  }

  protected byte[] engineDigest() {
    byte[] out = new byte[digestLen];
    padMessage();
    writeDigest(out, 0);
    engineReset();
    return out;
  }

  public Object clone() {
    try {
      AbstractMessageDigest copy = (AbstractMessageDigest) super.clone();
      copy.buffer = (byte[]) buffer.clone();
      return copy;
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }
}
