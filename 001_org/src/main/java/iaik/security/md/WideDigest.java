/*
 * Compresses 32-word blocks into a 32-word chaining state and, at the end, shrinks the state to a
 * digest. compress runs the block alone through fourteen rounds of one permutation
 * (xorInvertedConstants then applyInverseRounds), and state XOR block through fourteen rounds of
 * another (xorRoundConstant then applyRounds). It then XORs both results into state. produceDigest
 * runs the second permutation on a copy of state, XORs that in and outputs the tail of state. Both
 * methods share the four scratch arrays, so one instance must not be used by two threads at once.
 */
package iaik.security.md;

import iaik.utils.CryptoUtils;

final class WideDigest extends BlockDigest {

   /**
    * Some fields for storing temp values.
    */
   private int[] roundA;

   /**
    * Round outputs alternate between roundA and roundB, so no round ever gets the same array as
    * both input and output.
    */
   private int[] roundB;

   /**
    * Holds the block-only permutation result from compress until the final XOR into state.
    */
   private int[] roundKey;

   /**
    * Starts each compress as state XOR block and ends it as the output of the state-dependent
    * permutation.
    */
   private int[] mixBuffer;

   /**
    * The Constructor
    */
   public WideDigest(int digestSize) {
      // Passes the digest size and 16 on to BlockDigest; the 32-word arrays below match the width
      // that compress and produceDigest loop over.
      super(digestSize, 16);
      this.roundA = new int[32];
      this.roundB = new int[32];
      this.roundKey = new int[32];
      this.mixBuffer = new int[32];
      // Runs only after all four arrays exist, because engineReset zeroes them.
      engineReset();
   }

   /**
    * XORs rcBase into every even word and leaves odd words alone; even word 2k also gets k in its
    * top four bits. For rcBase 0x03000000, word 4 (k=2) is XORed with 0x20000000 ^ 0x03000000 =
    * 0x23000000.
    */
   private static void xorRoundConstant(int[] state, int rcBase) {
      state[0] ^= rcBase;
      state[2] ^= (0x10000000 ^ rcBase);
      state[4] ^= (0x20000000 ^ rcBase);
      state[6] ^= (0x30000000 ^ rcBase);
      state[8] ^= (0x40000000 ^ rcBase);
      state[10] ^= (0x50000000 ^ rcBase);
      state[12] ^= (0x60000000 ^ rcBase);
      state[14] ^= (0x70000000 ^ rcBase);
      state[16] ^= (0x80000000 ^ rcBase);
      state[18] ^= (0x90000000 ^ rcBase);
      state[20] ^= (0xa0000000 ^ rcBase);
      state[22] ^= (0xb0000000 ^ rcBase);
      state[24] ^= (0xc0000000 ^ rcBase);
      state[26] ^= (0xd0000000 ^ rcBase);
      state[28] ^= (0xe0000000 ^ rcBase);
      state[30] ^= (0xf0000000 ^ rcBase);
   }

   /**
    * One round: the third argument of the 32 mixWords calls covers every index 0 to 31 exactly
    * once, even indices first, then odd. The result lands in buffer, which the caller uses as the
    * next input. Source indices wrap modulo 32, as in the call for word 10, which lists 1 after
    * 23.
    */
   private static void applyRounds(int[] working, int[] buffer) {
      mixWords(working, buffer, 0, 0, 2, 4, 6, 9, 11, 13, 23);
      mixWords(working, buffer, 2, 2, 4, 6, 8, 11, 13, 15, 25);
      mixWords(working, buffer, 4, 4, 6, 8, 10, 13, 15, 17, 27);
      mixWords(working, buffer, 6, 6, 8, 10, 12, 15, 17, 19, 29);
      mixWords(working, buffer, 8, 8, 10, 12, 14, 17, 19, 21, 31);
      mixWords(working, buffer, 10, 10, 12, 14, 16, 19, 21, 23, 1);
      mixWords(working, buffer, 12, 12, 14, 16, 18, 21, 23, 25, 3);
      mixWords(working, buffer, 14, 14, 16, 18, 20, 23, 25, 27, 5);
      mixWords(working, buffer, 16, 16, 18, 20, 22, 25, 27, 29, 7);
      mixWords(working, buffer, 18, 18, 20, 22, 24, 27, 29, 31, 9);
      mixWords(working, buffer, 20, 20, 22, 24, 26, 29, 31, 1, 11);
      mixWords(working, buffer, 22, 22, 24, 26, 28, 31, 1, 3, 13);
      mixWords(working, buffer, 24, 24, 26, 28, 30, 1, 3, 5, 15);
      mixWords(working, buffer, 26, 26, 28, 30, 0, 3, 5, 7, 17);
      mixWords(working, buffer, 28, 28, 30, 0, 2, 5, 7, 9, 19);
      mixWords(working, buffer, 30, 30, 0, 2, 4, 7, 9, 11, 21);
      // Each odd output uses the same two groups of source indices as the even word below it, with
      // the groups swapped: word 1 lists 9, 11, 13, 23 before 0, 2, 4, 6.
      mixWords(working, buffer, 1, 9, 11, 13, 23, 0, 2, 4, 6);
      mixWords(working, buffer, 3, 11, 13, 15, 25, 2, 4, 6, 8);
      mixWords(working, buffer, 5, 13, 15, 17, 27, 4, 6, 8, 10);
      mixWords(working, buffer, 7, 15, 17, 19, 29, 6, 8, 10, 12);
      mixWords(working, buffer, 9, 17, 19, 21, 31, 8, 10, 12, 14);
      mixWords(working, buffer, 11, 19, 21, 23, 1, 10, 12, 14, 16);
      mixWords(working, buffer, 13, 21, 23, 25, 3, 12, 14, 16, 18);
      mixWords(working, buffer, 15, 23, 25, 27, 5, 14, 16, 18, 20);
      mixWords(working, buffer, 17, 25, 27, 29, 7, 16, 18, 20, 22);
      mixWords(working, buffer, 19, 27, 29, 31, 9, 18, 20, 22, 24);
      mixWords(working, buffer, 21, 29, 31, 1, 11, 20, 22, 24, 26);
      mixWords(working, buffer, 23, 31, 1, 3, 13, 22, 24, 26, 28);
      mixWords(working, buffer, 25, 1, 3, 5, 15, 24, 26, 28, 30);
      mixWords(working, buffer, 27, 3, 5, 7, 17, 26, 28, 30, 0);
      mixWords(working, buffer, 29, 5, 7, 9, 19, 28, 30, 0, 2);
      mixWords(working, buffer, 31, 7, 9, 11, 21, 30, 0, 2, 4);
   }

   /**
    * Inverts every even word and XORs odd word 2k+1 with (k << 4) ^ rcBase. For rcBase 0xfffffffe,
    * word 3 (k=1) gets 0x10 ^ 0xfffffffe = 0xffffffee, while word 1 gets rcBase itself.
    */
   private static void xorInvertedConstants(int[] working, int rcBase) {
      working[0] ^= 0xffffffff;
      working[1] ^= rcBase;
      working[2] ^= 0xffffffff;
      working[3] ^= (0x10 ^ rcBase);
      working[4] ^= 0xffffffff;
      working[5] ^= (0x20 ^ rcBase);
      working[6] ^= 0xffffffff;
      working[7] ^= (0x30 ^ rcBase);
      working[8] ^= 0xffffffff;
      working[9] ^= (0x40 ^ rcBase);
      working[10] ^= 0xffffffff;
      working[11] ^= (0x50 ^ rcBase);
      working[12] ^= 0xffffffff;
      working[13] ^= (0x60 ^ rcBase);
      working[14] ^= 0xffffffff;
      working[15] ^= (0x70 ^ rcBase);
      working[16] ^= 0xffffffff;
      working[17] ^= (0x80 ^ rcBase);
      working[18] ^= 0xffffffff;
      working[19] ^= (0x90 ^ rcBase);
      working[20] ^= 0xffffffff;
      working[21] ^= (0xa0 ^ rcBase);
      working[22] ^= 0xffffffff;
      working[23] ^= (0xb0 ^ rcBase);
      working[24] ^= 0xffffffff;
      working[25] ^= (0xc0 ^ rcBase);
      working[26] ^= 0xffffffff;
      working[27] ^= (0xd0 ^ rcBase);
      working[28] ^= 0xffffffff;
      working[29] ^= (0xe0 ^ rcBase);
      working[30] ^= 0xffffffff;
      working[31] ^= (0xf0 ^ rcBase);
   }

   /**
    * Word 2k reads 2k+2, 2k+6, 2k+10, 2k+22, then 2k+1, 2k+5, 2k+9, 2k+13 (mod 32), and word 2k+1
    * reads the two groups in the opposite order. For word 30 this gives 0, 4, 8, 20 and 31, 3, 7,
    * 11.
    */
   private static void applyInverseRounds(int[] working, int[] buffer) {
      mixWords(working, buffer, 0, 2, 6, 10, 22, 1, 5, 9, 13);
      mixWords(working, buffer, 1, 1, 5, 9, 13, 2, 6, 10, 22);
      mixWords(working, buffer, 2, 4, 8, 12, 24, 3, 7, 11, 15);
      mixWords(working, buffer, 3, 3, 7, 11, 15, 4, 8, 12, 24);
      mixWords(working, buffer, 4, 6, 10, 14, 26, 5, 9, 13, 17);
      mixWords(working, buffer, 5, 5, 9, 13, 17, 6, 10, 14, 26);
      mixWords(working, buffer, 6, 8, 12, 16, 28, 7, 11, 15, 19);
      mixWords(working, buffer, 7, 7, 11, 15, 19, 8, 12, 16, 28);
      mixWords(working, buffer, 8, 10, 14, 18, 30, 9, 13, 17, 21);
      mixWords(working, buffer, 9, 9, 13, 17, 21, 10, 14, 18, 30);
      mixWords(working, buffer, 10, 12, 16, 20, 0, 11, 15, 19, 23);
      mixWords(working, buffer, 11, 11, 15, 19, 23, 12, 16, 20, 0);
      mixWords(working, buffer, 12, 14, 18, 22, 2, 13, 17, 21, 25);
      mixWords(working, buffer, 13, 13, 17, 21, 25, 14, 18, 22, 2);
      mixWords(working, buffer, 14, 16, 20, 24, 4, 15, 19, 23, 27);
      mixWords(working, buffer, 15, 15, 19, 23, 27, 16, 20, 24, 4);
      mixWords(working, buffer, 16, 18, 22, 26, 6, 17, 21, 25, 29);
      mixWords(working, buffer, 17, 17, 21, 25, 29, 18, 22, 26, 6);
      mixWords(working, buffer, 18, 20, 24, 28, 8, 19, 23, 27, 31);
      mixWords(working, buffer, 19, 19, 23, 27, 31, 20, 24, 28, 8);
      mixWords(working, buffer, 20, 22, 26, 30, 10, 21, 25, 29, 1);
      mixWords(working, buffer, 21, 21, 25, 29, 1, 22, 26, 30, 10);
      mixWords(working, buffer, 22, 24, 28, 0, 12, 23, 27, 31, 3);
      mixWords(working, buffer, 23, 23, 27, 31, 3, 24, 28, 0, 12);
      mixWords(working, buffer, 24, 26, 30, 2, 14, 25, 29, 1, 5);
      mixWords(working, buffer, 25, 25, 29, 1, 5, 26, 30, 2, 14);
      mixWords(working, buffer, 26, 28, 0, 4, 16, 27, 31, 3, 7);
      mixWords(working, buffer, 27, 27, 31, 3, 7, 28, 0, 4, 16);
      mixWords(working, buffer, 28, 30, 2, 6, 18, 29, 1, 5, 9);
      mixWords(working, buffer, 29, 29, 1, 5, 9, 30, 2, 6, 18);
      mixWords(working, buffer, 30, 0, 4, 8, 20, 31, 3, 7, 11);
      mixWords(working, buffer, 31, 31, 3, 7, 11, 0, 4, 8, 20);
   }

   /**
    * This is the main compression function.
    */
   @Override
   public void compress(byte[] dataToDigest, int startAt) {

      // Loads the 32 block words into roundB, the first input of the block-only chain.
      CryptoUtils.squashBytesToInts(dataToDigest, startAt, this.roundB, 0, 32);

      // Must run before the chain below overwrites roundB; mixBuffer becomes the start of the
      // second chain.
      for (int i = 0; i < 32; ++i) {
         this.mixBuffer[i] = this.state[i] ^ this.roundB[i];
      }

      // Fourteen rounds on the block alone, with rcBase counting down from 0xffffffff to
      // 0xfffffff2, alternating roundB and roundA.
      xorInvertedConstants(this.roundB, 0xffffffff);
      applyInverseRounds(this.roundB, this.roundA);
      xorInvertedConstants(this.roundA, 0xfffffffe);
      applyInverseRounds(this.roundA, this.roundB);
      xorInvertedConstants(this.roundB, 0xfffffffd);
      applyInverseRounds(this.roundB, this.roundA);
      xorInvertedConstants(this.roundA, 0xfffffffc);
      applyInverseRounds(this.roundA, this.roundB);
      xorInvertedConstants(this.roundB, 0xfffffffb);
      applyInverseRounds(this.roundB, this.roundA);
      xorInvertedConstants(this.roundA, 0xfffffffa);
      applyInverseRounds(this.roundA, this.roundB);
      xorInvertedConstants(this.roundB, 0xfffffff9);
      applyInverseRounds(this.roundB, this.roundA);
      xorInvertedConstants(this.roundA, 0xfffffff8);
      applyInverseRounds(this.roundA, this.roundB);
      xorInvertedConstants(this.roundB, 0xfffffff7);
      applyInverseRounds(this.roundB, this.roundA);
      xorInvertedConstants(this.roundA, 0xfffffff6);
      applyInverseRounds(this.roundA, this.roundB);
      xorInvertedConstants(this.roundB, 0xfffffff5);
      applyInverseRounds(this.roundB, this.roundA);
      xorInvertedConstants(this.roundA, 0xfffffff4);
      applyInverseRounds(this.roundA, this.roundB);
      xorInvertedConstants(this.roundB, 0xfffffff3);
      applyInverseRounds(this.roundB, this.roundA);
      xorInvertedConstants(this.roundA, 0xfffffff2);
      // The last round writes into roundKey, which frees roundA and roundB for the chain below
      // while this result waits for the final XOR.
      applyInverseRounds(this.roundA, this.roundKey);

      // Fourteen rounds on state XOR block, with rcBase rising from 0x00000000 to 0x0d000000 in
      // steps of 0x01000000.
      xorRoundConstant(this.mixBuffer, 0x00000000);
      applyRounds(this.mixBuffer, this.roundA);
      xorRoundConstant(this.roundA, 0x01000000);
      applyRounds(this.roundA, this.roundB);
      xorRoundConstant(this.roundB, 0x02000000);
      applyRounds(this.roundB, this.roundA);
      xorRoundConstant(this.roundA, 0x03000000);
      applyRounds(this.roundA, this.roundB);
      xorRoundConstant(this.roundB, 0x04000000);
      applyRounds(this.roundB, this.roundA);
      xorRoundConstant(this.roundA, 0x05000000);
      applyRounds(this.roundA, this.roundB);
      xorRoundConstant(this.roundB, 0x06000000);
      applyRounds(this.roundB, this.roundA);
      xorRoundConstant(this.roundA, 0x07000000);
      applyRounds(this.roundA, this.roundB);
      xorRoundConstant(this.roundB, 0x08000000);
      applyRounds(this.roundB, this.roundA);
      xorRoundConstant(this.roundA, 0x09000000);
      applyRounds(this.roundA, this.roundB);
      xorRoundConstant(this.roundB, 0x0a000000);
      applyRounds(this.roundB, this.roundA);
      xorRoundConstant(this.roundA, 0x0b000000);
      applyRounds(this.roundA, this.roundB);
      xorRoundConstant(this.roundB, 0x0c000000);
      applyRounds(this.roundB, this.roundA);
      xorRoundConstant(this.roundA, 0x0d000000);
      applyRounds(this.roundA, this.mixBuffer);

      // Old state enters directly here and indirectly through mixBuffer.
      for (int i = 0; i < 32; ++i) {
         this.state[i] ^= (this.mixBuffer[i] ^ this.roundKey[i]);
      }
   }

   /**
    * Finalize the hash and output the result.
    */
   @Override
   public void produceDigest(byte[] dataToDigest, int startAt) {
      // Works on a copy because the XOR after the rounds needs state unchanged.
      final int length = this.state.length;
      final int[] temp = new int[length];
      System.arraycopy(this.state, 0, temp, 0, length);

      xorRoundConstant(temp, 0x00000000);
      applyRounds(temp, this.roundA);
      xorRoundConstant(this.roundA, 0x01000000);
      applyRounds(this.roundA, this.roundB);
      xorRoundConstant(this.roundB, 0x02000000);
      applyRounds(this.roundB, this.roundA);
      xorRoundConstant(this.roundA, 0x03000000);
      applyRounds(this.roundA, this.roundB);
      xorRoundConstant(this.roundB, 0x04000000);
      applyRounds(this.roundB, this.roundA);
      xorRoundConstant(this.roundA, 0x05000000);
      applyRounds(this.roundA, this.roundB);
      xorRoundConstant(this.roundB, 0x06000000);
      applyRounds(this.roundB, this.roundA);
      xorRoundConstant(this.roundA, 0x07000000);
      applyRounds(this.roundA, this.roundB);
      xorRoundConstant(this.roundB, 0x08000000);
      applyRounds(this.roundB, this.roundA);
      xorRoundConstant(this.roundA, 0x09000000);
      applyRounds(this.roundA, this.roundB);
      xorRoundConstant(this.roundB, 0x0a000000);
      applyRounds(this.roundB, this.roundA);
      xorRoundConstant(this.roundA, 0x0b000000);
      applyRounds(this.roundA, this.roundB);
      xorRoundConstant(this.roundB, 0x0c000000);
      applyRounds(this.roundB, this.roundA);
      xorRoundConstant(this.roundA, 0x0d000000);
      applyRounds(this.roundA, temp);

      for (int i = 0; i < 32; ++i) {
         this.state[i] ^= temp[i];
      }

      // Converts the last digestBuffer.length / 4 words of state into digestBuffer; a 64-byte
      // digestBuffer takes words 16 to 31, since 32 - 64/4 = 16.
      CryptoUtils.spreadIntsToBytes(this.state, this.state.length - (this.digestBuffer.length >>> 2), this.digestBuffer, 0, this.digestBuffer.length >>> 2);
      // Only the last digestLength bytes go out; with 64 buffer bytes and digestLength 32, bytes
      // 32 to 63 are written at startAt.
      System.arraycopy(this.digestBuffer, this.digestBuffer.length - this.digestLength, dataToDigest, startAt, this.digestLength);
   }

   /**
    * Reset the algorithm so we can use the object again.
    */
   @Override
   public void engineReset() {
      // Lets BlockDigest reset its own fields first, then clears the scratch arrays so no round
      // values from an earlier message stay in the object.
      super.engineReset();
      CryptoUtils.zeroBlock(this.roundA);
      CryptoUtils.zeroBlock(this.roundB);
      CryptoUtils.zeroBlock(this.roundKey);
      CryptoUtils.zeroBlock(this.mixBuffer);
   }

   /**
    * This will copy a compress object so that the copy can be worked with
    * and the original left intact.
    */
   @Override
   public Object clone() {
      try {
         // super.clone shares array references, so each scratch array is replaced below; otherwise
         // a copy and its source would overwrite each other's round values.
         WideDigest copy = (WideDigest) super.clone();
         copy.roundA = this.roundA.clone();
         copy.roundB = this.roundB.clone();
         copy.roundKey = this.roundKey.clone();
         copy.mixBuffer = this.mixBuffer.clone();
         return copy;
      } catch (Throwable e) {
         throw rethrowUnchecked(e);
      }
   }

   /**
    * Rethrows the given throwable unchanged without declaring it.
    */
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
      // The cast to T is erased at run time, so the original throwable is thrown as is and the
      // method never returns; the return type only lets callers write throw.
      throw (T) thrown;
   }
}
