/*
 * Holds a state of 25 lanes of 64 bits, a table of 24 constants, and the shared padding and output
 * steps. engineReset() clears the lanes and stores six of them complemented. pad() pads by feeding
 * bytes back through engineUpdate. writeDigest removes the complement and writes the lanes little-endian.
 */
package iaik.security.md;

import iaik.utils.CryptoUtils;

abstract class KeccakDigest extends SpongeDigest {

    /**
     * Twenty-four fixed 64-bit constants, shared by all instances and visible within the package.
     */
    static final long[] roundConstants = new long[] {
        0x0000000000000001L,
        0x0000000000008082L,
        0x800000000000808AL,
        0x8000000080008000L,
        0x000000000000808BL,
        0x0000000080000001L,
        0x8000000080008081L,
        0x8000000000008009L,
        0x000000000000008AL,
        0x0000000000000088L,
        0x0000000080008009L,
        0x000000008000000AL,
        0x000000008000808BL,
        0x800000000000008BL,
        0x8000000000008089L,
        0x8000000000008003L,
        0x8000000000008002L,
        0x8000000000000080L,
        0x000000000000800AL,
        0x800000008000000AL,
        0x8000000080008081L,
        0x8000000000008080L,
        0x0000000080000001L,
        0x8000000080008008L
    };
    /**
     * Twenty-five lanes. Lanes 1, 2, 8, 12, 17 and 20 are held complemented from reset until
     * writeDigest.
     */
    long[] lanes = new long[25];
    final int digestLanes;
    long[] blockLanes;
    byte[] outputBuffer;

    KeccakDigest(int digestLength, int rateBits) {
        super(digestLength, rateBits);
        // Four lanes' worth of scratch, used when the output is not a whole number of lanes.
        this.outputBuffer = new byte[32];
        // The first argument divided by 8, used as the count of lanes writeDigest writes.
        this.digestLanes = digestLength >>> 3;
        this.blockLanes = new long[rateBits >>> 6];
        // Runs after digestLanes, blockLanes and outputBuffer exist, so the state starts out
        // complemented.
        engineReset();
    }

    /**
     * Rotates left by shift. For shift 0, Java masks value >>> 64 to a shift of 0, so the result
     * is value. Example: rotateLeft(0x8000000000000000L, 1) gives 1.
     */
    static long rotateLeft(long value, int shift) {
        return value << shift | value >>> (64 - shift);
    }

    void pad() {
        // Bytes needed to bring byteCount up to a multiple of rateBytes, kept in 0..rateBytes-1 even
        // when rateBytes - byteCount is negative. For rateBytes = 136 and byteCount = 300:
        // -164 % 136 = -28, then (-28 + 136) % 136 = 108, and 300 + 108 = 408 = 3 * 136.
        int separated = (int) ((this.rateBytes - this.byteCount) % this.rateBytes + this.rateBytes) % this.rateBytes;
        // Three or more bytes: paddingBytes[0], then separated - 2 bytes of zeroBytes from index 1,
        // then paddingBytes[1], which is exactly separated bytes.
        if (separated > 2) {
            engineUpdate(this.paddingBytes[0]);
            engineUpdate(this.zeroBytes, 1, separated - 2);
            engineUpdate(this.paddingBytes[1]);
        } else if (separated == 0) {
            engineUpdate(this.paddingBytes[0]);
            engineUpdate(this.zeroBytes, 1, this.rateBytes - 2);
            engineUpdate(this.paddingBytes[1]);
        } else if (separated == 1) {
            engineUpdate((byte) -127);
        } else {
            engineUpdate(this.paddingBytes, 0, 2);
        }
    }

    /**
     * Flips the six complemented lanes back in place before encoding, so a second call without a
     * reset would flip them again.
     */
    void writeDigest(byte[] out, int offset) {
        this.lanes[1] = this.lanes[1] ^ -1L;
        this.lanes[2] = this.lanes[2] ^ -1L;
        this.lanes[8] = this.lanes[8] ^ -1L;
        this.lanes[12] = this.lanes[12] ^ -1L;
        this.lanes[17] = this.lanes[17] ^ -1L;
        this.lanes[20] = this.lanes[20] ^ -1L;
        // 28 bytes is not a whole number of lanes, so digestLanes + 1 lanes are staged in outputBuffer
        // and only the first 28 bytes are copied. Otherwise digestLanes whole lanes go straight to out.
        if (this.digestLength == 28) {
            CryptoUtils.spreadLongsToBytesLE(this.lanes, 0, this.outputBuffer, 0, this.digestLanes + 1);
            System.arraycopy(this.outputBuffer, 0, out, offset, this.digestLength);
        } else {
            CryptoUtils.spreadLongsToBytesLE(this.lanes, 0, out, offset, this.digestLanes);
        }
    }

    @Override
    protected void engineReset() {
        super.engineReset();
        CryptoUtils.zeroBlock(this.lanes);
        // These lanes are kept complemented; writeDigest undoes it on output.
        this.lanes[1] = -1L;
        this.lanes[2] = -1L;
        this.lanes[8] = -1L;
        this.lanes[12] = -1L;
        this.lanes[17] = -1L;
        this.lanes[20] = -1L;
    }

    @Override
    public Object clone() {
        try {
            KeccakDigest copy = (KeccakDigest) super.clone();
            // Copies the lanes and buffers so that later updates to either object leave the other
            // unchanged; digestLanes is final and copied by super.clone.
            copy.lanes = this.lanes.clone();
            copy.blockLanes = this.blockLanes.clone();
            copy.outputBuffer = this.outputBuffer.clone();
            return copy;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable without wrapping it or declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
