/*
 * Computes a 20-byte message digest over 64-byte blocks using the SHA-1 compression function: five
 * 32-bit chaining words, an 80-word rotate-by-one message schedule and four groups of 20 rounds.
 * processBlock folds a 64-byte block into digest0..digest4. padMessage feeds padding bytes and the
 * 64-bit big-endian bit length through the inherited engineUpdate, and writeDigest serializes the
 * five words big-endian. engineReset restores the starting words and zeroes the scratch arrays and
 * byte count; the constructor calls it so a new instance starts from that state. All working state
 * lives in instance fields, so one instance carries one message at a time, and clone copies a
 * partial computation.
 */
package iaik.security.md;

import iaik.utils.CryptoUtils;

/**
 * Keeps the chaining state in five int fields rather than an array, so processBlock loads and
 * stores them directly; buffer, byteCount, padding and engineUpdate used below come from the
 * superclass.
 */
public class SHA extends AbstractMessageDigest {

  /**
   * First of the five chaining words; digest0..digest4 carry the running state from block to
   * block, and processBlock adds each block's result to them with int wraparound.
   */
  private int digest0;

  private int digest1;

  private int digest2;

  private int digest3;

  private int digest4;

  /**
   * Holds the 80 expanded words of the current block. processBlock writes words 0-15 from input
   * and 16-79 by expansion before reading any of them, so leftover contents from an earlier call
   * never affect a result.
   */
  private transient int[] schedule = new int[80];

  /**
   * Eight-byte scratch space for the big-endian bit length that padMessage appends; transient like
   * schedule.
   */
  transient byte[] lengthBuffer = new byte[8];

  /**
   * The 20 and 64 passed up agree with the 20 bytes writeDigest writes and the 64 bytes
   * processBlock reads per block; engineReset runs here so the chaining words hold their starting
   * values before any input.
   */
  public SHA() {
    super("SHA", 20, 64);
    engineReset();
  }

  /**
   * Starts from the superclass copy, then sets the five chaining words and gives the clone its own
   * schedule and lengthBuffer arrays, so later work on either object does not write into the
   * other's scratch space.
   */
  public Object clone() {
    SHA clone = (SHA) super.clone();
    clone.digest0 = this.digest0;
    clone.digest1 = this.digest1;
    clone.digest2 = this.digest2;
    clone.digest3 = this.digest3;
    clone.digest4 = this.digest4;
    clone.schedule = this.schedule.clone();
    clone.lengthBuffer = this.lengthBuffer.clone();
    return clone;
  }

  /**
   * Puts the object back in the state of a fresh instance: the five starting chaining words,
   * zeroed scratch arrays and a byte count of zero, so the next input begins a new message.
   */
  public void engineReset() {
    this.digest0 = 0x67452301;
    this.digest1 = 0xefcdab89;
    this.digest2 = 0x98badcfe;
    this.digest3 = 0x10325476;
    this.digest4 = 0xc3d2e1f0;
    // Data from the previous message in the inherited buffer and both scratch arrays is cleared
    // here rather than left for later blocks to overwrite.
    CryptoUtils.zeroBlock(this.buffer);
    CryptoUtils.zeroBlock(this.lengthBuffer);
    CryptoUtils.zeroBlock(this.schedule);
    this.byteCount = 0;
  }

  /**
   * Pads the message to a whole number of 64-byte blocks: enough padding bytes to reach 56 mod 64,
   * then eight length bytes. After 3 bytes, index is 3, padLen is 53, and 3 + 53 + 8 = 64 gives
   * one block; after 60 bytes, padLen is 60 and 60 + 60 + 8 = 128 gives two blocks.
   */
  void padMessage() {
    // The bit length is taken before any padding is fed in, so whatever the engineUpdate calls
    // below do to byteCount cannot enter it; the shift drops the top three bits of byteCount,
    // giving the bit count modulo 2^64.
    long bitCount = this.byteCount << 3;
    // Stores bitCount big-endian: i = 0 puts the lowest byte in lengthBuffer[7]. For byteCount 3,
    // bitCount is 24 and the buffer becomes seven zero bytes followed by 0x18.
    for (int i = 0; i < 8; i++) {
      lengthBuffer[7 - i] = (byte) (bitCount >>> (i << 3));
    }
    int index = (int) (this.byteCount & 0x3f);
    // padLen stays between 1 and 64: index 55 gives 1, while index 56 gives 64 because the current
    // block has no room left for the length, which forces one extra block.
    int padLen = (index < 56) ? (56 - index) : (120 - index);
    // Requires the inherited padding array to hold at least 64 bytes, the largest possible padLen.
    this.engineUpdate(padding, 0, padLen);
    this.engineUpdate(lengthBuffer, 0, 8);
  }

  /**
   * Writes the five chaining words as 20 big-endian bytes at out[start..start+19]; out must have
   * room for all 20 or an ArrayIndexOutOfBoundsException is thrown partway. It only reads the
   * state, so the output covers the whole padded message only once padMessage has run.
   */
  void writeDigest(byte[] out, int start) {
    out[start++] = (byte) (digest0 >> 24);
    out[start++] = (byte) (digest0 >> 16);
    out[start++] = (byte) (digest0 >> 8);
    out[start++] = (byte) digest0;
    out[start++] = (byte) (digest1 >> 24);
    out[start++] = (byte) (digest1 >> 16);
    out[start++] = (byte) (digest1 >> 8);
    out[start++] = (byte) digest1;
    out[start++] = (byte) (digest2 >> 24);
    out[start++] = (byte) (digest2 >> 16);
    out[start++] = (byte) (digest2 >> 8);
    out[start++] = (byte) digest2;
    out[start++] = (byte) (digest3 >> 24);
    out[start++] = (byte) (digest3 >> 16);
    out[start++] = (byte) (digest3 >> 8);
    out[start++] = (byte) digest3;
    out[start++] = (byte) (digest4 >> 24);
    out[start++] = (byte) (digest4 >> 16);
    out[start++] = (byte) (digest4 >> 8);
    out[start] = (byte) digest4;
  }

  /**
   * Folds one 64-byte block starting at in[start] into the chaining words: loads 16 big-endian
   * words, expands them to 80, runs 80 rounds on a local copy of the state and adds the result
   * back. The caller must supply at least 64 bytes from start.
   */
  void processBlock(byte[] in, int start) {

    // The top byte needs no 0xff mask, since sign extension of in[start] only fills bits that the
    // shift by 24 pushes out; the lower three bytes are masked so their sign bits do not spread
    // across the word.
    schedule[0] = in[start++] << 24 | (in[start++] & 0xff) << 16
        | (in[start++] & 0xff) << 8 | (in[start++] & 0xff);
    schedule[1] = in[start++] << 24 | (in[start++] & 0xff) << 16
        | (in[start++] & 0xff) << 8 | (in[start++] & 0xff);
    schedule[2] = in[start++] << 24 | (in[start++] & 0xff) << 16
        | (in[start++] & 0xff) << 8 | (in[start++] & 0xff);
    schedule[3] = in[start++] << 24 | (in[start++] & 0xff) << 16
        | (in[start++] & 0xff) << 8 | (in[start++] & 0xff);
    schedule[4] = in[start++] << 24 | (in[start++] & 0xff) << 16
        | (in[start++] & 0xff) << 8 | (in[start++] & 0xff);
    schedule[5] = in[start++] << 24 | (in[start++] & 0xff) << 16
        | (in[start++] & 0xff) << 8 | (in[start++] & 0xff);
    schedule[6] = in[start++] << 24 | (in[start++] & 0xff) << 16
        | (in[start++] & 0xff) << 8 | (in[start++] & 0xff);
    schedule[7] = in[start++] << 24 | (in[start++] & 0xff) << 16
        | (in[start++] & 0xff) << 8 | (in[start++] & 0xff);
    schedule[8] = in[start++] << 24 | (in[start++] & 0xff) << 16
        | (in[start++] & 0xff) << 8 | (in[start++] & 0xff);
    schedule[9] = in[start++] << 24 | (in[start++] & 0xff) << 16
        | (in[start++] & 0xff) << 8 | (in[start++] & 0xff);
    schedule[10] = in[start++] << 24 | (in[start++] & 0xff) << 16
        | (in[start++] & 0xff) << 8 | (in[start++] & 0xff);
    schedule[11] = in[start++] << 24 | (in[start++] & 0xff) << 16
        | (in[start++] & 0xff) << 8 | (in[start++] & 0xff);
    schedule[12] = in[start++] << 24 | (in[start++] & 0xff) << 16
        | (in[start++] & 0xff) << 8 | (in[start++] & 0xff);
    schedule[13] = in[start++] << 24 | (in[start++] & 0xff) << 16
        | (in[start++] & 0xff) << 8 | (in[start++] & 0xff);
    schedule[14] = in[start++] << 24 | (in[start++] & 0xff) << 16
        | (in[start++] & 0xff) << 8 | (in[start++] & 0xff);
    schedule[15] = in[start++] << 24 | (in[start++] & 0xff) << 16
        | (in[start++] & 0xff) << 8 | (in[start] & 0xff);

    // Locals a0..a15 hold a sliding window of the last sixteen schedule words so the expansion
    // reads locals instead of the array; ak always holds the newest word whose index is k mod 16.
    int a0 = schedule[0];
    int a1 = schedule[1];
    int a2 = schedule[2];
    int a3 = schedule[3];
    int a4 = schedule[4];
    int a5 = schedule[5];
    int a6 = schedule[6];
    int a7 = schedule[7];
    int a8 = schedule[8];
    int a9 = schedule[9];
    int a10 = schedule[10];
    int a11 = schedule[11];
    int a12 = schedule[12];
    int a13 = schedule[13];
    int a14 = schedule[14];
    int a15 = schedule[15];

    int value;

    // message schedule expansion, unrolled sixteen words per pass
    int i = 16;
    // Each step computes W[t] = rotl1(W[t-3] ^ W[t-8] ^ W[t-14] ^ W[t-16]); for t = 16 these are
    // a13, a8, a2 and a0, and the result replaces a0 because W[0] is no longer needed. Four passes
    // of 16 fill indices 16..79 exactly.
    while (i < 80) {
      value = a0 ^ a13 ^ a8 ^ a2;
      schedule[i++] = a0 = (value << 1) | (value >>> 31);
      value = a1 ^ a14 ^ a9 ^ a3;
      schedule[i++] = a1 = (value << 1) | (value >>> 31);
      value = a2 ^ a15 ^ a10 ^ a4;
      schedule[i++] = a2 = (value << 1) | (value >>> 31);
      // Here a0 already holds W[16], the t-3 term for t = 19, so these sixteen statements must
      // keep their order.
      value = a3 ^ a0 ^ a11 ^ a5;
      schedule[i++] = a3 = (value << 1) | (value >>> 31);
      value = a4 ^ a1 ^ a12 ^ a6;
      schedule[i++] = a4 = (value << 1) | (value >>> 31);
      value = a5 ^ a2 ^ a13 ^ a7;
      schedule[i++] = a5 = (value << 1) | (value >>> 31);
      value = a6 ^ a3 ^ a14 ^ a8;
      schedule[i++] = a6 = (value << 1) | (value >>> 31);
      value = a7 ^ a4 ^ a15 ^ a9;
      schedule[i++] = a7 = (value << 1) | (value >>> 31);
      value = a8 ^ a5 ^ a0 ^ a10;
      schedule[i++] = a8 = (value << 1) | (value >>> 31);
      value = a9 ^ a6 ^ a1 ^ a11;
      schedule[i++] = a9 = (value << 1) | (value >>> 31);
      value = a10 ^ a7 ^ a2 ^ a12;
      schedule[i++] = a10 = (value << 1) | (value >>> 31);
      value = a11 ^ a8 ^ a3 ^ a13;
      schedule[i++] = a11 = (value << 1) | (value >>> 31);
      value = a12 ^ a9 ^ a4 ^ a14;
      schedule[i++] = a12 = (value << 1) | (value >>> 31);
      value = a13 ^ a10 ^ a5 ^ a15;
      schedule[i++] = a13 = (value << 1) | (value >>> 31);
      value = a14 ^ a11 ^ a6 ^ a0;
      schedule[i++] = a14 = (value << 1) | (value >>> 31);
      value = a15 ^ a12 ^ a7 ^ a1;
      schedule[i++] = a15 = (value << 1) | (value >>> 31);
    }

    // 80 unrolled rounds; a0..a5 rotate as working registers, each round
    // writing its result into the register no longer needed
    a0 = digest0;
    a1 = digest1;
    a2 = digest2;
    a3 = digest3;
    a4 = digest4;
    // Each round adds rotl5(a), f(b, c, d), e, W[t] and a constant into the register that held e,
    // so roles shift down one register per round: a0 is a here, a5 is a in the next round. Rounds
    // 0-19 use the choose function, taking bits of c where b is 1 and bits of d where b is 0.
    a5 = schedule[0] + ((a0 << 5) | (a0 >>> 27)) + ((a1 & a2)
        | (~a1 & a3)) + a4 + 0x5a827999;
    // b is rotated left by 30 only after the new value is computed, because this round's f still
    // needs it unrotated; the rotated b serves as c in the next round.
    a1 = (a1 << 30) | (a1 >>> 2);
    a4 = schedule[1] + ((a5 << 5) | (a5 >>> 27)) + ((a0 & a1)
        | (~a0 & a2)) + a3 + 0x5a827999;
    a0 = (a0 << 30) | (a0 >>> 2);
    a3 = schedule[2] + ((a4 << 5) | (a4 >>> 27)) + ((a5 & a0)
        | (~a5 & a1)) + a2 + 0x5a827999;
    a5 = (a5 << 30) | (a5 >>> 2);
    a2 = schedule[3] + ((a3 << 5) | (a3 >>> 27)) + ((a4 & a5)
        | (~a4 & a0)) + a1 + 0x5a827999;
    a4 = (a4 << 30) | (a4 >>> 2);
    a1 = schedule[4] + ((a2 << 5) | (a2 >>> 27)) + ((a3 & a4)
        | (~a3 & a5)) + a0 + 0x5a827999;
    a3 = (a3 << 30) | (a3 >>> 2);
    a0 = schedule[5] + ((a1 << 5) | (a1 >>> 27)) + ((a2 & a3)
        | (~a2 & a4)) + a5 + 0x5a827999;
    a2 = (a2 << 30) | (a2 >>> 2);
    a5 = schedule[6] + ((a0 << 5) | (a0 >>> 27)) + ((a1 & a2)
        | (~a1 & a3)) + a4 + 0x5a827999;
    a1 = (a1 << 30) | (a1 >>> 2);
    a4 = schedule[7] + ((a5 << 5) | (a5 >>> 27)) + ((a0 & a1)
        | (~a0 & a2)) + a3 + 0x5a827999;
    a0 = (a0 << 30) | (a0 >>> 2);
    a3 = schedule[8] + ((a4 << 5) | (a4 >>> 27)) + ((a5 & a0)
        | (~a5 & a1)) + a2 + 0x5a827999;
    a5 = (a5 << 30) | (a5 >>> 2);
    a2 = schedule[9] + ((a3 << 5) | (a3 >>> 27)) + ((a4 & a5)
        | (~a4 & a0)) + a1 + 0x5a827999;
    a4 = (a4 << 30) | (a4 >>> 2);
    a1 = schedule[10] + ((a2 << 5) | (a2 >>> 27)) + ((a3 & a4)
        | (~a3 & a5)) + a0 + 0x5a827999;
    a3 = (a3 << 30) | (a3 >>> 2);
    a0 = schedule[11] + ((a1 << 5) | (a1 >>> 27)) + ((a2 & a3)
        | (~a2 & a4)) + a5 + 0x5a827999;
    a2 = (a2 << 30) | (a2 >>> 2);
    a5 = schedule[12] + ((a0 << 5) | (a0 >>> 27)) + ((a1 & a2)
        | (~a1 & a3)) + a4 + 0x5a827999;
    a1 = (a1 << 30) | (a1 >>> 2);
    a4 = schedule[13] + ((a5 << 5) | (a5 >>> 27)) + ((a0 & a1)
        | (~a0 & a2)) + a3 + 0x5a827999;
    a0 = (a0 << 30) | (a0 >>> 2);
    a3 = schedule[14] + ((a4 << 5) | (a4 >>> 27)) + ((a5 & a0)
        | (~a5 & a1)) + a2 + 0x5a827999;
    a5 = (a5 << 30) | (a5 >>> 2);
    a2 = schedule[15] + ((a3 << 5) | (a3 >>> 27)) + ((a4 & a5)
        | (~a4 & a0)) + a1 + 0x5a827999;
    a4 = (a4 << 30) | (a4 >>> 2);
    a1 = schedule[16] + ((a2 << 5) | (a2 >>> 27)) + ((a3 & a4)
        | (~a3 & a5)) + a0 + 0x5a827999;
    a3 = (a3 << 30) | (a3 >>> 2);
    a0 = schedule[17] + ((a1 << 5) | (a1 >>> 27)) + ((a2 & a3)
        | (~a2 & a4)) + a5 + 0x5a827999;
    a2 = (a2 << 30) | (a2 >>> 2);
    a5 = schedule[18] + ((a0 << 5) | (a0 >>> 27)) + ((a1 & a2)
        | (~a1 & a3)) + a4 + 0x5a827999;
    a1 = (a1 << 30) | (a1 >>> 2);
    a4 = schedule[19] + ((a5 << 5) | (a5 >>> 27)) + ((a0 & a1)
        | (~a0 & a2)) + a3 + 0x5a827999;
    a0 = (a0 << 30) | (a0 >>> 2);

    // Rounds 20-39 replace the choose function with the three-way XOR of b, c and d.
    a3 = schedule[20] + ((a4 << 5) | (a4 >>> 27))
        + (a5 ^ a0 ^ a1) + a2 + 0x6ed9eba1;
    a5 = (a5 << 30) | (a5 >>> 2);
    a2 = schedule[21] + ((a3 << 5) | (a3 >>> 27))
        + (a4 ^ a5 ^ a0) + a1 + 0x6ed9eba1;
    a4 = (a4 << 30) | (a4 >>> 2);
    a1 = schedule[22] + ((a2 << 5) | (a2 >>> 27))
        + (a3 ^ a4 ^ a5) + a0 + 0x6ed9eba1;
    a3 = (a3 << 30) | (a3 >>> 2);
    a0 = schedule[23] + ((a1 << 5) | (a1 >>> 27))
        + (a2 ^ a3 ^ a4) + a5 + 0x6ed9eba1;
    a2 = (a2 << 30) | (a2 >>> 2);
    a5 = schedule[24] + ((a0 << 5) | (a0 >>> 27))
        + (a1 ^ a2 ^ a3) + a4 + 0x6ed9eba1;
    a1 = (a1 << 30) | (a1 >>> 2);
    a4 = schedule[25] + ((a5 << 5) | (a5 >>> 27))
        + (a0 ^ a1 ^ a2) + a3 + 0x6ed9eba1;
    a0 = (a0 << 30) | (a0 >>> 2);
    a3 = schedule[26] + ((a4 << 5) | (a4 >>> 27))
        + (a5 ^ a0 ^ a1) + a2 + 0x6ed9eba1;
    a5 = (a5 << 30) | (a5 >>> 2);
    a2 = schedule[27] + ((a3 << 5) | (a3 >>> 27))
        + (a4 ^ a5 ^ a0) + a1 + 0x6ed9eba1;
    a4 = (a4 << 30) | (a4 >>> 2);
    a1 = schedule[28] + ((a2 << 5) | (a2 >>> 27))
        + (a3 ^ a4 ^ a5) + a0 + 0x6ed9eba1;
    a3 = (a3 << 30) | (a3 >>> 2);
    a0 = schedule[29] + ((a1 << 5) | (a1 >>> 27))
        + (a2 ^ a3 ^ a4) + a5 + 0x6ed9eba1;
    a2 = (a2 << 30) | (a2 >>> 2);
    a5 = schedule[30] + ((a0 << 5) | (a0 >>> 27))
        + (a1 ^ a2 ^ a3) + a4 + 0x6ed9eba1;
    a1 = (a1 << 30) | (a1 >>> 2);
    a4 = schedule[31] + ((a5 << 5) | (a5 >>> 27))
        + (a0 ^ a1 ^ a2) + a3 + 0x6ed9eba1;
    a0 = (a0 << 30) | (a0 >>> 2);
    a3 = schedule[32] + ((a4 << 5) | (a4 >>> 27))
        + (a5 ^ a0 ^ a1) + a2 + 0x6ed9eba1;
    a5 = (a5 << 30) | (a5 >>> 2);
    a2 = schedule[33] + ((a3 << 5) | (a3 >>> 27))
        + (a4 ^ a5 ^ a0) + a1 + 0x6ed9eba1;
    a4 = (a4 << 30) | (a4 >>> 2);
    a1 = schedule[34] + ((a2 << 5) | (a2 >>> 27))
        + (a3 ^ a4 ^ a5) + a0 + 0x6ed9eba1;
    a3 = (a3 << 30) | (a3 >>> 2);
    a0 = schedule[35] + ((a1 << 5) | (a1 >>> 27))
        + (a2 ^ a3 ^ a4) + a5 + 0x6ed9eba1;
    a2 = (a2 << 30) | (a2 >>> 2);
    a5 = schedule[36] + ((a0 << 5) | (a0 >>> 27))
        + (a1 ^ a2 ^ a3) + a4 + 0x6ed9eba1;
    a1 = (a1 << 30) | (a1 >>> 2);
    a4 = schedule[37] + ((a5 << 5) | (a5 >>> 27))
        + (a0 ^ a1 ^ a2) + a3 + 0x6ed9eba1;
    a0 = (a0 << 30) | (a0 >>> 2);
    a3 = schedule[38] + ((a4 << 5) | (a4 >>> 27))
        + (a5 ^ a0 ^ a1) + a2 + 0x6ed9eba1;
    a5 = (a5 << 30) | (a5 >>> 2);
    a2 = schedule[39] + ((a3 << 5) | (a3 >>> 27))
        + (a4 ^ a5 ^ a0) + a1 + 0x6ed9eba1;
    a4 = (a4 << 30) | (a4 >>> 2);

    // Rounds 40-59 use the majority function, where a bit is set when at least two of b, c and d
    // have it. Subtracting a constant under int wraparound equals adding its two's complement
    // modulo 2^32, so every round still adds one fixed value.
    a1 = schedule[40] + ((a2 << 5) | (a2 >>> 27))
        + ((a3 & a4) | (a3 & a5) | (a4 & a5)) + a0 - 0x70e44324;
    a3 = (a3 << 30) | (a3 >>> 2);
    a0 = schedule[41] + ((a1 << 5) | (a1 >>> 27))
        + ((a2 & a3) | (a2 & a4) | (a3 & a4)) + a5 - 0x70e44324;
    a2 = (a2 << 30) | (a2 >>> 2);
    a5 = schedule[42] + ((a0 << 5) | (a0 >>> 27))
        + ((a1 & a2) | (a1 & a3) | (a2 & a3)) + a4 - 0x70e44324;
    a1 = (a1 << 30) | (a1 >>> 2);
    a4 = schedule[43] + ((a5 << 5) | (a5 >>> 27))
        + ((a0 & a1) | (a0 & a2) | (a1 & a2)) + a3 - 0x70e44324;
    a0 = (a0 << 30) | (a0 >>> 2);
    a3 = schedule[44] + ((a4 << 5) | (a4 >>> 27))
        + ((a5 & a0) | (a5 & a1) | (a0 & a1)) + a2 - 0x70e44324;
    a5 = (a5 << 30) | (a5 >>> 2);
    a2 = schedule[45] + ((a3 << 5) | (a3 >>> 27))
        + ((a4 & a5) | (a4 & a0) | (a5 & a0)) + a1 - 0x70e44324;
    a4 = (a4 << 30) | (a4 >>> 2);
    a1 = schedule[46] + ((a2 << 5) | (a2 >>> 27))
        + ((a3 & a4) | (a3 & a5) | (a4 & a5)) + a0 - 0x70e44324;
    a3 = (a3 << 30) | (a3 >>> 2);
    a0 = schedule[47] + ((a1 << 5) | (a1 >>> 27))
        + ((a2 & a3) | (a2 & a4) | (a3 & a4)) + a5 - 0x70e44324;
    a2 = (a2 << 30) | (a2 >>> 2);
    a5 = schedule[48] + ((a0 << 5) | (a0 >>> 27))
        + ((a1 & a2) | (a1 & a3) | (a2 & a3)) + a4 - 0x70e44324;
    a1 = (a1 << 30) | (a1 >>> 2);
    a4 = schedule[49] + ((a5 << 5) | (a5 >>> 27))
        + ((a0 & a1) | (a0 & a2) | (a1 & a2)) + a3 - 0x70e44324;
    a0 = (a0 << 30) | (a0 >>> 2);
    a3 = schedule[50] + ((a4 << 5) | (a4 >>> 27))
        + ((a5 & a0) | (a5 & a1) | (a0 & a1)) + a2 - 0x70e44324;
    a5 = (a5 << 30) | (a5 >>> 2);
    a2 = schedule[51] + ((a3 << 5) | (a3 >>> 27))
        + ((a4 & a5) | (a4 & a0) | (a5 & a0)) + a1 - 0x70e44324;
    a4 = (a4 << 30) | (a4 >>> 2);
    a1 = schedule[52] + ((a2 << 5) | (a2 >>> 27))
        + ((a3 & a4) | (a3 & a5) | (a4 & a5)) + a0 - 0x70e44324;
    a3 = (a3 << 30) | (a3 >>> 2);
    a0 = schedule[53] + ((a1 << 5) | (a1 >>> 27))
        + ((a2 & a3) | (a2 & a4) | (a3 & a4)) + a5 - 0x70e44324;
    a2 = (a2 << 30) | (a2 >>> 2);
    a5 = schedule[54] + ((a0 << 5) | (a0 >>> 27))
        + ((a1 & a2) | (a1 & a3) | (a2 & a3)) + a4 - 0x70e44324;
    a1 = (a1 << 30) | (a1 >>> 2);
    a4 = schedule[55] + ((a5 << 5) | (a5 >>> 27))
        + ((a0 & a1) | (a0 & a2) | (a1 & a2)) + a3 - 0x70e44324;
    a0 = (a0 << 30) | (a0 >>> 2);
    a3 = schedule[56] + ((a4 << 5) | (a4 >>> 27))
        + ((a5 & a0) | (a5 & a1) | (a0 & a1)) + a2 - 0x70e44324;
    a5 = (a5 << 30) | (a5 >>> 2);
    a2 = schedule[57] + ((a3 << 5) | (a3 >>> 27))
        + ((a4 & a5) | (a4 & a0) | (a5 & a0)) + a1 - 0x70e44324;
    a4 = (a4 << 30) | (a4 >>> 2);
    a1 = schedule[58] + ((a2 << 5) | (a2 >>> 27))
        + ((a3 & a4) | (a3 & a5) | (a4 & a5)) + a0 - 0x70e44324;
    a3 = (a3 << 30) | (a3 >>> 2);
    a0 = schedule[59] + ((a1 << 5) | (a1 >>> 27))
        + ((a2 & a3) | (a2 & a4) | (a3 & a4)) + a5 - 0x70e44324;
    a2 = (a2 << 30) | (a2 >>> 2);

    // Rounds 60-79 go back to the three-way XOR with another constant, again written as a
    // subtraction.
    a5 = schedule[60] + ((a0 << 5) | (a0 >>> 27))
        + (a1 ^ a2 ^ a3) + a4 - 0x359d3e2a;
    a1 = (a1 << 30) | (a1 >>> 2);
    a4 = schedule[61] + ((a5 << 5) | (a5 >>> 27))
        + (a0 ^ a1 ^ a2) + a3 - 0x359d3e2a;
    a0 = (a0 << 30) | (a0 >>> 2);
    a3 = schedule[62] + ((a4 << 5) | (a4 >>> 27))
        + (a5 ^ a0 ^ a1) + a2 - 0x359d3e2a;
    a5 = (a5 << 30) | (a5 >>> 2);
    a2 = schedule[63] + ((a3 << 5) | (a3 >>> 27))
        + (a4 ^ a5 ^ a0) + a1 - 0x359d3e2a;
    a4 = (a4 << 30) | (a4 >>> 2);
    a1 = schedule[64] + ((a2 << 5) | (a2 >>> 27))
        + (a3 ^ a4 ^ a5) + a0 - 0x359d3e2a;
    a3 = (a3 << 30) | (a3 >>> 2);
    a0 = schedule[65] + ((a1 << 5) | (a1 >>> 27))
        + (a2 ^ a3 ^ a4) + a5 - 0x359d3e2a;
    a2 = (a2 << 30) | (a2 >>> 2);
    a5 = schedule[66] + ((a0 << 5) | (a0 >>> 27))
        + (a1 ^ a2 ^ a3) + a4 - 0x359d3e2a;
    a1 = (a1 << 30) | (a1 >>> 2);
    a4 = schedule[67] + ((a5 << 5) | (a5 >>> 27))
        + (a0 ^ a1 ^ a2) + a3 - 0x359d3e2a;
    a0 = (a0 << 30) | (a0 >>> 2);
    a3 = schedule[68] + ((a4 << 5) | (a4 >>> 27))
        + (a5 ^ a0 ^ a1) + a2 - 0x359d3e2a;
    a5 = (a5 << 30) | (a5 >>> 2);
    a2 = schedule[69] + ((a3 << 5) | (a3 >>> 27))
        + (a4 ^ a5 ^ a0) + a1 - 0x359d3e2a;
    a4 = (a4 << 30) | (a4 >>> 2);
    a1 = schedule[70] + ((a2 << 5) | (a2 >>> 27))
        + (a3 ^ a4 ^ a5) + a0 - 0x359d3e2a;
    a3 = (a3 << 30) | (a3 >>> 2);
    a0 = schedule[71] + ((a1 << 5) | (a1 >>> 27))
        + (a2 ^ a3 ^ a4) + a5 - 0x359d3e2a;
    a2 = (a2 << 30) | (a2 >>> 2);
    a5 = schedule[72] + ((a0 << 5) | (a0 >>> 27))
        + (a1 ^ a2 ^ a3) + a4 - 0x359d3e2a;
    a1 = (a1 << 30) | (a1 >>> 2);
    a4 = schedule[73] + ((a5 << 5) | (a5 >>> 27))
        + (a0 ^ a1 ^ a2) + a3 - 0x359d3e2a;
    a0 = (a0 << 30) | (a0 >>> 2);
    a3 = schedule[74] + ((a4 << 5) | (a4 >>> 27))
        + (a5 ^ a0 ^ a1) + a2 - 0x359d3e2a;
    a5 = (a5 << 30) | (a5 >>> 2);
    a2 = schedule[75] + ((a3 << 5) | (a3 >>> 27))
        + (a4 ^ a5 ^ a0) + a1 - 0x359d3e2a;
    a4 = (a4 << 30) | (a4 >>> 2);
    a1 = schedule[76] + ((a2 << 5) | (a2 >>> 27))
        + (a3 ^ a4 ^ a5) + a0 - 0x359d3e2a;
    a3 = (a3 << 30) | (a3 >>> 2);
    a0 = schedule[77] + ((a1 << 5) | (a1 >>> 27))
        + (a2 ^ a3 ^ a4) + a5 - 0x359d3e2a;
    a2 = (a2 << 30) | (a2 >>> 2);
    a5 = schedule[78] + ((a0 << 5) | (a0 >>> 27))
        + (a1 ^ a2 ^ a3) + a4 - 0x359d3e2a;
    a1 = (a1 << 30) | (a1 >>> 2);
    a4 = schedule[79] + ((a5 << 5) | (a5 >>> 27))
        + (a0 ^ a1 ^ a2) + a3 - 0x359d3e2a;
    a0 = (a0 << 30) | (a0 >>> 2);

    // The roles have shifted 80 places around six registers, and 80 mod 6 = 2, so a ends in a4, b
    // in a5, c in a0, d in a1 and e in a2; each is added to its chaining word with int wraparound.
    digest0 += a4;
    digest1 += a5;
    digest2 += a0;
    digest3 += a1;
    digest4 += a2;

  }

}
