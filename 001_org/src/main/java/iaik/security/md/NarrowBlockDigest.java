/*
 * Computes a block digest over eight 64-bit words of state: compress folds one 64-byte block into
 * hashState, and finish runs ten more table rounds over a copy of that state, XORs the result back
 * in and emits its trailing bytes. Each round pairs a constant-mixing step (xorRowIndex or
 * xorRoundIndex) with a table step (tableRowRound or tableRound). The table step builds every
 * output word from eight lookups into eight 256-entry sections of sBox. Rounds alternate between
 * two scratch arrays, so a table step never writes the array it reads. Those scratch arrays are
 * instance state, so one instance must not be driven from two threads at once.
 */
package iaik.security.md;

import iaik.utils.CryptoUtils;

/**
 * This class implements the Groestl Message Digest Algorithm over eight 64-bit columns.
 */
final class NarrowBlockDigest extends BlockDigest2 {

  /**
   * The work buffer.
   */
  private long[] workA;

  /**
   * Another work buffer.
   */
  private long[] workB;

  /**
   * Yet another work buffer.
   */
  private long[] workC;

  /**
   * Yet another work buffer.
   */
  private long[] workD;


  /**
   * Constructs a Groestl md of the given digest length.
   *
   * @param digestLength the desired digest length in bytes.
   */
  public NarrowBlockDigest(int digestLength) {
    super(digestLength, 8);
    // Each scratch array holds the eight 64-bit words one round works on.
    workA = new long[8];
    workB = new long[8];
    workC = new long[8];
    workD = new long[8];
    // Runs after the arrays are allocated so zeroBlock has buffers to clear; it also runs the
    // superclass reset.
    engineReset();
  }

  /**
   * Performs the XOR operation on the given long by the given value and assigns the result to the
   * long's elements.
   *
   * @param longToUse the array of longs to use in the XOR operation.
   * @param value     the long value to use in the XOR operation.
   */
  private static void xorRoundIndex(long[] longToUse, long value) {
    // Word i receives value XOR (i << 60), which puts the word index in the top four bits. For
    // example, value 0x0300000000000000 gives word 5 the mask 0x5300000000000000. With value 0
    // only the index is mixed in, and word 0 is left unchanged.
    longToUse[0] ^= value;
    longToUse[1] ^= value ^ 0x1000000000000000L;
    longToUse[2] ^= value ^ 0x2000000000000000L;
    longToUse[3] ^= value ^ 0x3000000000000000L;
    longToUse[4] ^= value ^ 0x4000000000000000L;
    longToUse[5] ^= value ^ 0x5000000000000000L;
    longToUse[6] ^= value ^ 0x6000000000000000L;
    longToUse[7] ^= value ^ 0x7000000000000000L;
  }

  /**
   * Performes the table round.
   *
   * @param roundData  the array of longs containing the data to use.
   * @param roundDataP the result array the round is saved to.
   */
  private static void tableRound(long[] roundData, long[] roundDataP) {
    // Output word i XORs eight lookups, indices taken mod 8: the top byte of word i in section 0
    // (entries 0..255), the next byte of word i+1 in section 1 (256..511), and so on down to the
    // low byte of word i+7 in section 7. The byte cast is masked with 0xFF so each index stays in
    // 0..255 even when the byte is negative. Later words read roundData after earlier ones are
    // written, so roundData and roundDataP must be different arrays; every caller here passes two
    // different arrays.
    roundDataP[0] =
        sBox[(byte) (roundData[0] >>> 56) & 0xFF] ^ sBox[256 + ((byte) (roundData[1] >>> 48) & 0xFF)]
            ^ sBox[512 + ((byte) (roundData[2] >>> 40) & 0xFF)]
            ^ sBox[768 + ((byte) (roundData[3] >>> 32) & 0xFF)]
            ^ sBox[1024 + ((byte) (roundData[4] >>> 24) & 0xFF)]
            ^ sBox[1280 + ((byte) (roundData[5] >>> 16) & 0xFF)]
            ^ sBox[1536 + ((byte) (roundData[6] >>> 8) & 0xFF)]
            ^ sBox[1792 + ((byte) roundData[7] & 0xFF)];

    // Same pattern moved one word on: it starts at word 1 and wraps to word 0 for the low byte.
    roundDataP[1] =
        sBox[(byte) (roundData[1] >>> 56) & 0xFF] ^ sBox[256 + ((byte) (roundData[2] >>> 48) & 0xFF)]
            ^ sBox[512 + ((byte) (roundData[3] >>> 40) & 0xFF)]
            ^ sBox[768 + ((byte) (roundData[4] >>> 32) & 0xFF)]
            ^ sBox[1024 + ((byte) (roundData[5] >>> 24) & 0xFF)]
            ^ sBox[1280 + ((byte) (roundData[6] >>> 16) & 0xFF)]
            ^ sBox[1536 + ((byte) (roundData[7] >>> 8) & 0xFF)]
            ^ sBox[1792 + ((byte) roundData[0] & 0xFF)];

    roundDataP[2] =
        sBox[(byte) (roundData[2] >>> 56) & 0xFF] ^ sBox[256 + ((byte) (roundData[3] >>> 48) & 0xFF)]
            ^ sBox[512 + ((byte) (roundData[4] >>> 40) & 0xFF)]
            ^ sBox[768 + ((byte) (roundData[5] >>> 32) & 0xFF)]
            ^ sBox[1024 + ((byte) (roundData[6] >>> 24) & 0xFF)]
            ^ sBox[1280 + ((byte) (roundData[7] >>> 16) & 0xFF)]
            ^ sBox[1536 + ((byte) (roundData[0] >>> 8) & 0xFF)]
            ^ sBox[1792 + ((byte) roundData[1] & 0xFF)];

    roundDataP[3] =
        sBox[(byte) (roundData[3] >>> 56) & 0xFF] ^ sBox[256 + ((byte) (roundData[4] >>> 48) & 0xFF)]
            ^ sBox[512 + ((byte) (roundData[5] >>> 40) & 0xFF)]
            ^ sBox[768 + ((byte) (roundData[6] >>> 32) & 0xFF)]
            ^ sBox[1024 + ((byte) (roundData[7] >>> 24) & 0xFF)]
            ^ sBox[1280 + ((byte) (roundData[0] >>> 16) & 0xFF)]
            ^ sBox[1536 + ((byte) (roundData[1] >>> 8) & 0xFF)]
            ^ sBox[1792 + ((byte) roundData[2] & 0xFF)];

    roundDataP[4] =
        sBox[(byte) (roundData[4] >>> 56) & 0xFF] ^ sBox[256 + ((byte) (roundData[5] >>> 48) & 0xFF)]
            ^ sBox[512 + ((byte) (roundData[6] >>> 40) & 0xFF)]
            ^ sBox[768 + ((byte) (roundData[7] >>> 32) & 0xFF)]
            ^ sBox[1024 + ((byte) (roundData[0] >>> 24) & 0xFF)]
            ^ sBox[1280 + ((byte) (roundData[1] >>> 16) & 0xFF)]
            ^ sBox[1536 + ((byte) (roundData[2] >>> 8) & 0xFF)]
            ^ sBox[1792 + ((byte) roundData[3] & 0xFF)];

    roundDataP[5] =
        sBox[(byte) (roundData[5] >>> 56) & 0xFF] ^ sBox[256 + ((byte) (roundData[6] >>> 48) & 0xFF)]
            ^ sBox[512 + ((byte) (roundData[7] >>> 40) & 0xFF)]
            ^ sBox[768 + ((byte) (roundData[0] >>> 32) & 0xFF)]
            ^ sBox[1024 + ((byte) (roundData[1] >>> 24) & 0xFF)]
            ^ sBox[1280 + ((byte) (roundData[2] >>> 16) & 0xFF)]
            ^ sBox[1536 + ((byte) (roundData[3] >>> 8) & 0xFF)]
            ^ sBox[1792 + ((byte) roundData[4] & 0xFF)];

    roundDataP[6] =
        sBox[(byte) (roundData[6] >>> 56) & 0xFF] ^ sBox[256 + ((byte) (roundData[7] >>> 48) & 0xFF)]
            ^ sBox[512 + ((byte) (roundData[0] >>> 40) & 0xFF)]
            ^ sBox[768 + ((byte) (roundData[1] >>> 32) & 0xFF)]
            ^ sBox[1024 + ((byte) (roundData[2] >>> 24) & 0xFF)]
            ^ sBox[1280 + ((byte) (roundData[3] >>> 16) & 0xFF)]
            ^ sBox[1536 + ((byte) (roundData[4] >>> 8) & 0xFF)]
            ^ sBox[1792 + ((byte) roundData[5] & 0xFF)];

    // The last word wraps fully, taking its bytes from words 7, 0, 1, 2, 3, 4, 5, 6.
    roundDataP[7] =
        sBox[(byte) (roundData[7] >>> 56) & 0xFF] ^ sBox[256 + ((byte) (roundData[0] >>> 48) & 0xFF)]
            ^ sBox[512 + ((byte) (roundData[1] >>> 40) & 0xFF)]
            ^ sBox[768 + ((byte) (roundData[2] >>> 32) & 0xFF)]
            ^ sBox[1024 + ((byte) (roundData[3] >>> 24) & 0xFF)]
            ^ sBox[1280 + ((byte) (roundData[4] >>> 16) & 0xFF)]
            ^ sBox[1536 + ((byte) (roundData[5] >>> 8) & 0xFF)]
            ^ sBox[1792 + ((byte) roundData[6] & 0xFF)];
  }

  /**
   * Does the row xor.
   *
   * @param data  the array of longs containing the data to use.
   * @param value the value to use for the xor operation.
   */
  private static void xorRowIndex(long[] data, long value) {
    // Word i receives value XOR (i << 4), which puts the index in bits 4..6 of the low byte. For
    // example, with value -1 (all ones) word 3 is XORed with 0xFFFFFFFFFFFFFFCF.
    data[0] ^= value;
    data[1] ^= value ^ 0x0000000000000010L;
    data[2] ^= value ^ 0x0000000000000020L;
    data[3] ^= value ^ 0x0000000000000030L;
    data[4] ^= value ^ 0x0000000000000040L;
    data[5] ^= value ^ 0x0000000000000050L;
    data[6] ^= value ^ 0x0000000000000060L;
    data[7] ^= value ^ 0x0000000000000070L;
  }

  /**
   * The row xor table round.
   *
   * @param roundData  the data to use.
   * @param roundDataP the result is stored in her.
   */
  private static void tableRowRound(long[] roundData, long[] roundDataP) {
    // Output word i takes its eight bytes, top to bottom, from words i+1, i+3, i+5, i+7, i, i+2,
    // i+4, i+6 mod 8, rather than tableRound's consecutive i..i+7. So word 0 reads words 1, 3, 5,
    // 7, 0, 2, 4, 6. The rule that input and output must be different arrays holds here too.
    roundDataP[0] =
        sBox[(byte) (roundData[1] >>> 56) & 0xFF] ^ sBox[256 + ((byte) (roundData[3] >>> 48) & 0xFF)]
            ^ sBox[512 + ((byte) (roundData[5] >>> 40) & 0xFF)]
            ^ sBox[768 + ((byte) (roundData[7] >>> 32) & 0xFF)]
            ^ sBox[1024 + ((byte) (roundData[0] >>> 24) & 0xFF)]
            ^ sBox[1280 + ((byte) (roundData[2] >>> 16) & 0xFF)]
            ^ sBox[1536 + ((byte) (roundData[4] >>> 8) & 0xFF)]
            ^ sBox[1792 + ((byte) roundData[6] & 0xFF)];

    roundDataP[1] =
        sBox[(byte) (roundData[2] >>> 56) & 0xFF] ^ sBox[256 + ((byte) (roundData[4] >>> 48) & 0xFF)]
            ^ sBox[512 + ((byte) (roundData[6] >>> 40) & 0xFF)]
            ^ sBox[768 + ((byte) (roundData[0] >>> 32) & 0xFF)]
            ^ sBox[1024 + ((byte) (roundData[1] >>> 24) & 0xFF)]
            ^ sBox[1280 + ((byte) (roundData[3] >>> 16) & 0xFF)]
            ^ sBox[1536 + ((byte) (roundData[5] >>> 8) & 0xFF)]
            ^ sBox[1792 + ((byte) roundData[7] & 0xFF)];

    roundDataP[2] =
        sBox[(byte) (roundData[3] >>> 56) & 0xFF] ^ sBox[256 + ((byte) (roundData[5] >>> 48) & 0xFF)]
            ^ sBox[512 + ((byte) (roundData[7] >>> 40) & 0xFF)]
            ^ sBox[768 + ((byte) (roundData[1] >>> 32) & 0xFF)]
            ^ sBox[1024 + ((byte) (roundData[2] >>> 24) & 0xFF)]
            ^ sBox[1280 + ((byte) (roundData[4] >>> 16) & 0xFF)]
            ^ sBox[1536 + ((byte) (roundData[6] >>> 8) & 0xFF)]
            ^ sBox[1792 + ((byte) roundData[0] & 0xFF)];

    roundDataP[3] =
        sBox[(byte) (roundData[4] >>> 56) & 0xFF] ^ sBox[256 + ((byte) (roundData[6] >>> 48) & 0xFF)]
            ^ sBox[512 + ((byte) (roundData[0] >>> 40) & 0xFF)]
            ^ sBox[768 + ((byte) (roundData[2] >>> 32) & 0xFF)]
            ^ sBox[1024 + ((byte) (roundData[3] >>> 24) & 0xFF)]
            ^ sBox[1280 + ((byte) (roundData[5] >>> 16) & 0xFF)]
            ^ sBox[1536 + ((byte) (roundData[7] >>> 8) & 0xFF)]
            ^ sBox[1792 + ((byte) roundData[1] & 0xFF)];

    roundDataP[4] =
        sBox[(byte) (roundData[5] >>> 56) & 0xFF] ^ sBox[256 + ((byte) (roundData[7] >>> 48) & 0xFF)]
            ^ sBox[512 + ((byte) (roundData[1] >>> 40) & 0xFF)]
            ^ sBox[768 + ((byte) (roundData[3] >>> 32) & 0xFF)]
            ^ sBox[1024 + ((byte) (roundData[4] >>> 24) & 0xFF)]
            ^ sBox[1280 + ((byte) (roundData[6] >>> 16) & 0xFF)]
            ^ sBox[1536 + ((byte) (roundData[0] >>> 8) & 0xFF)]
            ^ sBox[1792 + ((byte) roundData[2] & 0xFF)];

    roundDataP[5] =
        sBox[(byte) (roundData[6] >>> 56) & 0xFF] ^ sBox[256 + ((byte) (roundData[0] >>> 48) & 0xFF)]
            ^ sBox[512 + ((byte) (roundData[2] >>> 40) & 0xFF)]
            ^ sBox[768 + ((byte) (roundData[4] >>> 32) & 0xFF)]
            ^ sBox[1024 + ((byte) (roundData[5] >>> 24) & 0xFF)]
            ^ sBox[1280 + ((byte) (roundData[7] >>> 16) & 0xFF)]
            ^ sBox[1536 + ((byte) (roundData[1] >>> 8) & 0xFF)]
            ^ sBox[1792 + ((byte) roundData[3] & 0xFF)];

    roundDataP[6] =
        sBox[(byte) (roundData[7] >>> 56) & 0xFF] ^ sBox[256 + ((byte) (roundData[1] >>> 48) & 0xFF)]
            ^ sBox[512 + ((byte) (roundData[3] >>> 40) & 0xFF)]
            ^ sBox[768 + ((byte) (roundData[5] >>> 32) & 0xFF)]
            ^ sBox[1024 + ((byte) (roundData[6] >>> 24) & 0xFF)]
            ^ sBox[1280 + ((byte) (roundData[0] >>> 16) & 0xFF)]
            ^ sBox[1536 + ((byte) (roundData[2] >>> 8) & 0xFF)]
            ^ sBox[1792 + ((byte) roundData[4] & 0xFF)];

    // Word 7 wraps to read words 0, 2, 4, 6, 7, 1, 3, 5.
    roundDataP[7] =
        sBox[(byte) (roundData[0] >>> 56) & 0xFF] ^ sBox[256 + ((byte) (roundData[2] >>> 48) & 0xFF)]
            ^ sBox[512 + ((byte) (roundData[4] >>> 40) & 0xFF)]
            ^ sBox[768 + ((byte) (roundData[6] >>> 32) & 0xFF)]
            ^ sBox[1024 + ((byte) (roundData[7] >>> 24) & 0xFF)]
            ^ sBox[1280 + ((byte) (roundData[1] >>> 16) & 0xFF)]
            ^ sBox[1536 + ((byte) (roundData[3] >>> 8) & 0xFF)]
            ^ sBox[1792 + ((byte) roundData[5] & 0xFF)];
  }


  /**
   * Performs the compression operation.
   *
   * @param buffer the data to compress.
   * @param off    an offset into the data buffer.
   */
  @Override
  public final void compress(byte[] buffer, int off) {
    // workB receives the block and is one side of the alternation, workA the other side, workD the
    // hash-plus-block chain and workC the row chain's result. Each is written before it is read,
    // so no earlier contents are relied on.
    long[] workX = workB;
    long[] workY = workA;
    long[] roundX = workD;
    long[] rowResult = workC;
    // eHash aliases hashState, so the final loop updates the digest state in place.
    long[] eHash = hashState;

    // Packs the 64 bytes starting at off into eight longs, so buffer needs at least off + 64
    // bytes.
    CryptoUtils.squashBytesToLongs(buffer, off, workX, 0, 8);

    // roundX must be formed before the row rounds, because they overwrite workX; moving this loop
    // later would mix a transformed block into the hash instead of the raw one.
    for (int i = 0; i < 8; i++) {
      roundX[i] = eHash[i] ^ workX[i];
    }

    // begin rounds
    xorRowIndex(workX, -0x0000000000000001L);
    // With the step above, this starts ten row rounds on the block alone, using constants -1
    // through -10 (-1 is all ones, -2 all ones but bit 0). The rounds alternate between workX and
    // workY.
    tableRowRound(workX, workY);
    xorRowIndex(workY, -0x0000000000000002L);
    tableRowRound(workY, workX);
    xorRowIndex(workX, -0x0000000000000003L);
    tableRowRound(workX, workY);
    xorRowIndex(workY, -0x0000000000000004L);
    tableRowRound(workY, workX);
    xorRowIndex(workX, -0x0000000000000005L);
    tableRowRound(workX, workY);
    xorRowIndex(workY, -0x0000000000000006L);
    tableRowRound(workY, workX);
    xorRowIndex(workX, -0x0000000000000007L);
    tableRowRound(workX, workY);
    xorRowIndex(workY, -0x0000000000000008L);
    tableRowRound(workY, workX);
    xorRowIndex(workX, -0x0000000000000009L);
    tableRowRound(workX, workY);
    xorRowIndex(workY, -0x000000000000000AL);
    // The tenth row round writes rowResult instead of workX, so its result survives while workX and
    // workY are reused by the next chain.
    tableRowRound(workY, rowResult);

    // Equivalent to xorRoundIndex(roundX, 0): word i gets i in its top four bits, and word 0 is
    // untouched.
    roundX[1] ^= 0x1000000000000000L;
    roundX[2] ^= 0x2000000000000000L;
    roundX[3] ^= 0x3000000000000000L;
    roundX[4] ^= 0x4000000000000000L;
    roundX[5] ^= 0x5000000000000000L;
    roundX[6] ^= 0x6000000000000000L;
    roundX[7] ^= 0x7000000000000000L;

    // Ten table rounds start from roundX, with constants 1..9 between them. xorRoundIndex combines
    // each constant with the word index in the top byte, e.g. round constant 3 on word 5 makes
    // that byte's mask 0x53.
    tableRound(roundX, workX);
    xorRoundIndex(workX, 0x0100000000000000L);
    tableRound(workX, workY);
    xorRoundIndex(workY, 0x0200000000000000L);
    tableRound(workY, workX);
    xorRoundIndex(workX, 0x0300000000000000L);
    tableRound(workX, workY);
    xorRoundIndex(workY, 0x0400000000000000L);
    tableRound(workY, workX);
    xorRoundIndex(workX, 0x0500000000000000L);
    tableRound(workX, workY);
    xorRoundIndex(workY, 0x0600000000000000L);
    tableRound(workY, workX);
    xorRoundIndex(workX, 0x0700000000000000L);
    tableRound(workX, workY);
    xorRoundIndex(workY, 0x0800000000000000L);
    tableRound(workY, workX);
    xorRoundIndex(workX, 0x0900000000000000L);
    // This tenth table round leaves the chain's output in workY, which the final loop reads.
    tableRound(workX, workY);

    // Each state word is XORed with both chains' outputs; if rowResult[j] equalled workY[j], that
    // word would come out unchanged.
    for (int j = 0; j < 8; j++) {
      eHash[j] ^= (rowResult[j] ^ workY[j]);
    }
  }

  /**
   * Finalizes the hash.
   *
   * @param buffer the output buffer in which to place the digest.
   * @param offset offset into the out buffer.
   */
  public void finish(byte[] buffer, int offset) {
    // Works on a copy so hashState keeps its value until the XOR into it below.
    long[] temp = hashState.clone();

    // Same structure as the second chain in compress, started from the state with only index bits
    // added. It alternates through workB and workA and ends back in temp.
    xorRoundIndex(temp, 0L);
    tableRound(temp, workB);
    xorRoundIndex(workB, 0x0100000000000000L);
    tableRound(workB, workA);
    xorRoundIndex(workA, 0x0200000000000000L);
    tableRound(workA, workB);
    xorRoundIndex(workB, 0x0300000000000000L);
    tableRound(workB, workA);
    xorRoundIndex(workA, 0x0400000000000000L);
    tableRound(workA, workB);
    xorRoundIndex(workB, 0x0500000000000000L);
    tableRound(workB, workA);
    xorRoundIndex(workA, 0x0600000000000000L);
    tableRound(workA, workB);
    xorRoundIndex(workB, 0x0700000000000000L);
    tableRound(workB, workA);
    xorRoundIndex(workA, 0x0800000000000000L);
    tableRound(workA, workB);
    xorRoundIndex(workB, 0x0900000000000000L);
    tableRound(workB, temp);

    // hashState is changed in place here, so a further compress or finish on this instance
    // continues from the finalized words.
    for (int j = 0; j < 8; j++) {
      hashState[j] ^= temp[j];
    }
    // Writes the last outputBuffer.length / 8 state words; e.g. a 64-byte outputBuffer takes 8
    // words starting at index hashState.length - 8.
    CryptoUtils.spreadLongsToBytes(hashState, hashState.length - (outputBuffer.length >>> 3),
        outputBuffer, 0, outputBuffer.length >>> 3);

    // Copies only the trailing digestLength bytes; e.g. with a 64-byte outputBuffer and
    // digestLength 32, bytes 32..63 go to buffer at offset, which must have room for them.
    System.arraycopy(outputBuffer, outputBuffer.length - digestLength, buffer, offset, digestLength);
  }

  /**
   * Resets the adapter to its initial values.
   */
  public void engineReset() {
    super.engineReset();
    // Clears the scratch arrays after the superclass reset so no intermediate round values stay
    // behind between messages.
    CryptoUtils.zeroBlock(workA);
    CryptoUtils.zeroBlock(workB);
    CryptoUtils.zeroBlock(workC);
    CryptoUtils.zeroBlock(workD);
  }

  /**
   * Clones this hash block adapter.
   *
   * @return a copy of this hash block adapter.
   */
  public Object clone() {
    NarrowBlockDigest clone = (NarrowBlockDigest) super.clone();
    // Gives the copy its own scratch arrays; sharing them would let the copy and the original
    // overwrite each other's intermediate rounds when both are in use.
    clone.workA = workA.clone();
    clone.workB = workB.clone();
    clone.workC = workC.clone();
    clone.workD = workD.clone();
    return clone;
  }

}
