/*
 * Computes a hash with a 1024-bit state held as 32 ints, taking input one 64-byte block at a time
 * and squeezing the digest from the final state words. absorbBlock turns a block into 16
 * little-endian ints, XORs them into the first half of the state, runs transformState over the
 * whole state, and then XORs the same 16 ints into the second half. transformState applies 42
 * rounds that are driven by roundConstants. Each round applies an S-box step, a linear mixing step
 * and a bit or word swap. The seed state is parsed once in the constructor, and engineReset copies
 * it back into state, so a reset object starts over without reading the initial vector again.
 */
package iaik.security.md;

import iaik.utils.CryptoUtils;

/**
 * The 32 state words form four columns. Column i (0 to 3) holds the even words i, 8+i, 16+i and
 * 24+i and the odd words 4+i, 12+i, 20+i and 28+i, so in each group of eight words the first four
 * are even and the last four are odd.
 */
final class PermutationDigest extends JHPaddedDigest {

   /**
    * The round constants; initialized on class load from
    * the constant table.
    *
    * All constants are unsigned ints, here stored as signed.
    * Each round uses 8 ints.
    */
   private static final int[] roundConstants = new int[336];

   static {
      // Runs once at class load, before any instance exists, and reads 336 ints (1344 bytes)
      // little-endian from the constant table, which is 42 rounds of 8 ints each.
      CryptoUtils.squashBytesToIntsLE(roundConstantBytes, 0, roundConstants, 0, roundConstants.length);
   }

   /**
    * The initial values for the state.
    */
   private final int[] seedState = new int[8 << 2];

   /**
    * The state; a partially absorbed hash value,
    * initialized from the seed state on reset.
    */
   private int[] state = new int[8 << 2];

   /**
    * A buffer for squeezing out the hash value.  <br/>
    * Size in bytes is the digest length, rounded up to
    * the next multiple of 8 bytes.
    */
   private byte[] digestBuffer;

   /**
    * A buffer for preparing blocks to be absorbed.
    * One block only
    */
   private int[] blockWords = new int[8 << 1];

   /**
    * Constructor.
    * @param digestLength
    * length of the digest in bytes.
    * @param blockSize
    * passed on to the superclass.
    * @param initialVectorBytes
    * initial values of the state.
    */
   public PermutationDigest(int digestLength, int blockSize, byte[] initialVectorBytes) {

      // The superclass keeps digestLength, and squeezeBytes reads it later to decide how many
      // trailing bytes to copy out.
      super(digestLength, blockSize);
      // The initial vector must supply 128 bytes, which is 32 little-endian ints. The digest
      // buffer is then rounded up so that it always holds whole ints; for example, digestLength 28
      // gives (35 >>> 3) << 3 = 32 bytes. From that buffer squeezeBytes spreads the last 8 state
      // words and copies out the trailing 28 bytes. digestLength must not exceed 128, or the start
      // word state.length - buffer/4 turns negative. engineReset runs last because it copies
      // seedState and zeroes digestBuffer, so both must already be filled and allocated.
      CryptoUtils.squashBytesToIntsLE(initialVectorBytes, 0, this.seedState, 0, this.seedState.length);

      // Round buffer size up to next multiple of 8 bytes
      this.digestBuffer = new byte[((digestLength + 7) >>> 3) << 3];

      // Set initial state bits
      engineReset();
   }

   /**
    * Swaps adjacent bits. E.g. 00010111 &rarr; 00101011.
    * @param x
    * 32-bit value.
    * @return
    * see brief description. Each pair of adjacent bits
    * is swapped.
    */
   private static int swapAdjacentBits(int x) {
      // 0x55 = 0101 0101
      // 0xAA = 1010 1010
      // << 1 means *2, >>> 1 means /2, leading 0
      return ((x & (0x55 * 0x01010101)) << 1) | ((x & (0xAA * 0x01010101)) >>> 1);
   }

   /**
    * Swaps pairs of adjacent bits. E.g. 11010111 &rarr; 01111101.
    * @param x
    * 32-bit value.
    * @return
    * see brief description.
    */
   private static int swapBitPairs(int x) {
      // The masks expand to 0x33333333 and 0xCCCCCCCC. For 11010111: (00010011 << 2) | (11000100
      // >>> 2) = 01001100 | 00110001 = 01111101. The zero-filling >>> matters because the 0xCC
      // mask keeps bit 31, and a sign-extending shift would smear ones into the high bits.
      return ((x & (0x33 * 0x01010101)) << 2) | ((x & (0xCC * 0x01010101)) >>> 2);
   }

   /**
    * Swaps adjacent nybbles. E.g. 11010111 &rarr; 01111101.
    * @param x
    * 32-bit value.
    * @return
    * 32-bit value.
    */
   private static int swapNibbles(int x) {
      // The masks expand to 0x0F0F0F0F and 0xF0F0F0F0, so the two nibbles swap within each of the
      // four bytes independently; 11010111 becomes 0111 1101.
      return ((x & (0x0F * 0x01010101)) << 4) | ((x & (0xF0 * 0x01010101)) >>> 4);
   }

   /**
    * Swaps the two bytes within each 16-bit half.<br/>
    * E.g. 0x12.34.56.78 &rarr; 0x34.12.78.56
    * @param x
    * 32-bit value.
    * @return
    * 32-bit value.
    */
   private static int swapBytePairs(int x) {
      // The masks expand to 0x00FF00FF and 0xFF00FF00. The shifted halves cannot overlap, so OR
      // merges them without carries; 0x12345678 gives 0x34007800 | 0x00120056 = 0x34127856.
      return ((x & (0x00FF * 0x00010001)) << 8) | ((x & (0xFF00 * 0x00010001)) >>> 8);
   }

   /**
    * Swaps halves of a 32-bit value. E.g. 0x12345678 &rarr;
    * 0x56781234.
    * @param x
    * 32-bit value.
    * @return
    * the value with its 16-bit halves swapped.
    */
   private static int swapWordHalves(int x) {
      // This is a rotation by 16 bits. It needs >>>, because >> on a negative x would fill the
      // upper half with ones and corrupt the OR.
      return (x << 16) | (x >>> 16);
   }

   /**
    * Applies the linear transformation to one column of the hash state
    * during the permutation, mixing the even words i0..i3 with the
    * odd words i4..i7.
    *
    * @param words
    * The updated state.
    * @param i0
    * Index of even word 0.
    * @param i1
    * Index of even word 1.
    * @param i2
    * Index of even word 2.
    * @param i3
    * Index of even word 3.
    * @param i4
    * Index of odd word 0.
    * @param i5
    * Index of odd word 1.
    * @param i6
    * Index of odd word 2.
    * @param i7
    * Index of odd word 3.
    */
   private static final void linearLayer(int[] words, int i0, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
      // The first four steps update the odd words from the even words, and the last four update
      // the even words from the odd words that were just changed. Each step reads a value an
      // earlier step wrote, so reordering the lines changes the result. Every step XORs words into
      // a different word, so the layer stays invertible.
      words[i4] ^= words[i1];
      words[i5] ^= words[i2];
      words[i6] ^= (words[i0] ^ words[i3]);
      words[i7] ^= words[i0];
      // From here on the even words take in the new odd values. For column 0 that means words 0,
      // 8, 16 and 24 mix with words 4, 12, 20 and 28.
      words[i0] ^= words[i5];
      words[i1] ^= words[i6];
      words[i2] ^= (words[i4] ^ words[i7]);
      words[i3] ^= words[i4];
   }

   /**
    * Performs one permutation of the hash function.
    * @param words
    * 32-bit values.
    */
   private static void transformState(int[] words) {
      // 42 rounds, processed 7 at a time
      for (int stage = 0x00; stage < 0x2A; stage += 7) {

         // round 1 of 7
         for (int i = 0x00; i < 0x04; i++) {
            // The even words of column i sit 8 apart; for i = 1 they are 1, 9, 17 and 25, and
            // words[i] is the first of them.
            final int e1 = (0x08 + i);
            final int e2 = (0x10 + i);
            final int e3 = (0x18 + i);
            // Round r of a stage reads roundConstants[(stage + r) * 8 + i] for the even column and
            // 4 entries further on for the odd column. The last stage, 35, at round 6 reaches (41
            // * 8) + 7 = 335, the final entry, so the 336-int table is fully used.
            final int k = roundConstants[(stage << 3) + i];

            // S-box on the even words
            words[e3] ^= 0xFFFFFFFF;
            // words[e3] was complemented just before this line. The round constant enters only
            // through AND masks here and through t, so each bit of k changes the S-box for that
            // bit position alone across the four words.
            words[i] ^= (~words[e2]) & k;
            // t has to be captured now, from the updated words[i] and words[e1], because both
            // change before t is folded back in at the last two steps.
            final int t = k ^ (words[i] & words[e1]);
            words[i] ^= (words[e2] & words[e3]);
            words[e3] ^= ((~words[e1]) & words[e2]);
            words[e1] ^= (words[i] & words[e2]);
            words[e2] ^= (words[i] & (~words[e3]));
            words[i] ^= (words[e1] | words[e3]);
            words[e3] ^= (words[e1] & words[e2]);
            words[e1] ^= (t & words[i]);
            words[e2] ^= t;

            // The odd words of column i are the even indices plus 4; for i = 1 they are 5, 13, 21
            // and 29. They go through the same S-box sequence with their own constant.
            final int o0 = (0x04 + i);
            final int o1 = (0x0C + i);
            final int o2 = (0x14 + i);
            final int o3 = (0x1C + i);
            // The odd column takes the upper four of the round's eight constants.
            final int kOdd = roundConstants[(stage << 3) + i + 4];

            // S-box on the odd words
            words[o3] ^= 0xFFFFFFFF;
            words[o0] ^= (~words[o2]) & kOdd;
            final int tOdd = kOdd ^ (words[o0] & words[o1]);
            words[o0] ^= (words[o2] & words[o3]);
            words[o3] ^= ((~words[o1]) & words[o2]);
            words[o1] ^= (words[o0] & words[o2]);
            words[o2] ^= (words[o0] & (~words[o3]));
            words[o0] ^= (words[o1] | words[o3]);
            words[o3] ^= (words[o1] & words[o2]);
            words[o1] ^= (tOdd & words[o0]);
            words[o2] ^= tOdd;

            // Each column gets its own linear mixing as soon as both of its S-box halves are done.
            // The columns never share words, so handling them one after another inside the i loop
            // gives the same result as handling them all together.
            linearLayer(words, i, e1, e2, e3, o0, o1, o2, o3);
            // Only the odd words are permuted, and each of the first five rounds swaps a wider
            // unit: 1 bit here, then 2, 4, 8 and 16 bits. The 32-bit and 64-bit swaps appear below
            // as exchanges of whole words.
            words[o0] = swapAdjacentBits(words[o0]);
            words[o1] = swapAdjacentBits(words[o1]);
            words[o2] = swapAdjacentBits(words[o2]);
            words[o3] = swapAdjacentBits(words[o3]);
         } // for i

         // round 2 of 7
         for (int i = 0x00; i < 0x04; i++) {
            final int e1 = (0x08 + i);
            final int e2 = (0x10 + i);
            final int e3 = (0x18 + i);
            // In Java, + binds tighter than <<, so this means (stage + 1) << 3, the next
            // eight-constant slice.
            final int k = roundConstants[(stage + 1 << 3) + i];

            words[e3] ^= 0xFFFFFFFF;
            words[i] ^= (~words[e2]) & k;
            final int t = k ^ (words[i] & words[e1]);
            words[i] ^= (words[e2] & words[e3]);
            words[e3] ^= ((~words[e1]) & words[e2]);
            words[e1] ^= (words[i] & words[e2]);
            words[e2] ^= (words[i] & (~words[e3]));
            words[i] ^= (words[e1] | words[e3]);
            words[e3] ^= (words[e1] & words[e2]);
            words[e1] ^= (t & words[i]);
            words[e2] ^= t;

            final int o0 = (0x04 + i);
            final int o1 = (0x0C + i);
            final int o2 = (0x14 + i);
            final int o3 = (0x1C + i);
            final int kOdd = roundConstants[(stage + 1 << 3) + i + 4];

            words[o3] ^= 0xFFFFFFFF;
            words[o0] ^= (~words[o2]) & kOdd;
            final int tOdd = kOdd ^ (words[o0] & words[o1]);
            words[o0] ^= (words[o2] & words[o3]);
            words[o3] ^= ((~words[o1]) & words[o2]);
            words[o1] ^= (words[o0] & words[o2]);
            words[o2] ^= (words[o0] & (~words[o3]));
            words[o0] ^= (words[o1] | words[o3]);
            words[o3] ^= (words[o1] & words[o2]);
            words[o1] ^= (tOdd & words[o0]);
            words[o2] ^= tOdd;

            linearLayer(words, i, e1, e2, e3, o0, o1, o2, o3);
            words[o0] = swapBitPairs(words[o0]);
            words[o1] = swapBitPairs(words[o1]);
            words[o2] = swapBitPairs(words[o2]);
            words[o3] = swapBitPairs(words[o3]);
         } // for i

         // round 3 of 7
         for (int i = 0x00; i < 0x04; i++) {
            final int e1 = (0x08 + i);
            final int e2 = (0x10 + i);
            final int e3 = (0x18 + i);
            final int k = roundConstants[(stage + 2 << 3) + i];

            words[e3] ^= 0xFFFFFFFF;
            words[i] ^= (~words[e2]) & k;
            final int t = k ^ (words[i] & words[e1]);
            words[i] ^= (words[e2] & words[e3]);
            words[e3] ^= ((~words[e1]) & words[e2]);
            words[e1] ^= (words[i] & words[e2]);
            words[e2] ^= (words[i] & (~words[e3]));
            words[i] ^= (words[e1] | words[e3]);
            words[e3] ^= (words[e1] & words[e2]);
            words[e1] ^= (t & words[i]);
            words[e2] ^= t;

            final int o0 = (0x04 + i);
            final int o1 = (0x0C + i);
            final int o2 = (0x14 + i);
            final int o3 = (0x1C + i);
            final int kOdd = roundConstants[(stage + 2 << 3) + i + 4];

            words[o3] ^= 0xFFFFFFFF;
            words[o0] ^= (~words[o2]) & kOdd;
            final int tOdd = kOdd ^ (words[o0] & words[o1]);
            words[o0] ^= (words[o2] & words[o3]);
            words[o3] ^= ((~words[o1]) & words[o2]);
            words[o1] ^= (words[o0] & words[o2]);
            words[o2] ^= (words[o0] & (~words[o3]));
            words[o0] ^= (words[o1] | words[o3]);
            words[o3] ^= (words[o1] & words[o2]);
            words[o1] ^= (tOdd & words[o0]);
            words[o2] ^= tOdd;

            linearLayer(words, i, e1, e2, e3, o0, o1, o2, o3);
            words[o0] = swapNibbles(words[o0]);
            words[o1] = swapNibbles(words[o1]);
            words[o2] = swapNibbles(words[o2]);
            words[o3] = swapNibbles(words[o3]);
         } // for i

         // round 4 of 7
         for (int i = 0x00; i < 0x04; i++) {
            final int e1 = (0x08 + i);
            final int e2 = (0x10 + i);
            final int e3 = (0x18 + i);
            final int k = roundConstants[(stage + 3 << 3) + i];

            words[e3] ^= 0xFFFFFFFF;
            words[i] ^= (~words[e2]) & k;
            final int t = k ^ (words[i] & words[e1]);
            words[i] ^= (words[e2] & words[e3]);
            words[e3] ^= ((~words[e1]) & words[e2]);
            words[e1] ^= (words[i] & words[e2]);
            words[e2] ^= (words[i] & (~words[e3]));
            words[i] ^= (words[e1] | words[e3]);
            words[e3] ^= (words[e1] & words[e2]);
            words[e1] ^= (t & words[i]);
            words[e2] ^= t;

            final int o0 = (0x04 + i);
            final int o1 = (0x0C + i);
            final int o2 = (0x14 + i);
            final int o3 = (0x1C + i);
            final int kOdd = roundConstants[(stage + 3 << 3) + i + 4];

            words[o3] ^= 0xFFFFFFFF;
            words[o0] ^= (~words[o2]) & kOdd;
            final int tOdd = kOdd ^ (words[o0] & words[o1]);
            words[o0] ^= (words[o2] & words[o3]);
            words[o3] ^= ((~words[o1]) & words[o2]);
            words[o1] ^= (words[o0] & words[o2]);
            words[o2] ^= (words[o0] & (~words[o3]));
            words[o0] ^= (words[o1] | words[o3]);
            words[o3] ^= (words[o1] & words[o2]);
            words[o1] ^= (tOdd & words[o0]);
            words[o2] ^= tOdd;

            linearLayer(words, i, e1, e2, e3, o0, o1, o2, o3);
            words[o0] = swapBytePairs(words[o0]);
            words[o1] = swapBytePairs(words[o1]);
            words[o2] = swapBytePairs(words[o2]);
            words[o3] = swapBytePairs(words[o3]);
         } // for i

         // round 5 of 7
         for (int i = 0x00; i < 0x04; i++) {
            final int e1 = (0x08 + i);
            final int e2 = (0x10 + i);
            final int e3 = (0x18 + i);
            final int k = roundConstants[(stage + 4 << 3) + i];

            words[e3] ^= 0xFFFFFFFF;
            words[i] ^= (~words[e2]) & k;
            final int t = k ^ (words[i] & words[e1]);
            words[i] ^= (words[e2] & words[e3]);
            words[e3] ^= ((~words[e1]) & words[e2]);
            words[e1] ^= (words[i] & words[e2]);
            words[e2] ^= (words[i] & (~words[e3]));
            words[i] ^= (words[e1] | words[e3]);
            words[e3] ^= (words[e1] & words[e2]);
            words[e1] ^= (t & words[i]);
            words[e2] ^= t;

            final int o0 = (0x04 + i);
            final int o1 = (0x0C + i);
            final int o2 = (0x14 + i);
            final int o3 = (0x1C + i);
            final int kOdd = roundConstants[(stage + 4 << 3) + i + 4];

            words[o3] ^= 0xFFFFFFFF;
            words[o0] ^= (~words[o2]) & kOdd;
            final int tOdd = kOdd ^ (words[o0] & words[o1]);
            words[o0] ^= (words[o2] & words[o3]);
            words[o3] ^= ((~words[o1]) & words[o2]);
            words[o1] ^= (words[o0] & words[o2]);
            words[o2] ^= (words[o0] & (~words[o3]));
            words[o0] ^= (words[o1] | words[o3]);
            words[o3] ^= (words[o1] & words[o2]);
            words[o1] ^= (tOdd & words[o0]);
            words[o2] ^= tOdd;

            linearLayer(words, i, e1, e2, e3, o0, o1, o2, o3);
            // The 16-bit swap is the widest step that still works inside one int. Wider units are
            // handled by moving words between columns.
            words[o0] = swapWordHalves(words[o0]);
            words[o1] = swapWordHalves(words[o1]);
            words[o2] = swapWordHalves(words[o2]);
            words[o3] = swapWordHalves(words[o3]);
         } // for i

         // round 6 of 7
         for (int i = 0x00; i < 0x04; i++) {
            final int e1 = (0x08 + i);
            final int e2 = (0x10 + i);
            final int e3 = (0x18 + i);
            final int k = roundConstants[(stage + 5 << 3) + i];

            words[e3] ^= 0xFFFFFFFF;
            words[i] ^= (~words[e2]) & k;
            final int t = k ^ (words[i] & words[e1]);
            words[i] ^= (words[e2] & words[e3]);
            words[e3] ^= ((~words[e1]) & words[e2]);
            words[e1] ^= (words[i] & words[e2]);
            words[e2] ^= (words[i] & (~words[e3]));
            words[i] ^= (words[e1] | words[e3]);
            words[e3] ^= (words[e1] & words[e2]);
            words[e1] ^= (t & words[i]);
            words[e2] ^= t;

            final int o0 = (0x04 + i);
            final int o1 = (0x0C + i);
            final int o2 = (0x14 + i);
            final int o3 = (0x1C + i);
            final int kOdd = roundConstants[(stage + 5 << 3) + i + 4];

            words[o3] ^= 0xFFFFFFFF;
            words[o0] ^= (~words[o2]) & kOdd;
            final int tOdd = kOdd ^ (words[o0] & words[o1]);
            words[o0] ^= (words[o2] & words[o3]);
            words[o3] ^= ((~words[o1]) & words[o2]);
            words[o1] ^= (words[o0] & words[o2]);
            words[o2] ^= (words[o0] & (~words[o3]));
            words[o0] ^= (words[o1] | words[o3]);
            words[o3] ^= (words[o1] & words[o2]);
            words[o1] ^= (tOdd & words[o0]);
            words[o2] ^= tOdd;

            // Round 6 has no in-word swap. Its 32-bit swap is the word exchange that runs after
            // the loop, once every column has finished the round.
            linearLayer(words, i, e1, e2, e3, o0, o1, o2, o3);
         } // for i

         // swap adjacent odd words
         for (int j4 = 0x04; j4 < (1 << 5); j4 += 0x08) {
            // j4 takes the values 4, 12, 20 and 28, so in each group the odd words 4↔5 and 6↔7
            // trade places. This exchanges whole 32-bit words between neighbouring columns, so it
            // must wait until all four columns of the round are done.
            final int t = words[j4];
            words[j4] = words[j4 + 1];
            words[j4 + 1] = t;
            final int u = words[j4 + 2];
            words[j4 + 2] = words[j4 + 3];
            words[j4 + 3] = u;
         }

         // round 7 of 7
         for (int i = 0x00; i < 0x04; i++) {
            final int e1 = (0x08 + i);
            final int e2 = (0x10 + i);
            final int e3 = (0x18 + i);
            final int k = roundConstants[(stage + 6 << 3) + i];

            words[e3] ^= 0xFFFFFFFF;
            words[i] ^= (~words[e2]) & k;
            final int t = k ^ (words[i] & words[e1]);
            words[i] ^= (words[e2] & words[e3]);
            words[e3] ^= ((~words[e1]) & words[e2]);
            words[e1] ^= (words[i] & words[e2]);
            words[e2] ^= (words[i] & (~words[e3]));
            words[i] ^= (words[e1] | words[e3]);
            words[e3] ^= (words[e1] & words[e2]);
            words[e1] ^= (t & words[i]);
            words[e2] ^= t;

            final int o0 = (0x04 + i);
            final int o1 = (0x0C + i);
            final int o2 = (0x14 + i);
            final int o3 = (0x1C + i);
            final int kOdd = roundConstants[(stage + 6 << 3) + i + 4];

            words[o3] ^= 0xFFFFFFFF;
            words[o0] ^= (~words[o2]) & kOdd;
            final int tOdd = kOdd ^ (words[o0] & words[o1]);
            words[o0] ^= (words[o2] & words[o3]);
            words[o3] ^= ((~words[o1]) & words[o2]);
            words[o1] ^= (words[o0] & words[o2]);
            words[o2] ^= (words[o0] & (~words[o3]));
            words[o0] ^= (words[o1] | words[o3]);
            words[o3] ^= (words[o1] & words[o2]);
            words[o1] ^= (tOdd & words[o0]);
            words[o2] ^= tOdd;

            linearLayer(words, i, e1, e2, e3, o0, o1, o2, o3);
         } // for i

         // swap odd words two apart
         for (int j4 = 0x04; j4 < (1 << 5); j4 += 0x08) {
            // In each group, odd words 4↔6 and 5↔7 trade places, a 64-bit swap. After this the
            // stage ends, and the next stage starts again with the 1-bit swap, so 6 stages of 7
            // give 42 rounds.
            final int t = words[j4];
            words[j4] = words[j4 + 2];
            words[j4 + 2] = t;
            final int u = words[j4 + 1];
            words[j4 + 1] = words[j4 + 3];
            words[j4 + 3] = u;
         }

      } // for stage

   } // transformState

   /**
    * Absorbs one block of data.
    * @param block
    * The buffer.
    * @param offset
    * The offset of the data within the buffer.
    */
   void absorbBlock(byte[] block, int offset) {
      // squashing the input block
      CryptoUtils.squashBytesToIntsLE(block, offset, this.blockWords, 0, this.blockWords.length);

      // XOR block into the hash state
      for (int index = 0x00; index < (1 << 4); index += 0x04) {
         // blockWords holds the 16 ints squashed from 64 bytes starting at offset, so block must
         // have at least offset + 64 bytes. The loop, unrolled by four, XORs them into state words
         // 0 to 15, the first half.
         this.state[index] ^= this.blockWords[index];
         this.state[index + 1] ^= this.blockWords[index + 1];
         this.state[index + 2] ^= this.blockWords[index + 2];
         this.state[index + 3] ^= this.blockWords[index + 3];
      }

      // Apply permutation
      transformState(this.state);

      // After the permutation, the same 16 input words go into state words 16 to 31. This works
      // because transformState touches only state, so blockWords still holds the block at this
      // point.
      for (int index = 0x00; index < (1 << 4); index += 0x04) {
         this.state[index + (1 << 4)] ^= this.blockWords[index];
         this.state[index + (1 << 4) + 1] ^= this.blockWords[index + 1];
         this.state[index + (1 << 4) + 2] ^= this.blockWords[index + 2];
         this.state[index + (1 << 4) + 3] ^= this.blockWords[index + 3];
      }
   }

   /**
    * Resets this object.
    */
   @Override
   protected void engineReset() {
      // The superclass reset runs first. After that the state is restored from seedState, and
      // digestBuffer and blockWords are zeroed. Zeroing those two buffers only wipes leftover data
      // and does not change any output, because absorbBlock and squeezeBytes overwrite them
      // completely before reading them.
      super.engineReset();

      // Restore initial bits of hash state
      System.arraycopy(this.seedState, 0, this.state, 0, this.seedState.length);

      // Clear squeezing buffer
      CryptoUtils.zeroBlock(this.digestBuffer);

      // Clear data buffer block
      CryptoUtils.zeroBlock(this.blockWords);
   }

   /**
    * Squeezes the last state to give the digest.
    * @param hashBytes
    * destination buffer.
    * @param offset
    * offset in destination.
    */
   @Override
   void squeezeBytes(byte[] hashBytes, int offset) {

      // Write the last words of the state as little-endian bytes
      CryptoUtils.spreadIntsToBytesLE(state, state.length - (this.digestBuffer.length >>> 2), this.digestBuffer, 0, this.digestBuffer.length >>> 2);

      // Copy the trailing digest bytes from digestBuffer to hashBytes
      System.arraycopy(this.digestBuffer, this.digestBuffer.length - this.digestLength, hashBytes, offset, this.digestLength);
   }

   /**
    * Clones the permutation digest.
    * @return
    * The clone.
    */
   public Object clone() {
      // Any failure in the cloning steps, including the checked CloneNotSupportedException,
      // reaches the catch below.
      try {
         // super.clone copies fields shallowly, so the lines that follow give the clone its own
         // state, digestBuffer and blockWords arrays. Without them, updating one object would
         // change the other. seedState stays shared; it is final and, in this class, written only
         // by the constructor.
         final PermutationDigest clone = (PermutationDigest) super.clone();
         clone.state = this.state.clone();
         clone.digestBuffer = this.digestBuffer.clone();
         clone.blockWords = this.blockWords.clone();
         return clone;
      }
      catch (final Throwable thrown) {
         // rethrowUnchecked throws the original throwable unchanged. The throw keyword only tells
         // the compiler that control cannot continue past this point, since the call never returns
         // normally.
         throw rethrowUnchecked(thrown);
      }
   }

   /**
    * Rethrows the given throwable unchanged, without declaring it.
    */
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
      // The cast to T is unchecked and erased at run time, so the throwable itself is thrown
      // unchanged. Callers can let T be inferred as RuntimeException, so no throws clause is
      // needed even for a checked exception.
      throw (T) thrown;
   }

}
