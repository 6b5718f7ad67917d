/*
 * Holds a state of 25 lanes of 64 bits, a table of 24 constants, and the shared padding and output
 * steps. engineReset() clears the lanes and stores six of them complemented. a() pads by feeding
 * bytes back through engineUpdate. b() removes the complement and writes the lanes little-endian.
 */
package iaik.security.md;

import iaik.utils.CryptoUtils;

abstract class KeccakDigest extends SpongeDigest {

    /**
     * Twenty-four fixed 64-bit constants, shared by all instances and visible within the package.
     */
    static final long[] h = new long[] {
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
     * Twenty-five lanes. Lanes 1, 2, 8, 12, 17 and 20 are held complemented from reset until b().
     */
    long[] i = new long[25];
    final int j;
    long[] k;
    byte[] l;

    KeccakDigest(int digestLength, int rateBits) {
        super(digestLength, rateBits);
        // Four lanes' worth of scratch, used when the output is not a whole number of lanes.
        this.l = new byte[32];
        // The first argument divided by 8, used as the count of lanes b() writes.
        this.j = digestLength >>> 3;
        this.k = new long[rateBits >>> 6];
        // Runs after j, k and l exist, so the state starts out complemented.
        engineReset();
    }

    /**
     * Rotates left by shift. For shift 0, Java masks value >>> 64 to a shift of 0, so the result
     * is value. Example: a(0x8000000000000000L, 1) gives 1.
     */
    static long a(long value, int shift) {
        return value << shift | value >>> (64 - shift);
    }

    void a() {
        // Bytes needed to bring f up to a multiple of d, kept in 0..d-1 even when d - f is
        // negative. For d = 136 and f = 300: -164 % 136 = -28, then (-28 + 136) % 136 = 108, and
        // 300 + 108 = 408 = 3 * 136.
        int separated = (int) ((this.d - this.f) % this.d + this.d) % this.d;
        // Three or more bytes: g[0], then separated - 2 bytes of a from index 1, then g[1], which
        // is exactly separated bytes.
        if (separated > 2) {
            engineUpdate(this.g[0]);
            engineUpdate(this.a, 1, separated - 2);
            engineUpdate(this.g[1]);
        } else if (separated == 0) {
            engineUpdate(this.g[0]);
            engineUpdate(this.a, 1, this.d - 2);
            engineUpdate(this.g[1]);
        } else if (separated == 1) {
            engineUpdate((byte) -127);
        } else {
            engineUpdate(this.g, 0, 2);
        }
    }

    /**
     * Flips the six complemented lanes back in place before encoding, so a second call without a
     * reset would flip them again.
     */
    void b(byte[] out, int offset) {
        this.i[1] = this.i[1] ^ -1L;
        this.i[2] = this.i[2] ^ -1L;
        this.i[8] = this.i[8] ^ -1L;
        this.i[12] = this.i[12] ^ -1L;
        this.i[17] = this.i[17] ^ -1L;
        this.i[20] = this.i[20] ^ -1L;
        // 28 bytes is not a whole number of lanes, so j + 1 lanes are staged in l and only the
        // first 28 bytes are copied. Otherwise j whole lanes go straight to out.
        if (this.c == 28) {
            CryptoUtils.spreadLongsToBytesLE(this.i, 0, this.l, 0, this.j + 1);
            System.arraycopy(this.l, 0, out, offset, this.c);
        } else {
            CryptoUtils.spreadLongsToBytesLE(this.i, 0, out, offset, this.j);
        }
    }

    @Override
    protected void engineReset() {
        super.engineReset();
        CryptoUtils.zeroBlock(this.i);
        // These lanes are kept complemented; b() undoes it on output.
        this.i[1] = -1L;
        this.i[2] = -1L;
        this.i[8] = -1L;
        this.i[12] = -1L;
        this.i[17] = -1L;
        this.i[20] = -1L;
    }

    @Override
    public Object clone() {
        try {
            KeccakDigest copy = (KeccakDigest) super.clone();
            // Copies the lanes and buffers so that later updates to either object leave the other
            // unchanged; j is final and copied by super.clone.
            copy.i = this.i.clone();
            copy.k = this.k.clone();
            copy.l = this.l.clone();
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
