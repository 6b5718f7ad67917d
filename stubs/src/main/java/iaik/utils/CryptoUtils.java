/*
 * Stand-in for IAIK-JCE's iaik.utils.CryptoUtils (not served by any registry): the members the
 * in-tree iaik.security.md digests and javax.crypto.spec.RC2ParameterSpec call.
 */
package iaik.utils;

import java.util.Arrays;

public final class CryptoUtils {

  private CryptoUtils() {
  }

  public static void zeroBlock(byte[] block) {
    Arrays.fill(block, (byte) 0);
  }

  public static void zeroBlock(int[] block) {
    Arrays.fill(block, 0);
  }

  public static void zeroBlock(long[] block) {
    Arrays.fill(block, 0L);
  }

  public static boolean equalsBlock(byte[] a, byte[] b) {
    return Arrays.equals(a, b);
  }

  /** Big-endian: four bytes from in[inOff] into each of count ints from out[outOff]. */
  public static void squashBytesToInts(byte[] in, int inOff, int[] out, int outOff, int count) {
    for (int i = 0; i < count; i++, inOff += 4) {
      out[outOff + i] = (in[inOff] & 0xff) << 24 | (in[inOff + 1] & 0xff) << 16
          | (in[inOff + 2] & 0xff) << 8 | (in[inOff + 3] & 0xff);
    }
  }

  public static void spreadIntsToBytes(int[] in, int inOff, byte[] out, int outOff, int count) {
    for (int i = 0; i < count; i++, outOff += 4) {
      int v = in[inOff + i];
      out[outOff] = (byte) (v >>> 24);
      out[outOff + 1] = (byte) (v >>> 16);
      out[outOff + 2] = (byte) (v >>> 8);
      out[outOff + 3] = (byte) v;
    }
  }

  public static void squashBytesToLongs(byte[] in, int inOff, long[] out, int outOff, int count) {
    for (int i = 0; i < count; i++) {
      long v = 0;
      for (int b = 0; b < 8; b++) {
        v = v << 8 | (in[inOff++] & 0xff);
      }
      out[outOff + i] = v;
    }
  }

  public static void spreadLongsToBytes(long[] in, int inOff, byte[] out, int outOff, int count) {
    for (int i = 0; i < count; i++) {
      long v = in[inOff + i];
      for (int b = 56; b >= 0; b -= 8) {
        out[outOff++] = (byte) (v >>> b);
      }
    }
  }

  /** Little-endian forms of the four above. */
  public static void squashBytesToIntsLE(byte[] in, int inOff, int[] out, int outOff, int count) {
    for (int i = 0; i < count; i++, inOff += 4) {
      out[outOff + i] = (in[inOff] & 0xff) | (in[inOff + 1] & 0xff) << 8
          | (in[inOff + 2] & 0xff) << 16 | (in[inOff + 3] & 0xff) << 24;
    }
  }

  public static void spreadIntsToBytesLE(int[] in, int inOff, byte[] out, int outOff, int count) {
    for (int i = 0; i < count; i++, outOff += 4) {
      int v = in[inOff + i];
      out[outOff] = (byte) v;
      out[outOff + 1] = (byte) (v >>> 8);
      out[outOff + 2] = (byte) (v >>> 16);
      out[outOff + 3] = (byte) (v >>> 24);
    }
  }

  public static void squashBytesToLongsLE(byte[] in, int inOff, long[] out, int outOff, int count) {
    for (int i = 0; i < count; i++) {
      long v = 0;
      for (int b = 0; b < 64; b += 8) {
        v |= (in[inOff++] & 0xffL) << b;
      }
      out[outOff + i] = v;
    }
  }

  public static void spreadLongsToBytesLE(long[] in, int inOff, byte[] out, int outOff, int count) {
    for (int i = 0; i < count; i++) {
      long v = in[inOff + i];
      for (int b = 0; b < 64; b += 8) {
        out[outOff++] = (byte) (v >>> b);
      }
    }
  }
}
