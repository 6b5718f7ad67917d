/*
 * Compresses 16-word blocks into a 16-word state with ten rounds per permutation, and folds each
 * round's constant step into the round method itself. compress permutes the block alone into
 * roundKey and state XOR block into mixBuffer, then XORs both into state. produceDigest permutes a
 * copy of state, XORs it back and outputs the tail. The scratch arrays belong to each instance and
 * are reused by both methods.
 */
package iaik.security.md;

import iaik.utils.CryptoUtils;

final class NarrowDigest extends BlockDigest {

   /**
    * Some fields for storing temp values
    */
   private int[] roundA;
   /**
    * Rounds alternate between roundA and roundB as input and output.
    */
   private int[] roundB;
   /**
    * Holds the block-only result until the final XOR in compress.
    */
   private int[] roundKey;
   private int[] mixBuffer;

   /**
    * The Constructor.
    */
   public NarrowDigest(int digestSize) {
      // Passes the digest size and 8 to BlockDigest; arrays sized to the 16-word width.
      super(digestSize, 8);
      this.roundA = new int[16];
      this.roundB = new int[16];
      this.roundKey = new int[16];
      this.mixBuffer = new int[16];
      engineReset();
   }

   /**
    * XORs rcBase into the even words 0 to 14, and even word 2k also gets k in its top four bits;
    * it then runs one round into buffer. For rcBase 0x09000000, word 14 (k=7) gets 0x79000000.
    */
   private static void applyRoundWithConstant(int[] working, int[] buffer, int rcBase) {
      working[0] ^= rcBase;
      working[2] ^= (0x10000000 ^ rcBase);
      working[4] ^= (0x20000000 ^ rcBase);
      working[6] ^= (0x30000000 ^ rcBase);
      working[8] ^= (0x40000000 ^ rcBase);
      working[10] ^= (0x50000000 ^ rcBase);
      working[12] ^= (0x60000000 ^ rcBase);
      working[14] ^= (0x70000000 ^ rcBase);

      // Word 2k reads 2k, 2k+2, 2k+4, 2k+6 and then 2k+9, 2k+11, 2k+13, 2k+15 (mod 16); word 2k+1
      // reads the two groups swapped.
      mixWords(working, buffer, 0, 0, 2, 4, 6, 9, 11, 13, 15);
      mixWords(working, buffer, 1, 9, 11, 13, 15, 0, 2, 4, 6);
      mixWords(working, buffer, 2, 2, 4, 6, 8, 11, 13, 15, 1);
      mixWords(working, buffer, 3, 11, 13, 15, 1, 2, 4, 6, 8);
      mixWords(working, buffer, 4, 4, 6, 8, 10, 13, 15, 1, 3);
      mixWords(working, buffer, 5, 13, 15, 1, 3, 4, 6, 8, 10);
      mixWords(working, buffer, 6, 6, 8, 10, 12, 15, 1, 3, 5);
      mixWords(working, buffer, 7, 15, 1, 3, 5, 6, 8, 10, 12);
      mixWords(working, buffer, 8, 8, 10, 12, 14, 1, 3, 5, 7);
      mixWords(working, buffer, 9, 1, 3, 5, 7, 8, 10, 12, 14);
      mixWords(working, buffer, 10, 10, 12, 14, 0, 3, 5, 7, 9);
      mixWords(working, buffer, 11, 3, 5, 7, 9, 10, 12, 14, 0);
      mixWords(working, buffer, 12, 12, 14, 0, 2, 5, 7, 9, 11);
      mixWords(working, buffer, 13, 5, 7, 9, 11, 12, 14, 0, 2);
      mixWords(working, buffer, 14, 14, 0, 2, 4, 7, 9, 11, 13);
      mixWords(working, buffer, 15, 7, 9, 11, 13, 14, 0, 2, 4);
   }

   /**
    * Inverts the even words and XORs odd word 2k+1 with (k << 4) ^ rcBase; for rcBase 0xfffffff6,
    * word 15 (k=7) gets 0x70 ^ 0xfffffff6 = 0xffffff86.
    */
   private static void applyInverseRoundWithConstant(int[] working, int[] buffer, int rcBase) {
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

      // Word 2k reads 2k+2, 2k+6, 2k+10, 2k+14 then 2k+1, 2k+5, 2k+9, 2k+13 (mod 16); word 2k+1
      // reads the groups in reverse order.
      mixWords(working, buffer, 0, 2, 6, 10, 14, 1, 5, 9, 13);
      mixWords(working, buffer, 1, 1, 5, 9, 13, 2, 6, 10, 14);
      mixWords(working, buffer, 2, 4, 8, 12, 0, 3, 7, 11, 15);
      mixWords(working, buffer, 3, 3, 7, 11, 15, 4, 8, 12, 0);
      mixWords(working, buffer, 4, 6, 10, 14, 2, 5, 9, 13, 1);
      mixWords(working, buffer, 5, 5, 9, 13, 1, 6, 10, 14, 2);
      mixWords(working, buffer, 6, 8, 12, 0, 4, 7, 11, 15, 3);
      mixWords(working, buffer, 7, 7, 11, 15, 3, 8, 12, 0, 4);
      mixWords(working, buffer, 8, 10, 14, 2, 6, 9, 13, 1, 5);
      mixWords(working, buffer, 9, 9, 13, 1, 5, 10, 14, 2, 6);
      mixWords(working, buffer, 10, 12, 0, 4, 8, 11, 15, 3, 7);
      mixWords(working, buffer, 11, 11, 15, 3, 7, 12, 0, 4, 8);
      mixWords(working, buffer, 12, 14, 2, 6, 10, 13, 1, 5, 9);
      mixWords(working, buffer, 13, 13, 1, 5, 9, 14, 2, 6, 10);
      mixWords(working, buffer, 14, 0, 4, 8, 12, 15, 3, 7, 11);
      mixWords(working, buffer, 15, 15, 3, 7, 11, 0, 4, 8, 12);
   }

   /**
    * This is the main compression function.
    */
   @Override
   public void compress(byte[] dataToDigest, int startAt) {

      CryptoUtils.squashBytesToInts(dataToDigest, startAt, this.roundB, 0, 16);

      // Must come before the chain below overwrites roundB.
      for (int i = 0; i < 16; ++i) {
         this.mixBuffer[i] = this.state[i] ^ this.roundB[i];
      }

      // Ten block-only rounds, with rcBase counting down from 0xffffffff to 0xfffffff6.
      applyInverseRoundWithConstant(this.roundB, this.roundA, 0xffffffff);
      applyInverseRoundWithConstant(this.roundA, this.roundB, 0xfffffffe);
      applyInverseRoundWithConstant(this.roundB, this.roundA, 0xfffffffd);
      applyInverseRoundWithConstant(this.roundA, this.roundB, 0xfffffffc);
      applyInverseRoundWithConstant(this.roundB, this.roundA, 0xfffffffb);
      applyInverseRoundWithConstant(this.roundA, this.roundB, 0xfffffffa);
      applyInverseRoundWithConstant(this.roundB, this.roundA, 0xfffffff9);
      applyInverseRoundWithConstant(this.roundA, this.roundB, 0xfffffff8);
      applyInverseRoundWithConstant(this.roundB, this.roundA, 0xfffffff7);
      // Ends in roundKey so roundA and roundB are free for the next chain.
      applyInverseRoundWithConstant(this.roundA, this.roundKey, 0xfffffff6);

      // Ten rounds on state XOR block, with rcBase rising by 0x01000000 from zero.
      applyRoundWithConstant(this.mixBuffer, this.roundA, 0x00000000);
      applyRoundWithConstant(this.roundA, this.roundB, 0x01000000);
      applyRoundWithConstant(this.roundB, this.roundA, 0x02000000);
      applyRoundWithConstant(this.roundA, this.roundB, 0x03000000);
      applyRoundWithConstant(this.roundB, this.roundA, 0x04000000);
      applyRoundWithConstant(this.roundA, this.roundB, 0x05000000);
      applyRoundWithConstant(this.roundB, this.roundA, 0x06000000);
      applyRoundWithConstant(this.roundA, this.roundB, 0x07000000);
      applyRoundWithConstant(this.roundB, this.roundA, 0x08000000);
      applyRoundWithConstant(this.roundA, this.mixBuffer, 0x09000000);

      // New state = old state ^ both permutation results.
      for (int i = 0; i < 16; ++i) {
         this.state[i] ^= (this.mixBuffer[i] ^ this.roundKey[i]);
      }
   }

   /**
    * Finalize the hash and output the result.
    */
   @Override
   public void produceDigest(byte[] dataToDigest, int startAt) {
      // The copy keeps state unchanged for the XOR after the rounds.
      final int length = this.state.length;
      final int[] temp = new int[length];
      System.arraycopy(this.state, 0, temp, 0, length);

      applyRoundWithConstant(temp, this.roundA, 0x00000000);
      applyRoundWithConstant(this.roundA, this.roundB, 0x01000000);
      applyRoundWithConstant(this.roundB, this.roundA, 0x02000000);
      applyRoundWithConstant(this.roundA, this.roundB, 0x03000000);
      applyRoundWithConstant(this.roundB, this.roundA, 0x04000000);
      applyRoundWithConstant(this.roundA, this.roundB, 0x05000000);
      applyRoundWithConstant(this.roundB, this.roundA, 0x06000000);
      applyRoundWithConstant(this.roundA, this.roundB, 0x07000000);
      applyRoundWithConstant(this.roundB, this.roundA, 0x08000000);
      applyRoundWithConstant(this.roundA, temp, 0x09000000);

      for (int i = 0; i < 16; ++i) {
         this.state[i] ^= temp[i];
      }
      // Takes the last digestBuffer.length / 4 words of state; a 32-byte buffer takes words 8 to
      // 15.
      CryptoUtils.spreadIntsToBytes(this.state, this.state.length - (this.digestBuffer.length >>> 2), this.digestBuffer, 0, this.digestBuffer.length >>> 2);
      System.arraycopy(this.digestBuffer, this.digestBuffer.length - this.digestLength, dataToDigest, startAt, this.digestLength);
   }

   /**
    * Reset the algorithm so updates can be used again.
    */
   @Override
   public void engineReset() {
      // Clears the scratch arrays after BlockDigest resets its own fields.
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
         NarrowDigest copy = (NarrowDigest) super.clone();
         // Gives the copy its own scratch arrays instead of the ones shared by super.clone.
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
      // Erasure makes the cast a no-op, so the original throwable is thrown unchanged.
      throw (T) thrown;
   }
}
