/*
 * Compresses 128-byte message blocks into a 16-word chain value held in the inherited chainState,
 * and derives the digest from that chain. For each block, compressBlock runs two 14-round
 * transformations built from the same table-driven round shape. One runs on the message alone,
 * using low-byte round constants and the alternative word selection, and leaves its result in
 * keyState. The other runs on chain XOR message, using high-byte constants, and leaves its result
 * in altState; both results are then XORed into the chain. emitDigest runs the second
 * transformation once more on a copy of the chain, XORs the result back, and writes the trailing
 * words out. The four 16-word arrays are scratch buffers shared by every call, alternated between
 * rounds so a round never overwrites its own input; clone copies them and engineReset zeroes them.
 */
package iaik.security.md;

import iaik.utils.CryptoUtils;

/**
 * All round functions are written out for exactly 16 64-bit words, so every buffer here, and the
 * chain words used in compressBlock and emitDigest, must have indices 0 to 15.
 */
final class WideBlockDigest extends BlockDigest2 {

    // compression and output functions working on a 16-long state

    private long[] altState = new long[16];

    /**
     * Scratch buffer paired with altState: each round reads one of the two and writes the other.
     * At the start of compressBlock it holds the parsed message words, which the message-only
     * transformation then consumes in place.
     */
    private long[] state = new long[16];

    /**
     * Holds the output of the message-only transformation until the final fold, because state and
     * altState are reused by the second transformation in the meantime.
     */
    private long[] keyState = new long[16];

    /**
     * Holds chain XOR message block; after its round-0 constants it is the input of the first
     * tableTransform, which only reads it.
     */
    private long[] blockState = new long[16];

    /**
     * Forwards the size and the word count 16 to the base class, then calls engineReset so that
     * the base reset runs and the four scratch arrays are zeroed before first use.
     */
    public WideBlockDigest(int digestSize) {
        super(digestSize, 16);
        engineReset();
    }

    // XORs the round value and a column constant in the most significant byte into each word
    private static void xorRowConstants(long[] state, long rowOrdinal) {
        // Operator precedence matters here: << binds tighter than ^, so each line XORs rowOrdinal
        // with the column byte shifted into the top byte. Callers pass r << 56, so word i receives
        // (r ^ 16*i) << 56; in round 2, word 3 gets 0x32L << 56 and its lower seven bytes stay
        // unchanged. Word 0 has column byte 0 and gets only rowOrdinal.
        state[0] ^= rowOrdinal;
        state[1] ^= rowOrdinal ^ 0x10L << 56;
        state[2] ^= rowOrdinal ^ 0x20L << 56;
        state[3] ^= rowOrdinal ^ 0x30L << 56;
        state[4] ^= rowOrdinal ^ 0x40L << 56;
        state[5] ^= rowOrdinal ^ 0x50L << 56;
        state[6] ^= rowOrdinal ^ 0x60L << 56;
        state[7] ^= rowOrdinal ^ 0x70L << 56;
        state[8] ^= rowOrdinal ^ 0x80L << 56;
        state[9] ^= rowOrdinal ^ 0x90L << 56;
        state[10] ^= rowOrdinal ^ 0xa0L << 56;
        state[11] ^= rowOrdinal ^ 0xb0L << 56;
        state[12] ^= rowOrdinal ^ 0xc0L << 56;
        state[13] ^= rowOrdinal ^ 0xd0L << 56;
        state[14] ^= rowOrdinal ^ 0xe0L << 56;
        state[15] ^= rowOrdinal ^ 0xf0L << 56;
    }

    // XORs the round value and a column constant in the least significant byte into each word
    private static void xorLowConstants(long[] state, long rowOrdinal) {
        // Callers pass the complement of the round number, so every byte of each word is inverted,
        // and the low byte also carries the column constant. In round 1 (0xfffffffffffffffe), word
        // 3 gets 0xfffffffffffffffe ^ 0x30 = 0xffffffffffffffce. Word 0 gets only the complement.
        state[0] ^= rowOrdinal;
        state[1] ^= rowOrdinal ^ 0x10L;
        state[2] ^= rowOrdinal ^ 0x20L;
        state[3] ^= rowOrdinal ^ 0x30L;
        state[4] ^= rowOrdinal ^ 0x40L;
        state[5] ^= rowOrdinal ^ 0x50L;
        state[6] ^= rowOrdinal ^ 0x60L;
        state[7] ^= rowOrdinal ^ 0x70L;
        state[8] ^= rowOrdinal ^ 0x80L;
        state[9] ^= rowOrdinal ^ 0x90L;
        state[10] ^= rowOrdinal ^ 0xa0L;
        state[11] ^= rowOrdinal ^ 0xb0L;
        state[12] ^= rowOrdinal ^ 0xc0L;
        state[13] ^= rowOrdinal ^ 0xd0L;
        state[14] ^= rowOrdinal ^ 0xe0L;
        state[15] ^= rowOrdinal ^ 0xf0L;

    }

    // table-driven round transformation of state into result
    private static void tableTransform(long[] state, long[] result) {
        // Each output word XORs eight lookups. Segment j of lookupTable (entries 256*j to
        // 256*j+255) is indexed by byte j, counted from the most significant, of input word i+j
        // for j from 0 to 6, and of word i+11 for the last byte, all mod 16. Masking with 0xff
        // after the cast keeps each index inside its segment, so lookupTable needs at least 2048
        // entries. state and result must be different arrays, since result[0] is written before
        // later words read state[0].
        result[0] = lookupTable[(int) (state[0] >>> 56) & 0xff] ^ lookupTable[256 + ((int) (state[1] >>> 48) & 0xff)]
                ^ lookupTable[512 + ((int) (state[2] >>> 40) & 0xff)] ^ lookupTable[768 + ((int) (state[3] >>> 32) & 0xff)]
                ^ lookupTable[1024 + ((int) (state[4] >>> 24) & 0xff)] ^ lookupTable[1280 + ((int) (state[5] >>> 16) & 0xff)]
                ^ lookupTable[1536 + ((int) (state[6] >>> 8) & 0xff)] ^ lookupTable[1792 + ((int) (state[11]) & 0xff)];

        // Same pattern shifted by one word: here the low byte comes from state[1 + 11] =
        // state[12].
        result[1] = lookupTable[(int) (state[1] >>> 56) & 0xff] ^ lookupTable[256 + ((int) (state[2] >>> 48) & 0xff)]
                ^ lookupTable[512 + ((int) (state[3] >>> 40) & 0xff)] ^ lookupTable[768 + ((int) (state[4] >>> 32) & 0xff)]
                ^ lookupTable[1024 + ((int) (state[5] >>> 24) & 0xff)] ^ lookupTable[1280 + ((int) (state[6] >>> 16) & 0xff)]
                ^ lookupTable[1536 + ((int) (state[7] >>> 8) & 0xff)] ^ lookupTable[1792 + ((int) (state[12]) & 0xff)];

        result[2] = lookupTable[(int) (state[2] >>> 56) & 0xff] ^ lookupTable[256 + ((int) (state[3] >>> 48) & 0xff)]
                ^ lookupTable[512 + ((int) (state[4] >>> 40) & 0xff)] ^ lookupTable[768 + ((int) (state[5] >>> 32) & 0xff)]
                ^ lookupTable[1024 + ((int) (state[6] >>> 24) & 0xff)] ^ lookupTable[1280 + ((int) (state[7] >>> 16) & 0xff)]
                ^ lookupTable[1536 + ((int) (state[8] >>> 8) & 0xff)] ^ lookupTable[1792 + ((int) (state[13]) & 0xff)];

        result[3] = lookupTable[(int) (state[3] >>> 56) & 0xff] ^ lookupTable[256 + ((int) (state[4] >>> 48) & 0xff)]
                ^ lookupTable[512 + ((int) (state[5] >>> 40) & 0xff)] ^ lookupTable[768 + ((int) (state[6] >>> 32) & 0xff)]
                ^ lookupTable[1024 + ((int) (state[7] >>> 24) & 0xff)] ^ lookupTable[1280 + ((int) (state[8] >>> 16) & 0xff)]
                ^ lookupTable[1536 + ((int) (state[9] >>> 8) & 0xff)] ^ lookupTable[1792 + ((int) (state[14]) & 0xff)];

        result[4] = lookupTable[(int) (state[4] >>> 56) & 0xff] ^ lookupTable[256 + ((int) (state[5] >>> 48) & 0xff)]
                ^ lookupTable[512 + ((int) (state[6] >>> 40) & 0xff)] ^ lookupTable[768 + ((int) (state[7] >>> 32) & 0xff)]
                ^ lookupTable[1024 + ((int) (state[8] >>> 24) & 0xff)] ^ lookupTable[1280 + ((int) (state[9] >>> 16) & 0xff)]
                ^ lookupTable[1536 + ((int) (state[10] >>> 8) & 0xff)] ^ lookupTable[1792 + ((int) (state[15]) & 0xff)];

        // From this word on the indices wrap: the low byte for word 5 is read from state[(5 + 11)
        // mod 16] = state[0].
        result[5] = lookupTable[(int) (state[5] >>> 56) & 0xff] ^ lookupTable[256 + ((int) (state[6] >>> 48) & 0xff)]
                ^ lookupTable[512 + ((int) (state[7] >>> 40) & 0xff)] ^ lookupTable[768 + ((int) (state[8] >>> 32) & 0xff)]
                ^ lookupTable[1024 + ((int) (state[9] >>> 24) & 0xff)] ^ lookupTable[1280 + ((int) (state[10] >>> 16) & 0xff)]
                ^ lookupTable[1536 + ((int) (state[11] >>> 8) & 0xff)] ^ lookupTable[1792 + ((int) (state[0]) & 0xff)];

        result[6] = lookupTable[(int) (state[6] >>> 56) & 0xff] ^ lookupTable[256 + ((int) (state[7] >>> 48) & 0xff)]
                ^ lookupTable[512 + ((int) (state[8] >>> 40) & 0xff)] ^ lookupTable[768 + ((int) (state[9] >>> 32) & 0xff)]
                ^ lookupTable[1024 + ((int) (state[10] >>> 24) & 0xff)] ^ lookupTable[1280 + ((int) (state[11] >>> 16) & 0xff)]
                ^ lookupTable[1536 + ((int) (state[12] >>> 8) & 0xff)] ^ lookupTable[1792 + ((int) (state[1]) & 0xff)];

        result[7] = lookupTable[(int) (state[7] >>> 56) & 0xff] ^ lookupTable[256 + ((int) (state[8] >>> 48) & 0xff)]
                ^ lookupTable[512 + ((int) (state[9] >>> 40) & 0xff)] ^ lookupTable[768 + ((int) (state[10] >>> 32) & 0xff)]
                ^ lookupTable[1024 + ((int) (state[11] >>> 24) & 0xff)] ^ lookupTable[1280 + ((int) (state[12] >>> 16) & 0xff)]
                ^ lookupTable[1536 + ((int) (state[13] >>> 8) & 0xff)] ^ lookupTable[1792 + ((int) (state[2]) & 0xff)];

        result[8] = lookupTable[(int) (state[8] >>> 56) & 0xff] ^ lookupTable[256 + ((int) (state[9] >>> 48) & 0xff)]
                ^ lookupTable[512 + ((int) (state[10] >>> 40) & 0xff)] ^ lookupTable[768 + ((int) (state[11] >>> 32) & 0xff)]
                ^ lookupTable[1024 + ((int) (state[12] >>> 24) & 0xff)] ^ lookupTable[1280 + ((int) (state[13] >>> 16) & 0xff)]
                ^ lookupTable[1536 + ((int) (state[14] >>> 8) & 0xff)] ^ lookupTable[1792 + ((int) (state[3]) & 0xff)];

        result[9] = lookupTable[(int) (state[9] >>> 56) & 0xff] ^ lookupTable[256 + ((int) (state[10] >>> 48) & 0xff)]
                ^ lookupTable[512 + ((int) (state[11] >>> 40) & 0xff)] ^ lookupTable[768 + ((int) (state[12] >>> 32) & 0xff)]
                ^ lookupTable[1024 + ((int) (state[13] >>> 24) & 0xff)] ^ lookupTable[1280 + ((int) (state[14] >>> 16) & 0xff)]
                ^ lookupTable[1536 + ((int) (state[15] >>> 8) & 0xff)] ^ lookupTable[1792 + ((int) (state[4]) & 0xff)];

        result[10] = lookupTable[(int) (state[10] >>> 56) & 0xff] ^ lookupTable[256 + ((int) (state[11] >>> 48) & 0xff)]
                ^ lookupTable[512 + ((int) (state[12] >>> 40) & 0xff)] ^ lookupTable[768 + ((int) (state[13] >>> 32) & 0xff)]
                ^ lookupTable[1024 + ((int) (state[14] >>> 24) & 0xff)] ^ lookupTable[1280 + ((int) (state[15] >>> 16) & 0xff)]
                ^ lookupTable[1536 + ((int) (state[0] >>> 8) & 0xff)] ^ lookupTable[1792 + ((int) (state[5]) & 0xff)];

        result[11] = lookupTable[(int) (state[11] >>> 56) & 0xff] ^ lookupTable[256 + ((int) (state[12] >>> 48) & 0xff)]
                ^ lookupTable[512 + ((int) (state[13] >>> 40) & 0xff)] ^ lookupTable[768 + ((int) (state[14] >>> 32) & 0xff)]
                ^ lookupTable[1024 + ((int) (state[15] >>> 24) & 0xff)] ^ lookupTable[1280 + ((int) (state[0] >>> 16) & 0xff)]
                ^ lookupTable[1536 + ((int) (state[1] >>> 8) & 0xff)] ^ lookupTable[1792 + ((int) (state[6]) & 0xff)];

        result[12] = lookupTable[(int) (state[12] >>> 56) & 0xff] ^ lookupTable[256 + ((int) (state[13] >>> 48) & 0xff)]
                ^ lookupTable[512 + ((int) (state[14] >>> 40) & 0xff)] ^ lookupTable[768 + ((int) (state[15] >>> 32) & 0xff)]
                ^ lookupTable[1024 + ((int) (state[0] >>> 24) & 0xff)] ^ lookupTable[1280 + ((int) (state[1] >>> 16) & 0xff)]
                ^ lookupTable[1536 + ((int) (state[2] >>> 8) & 0xff)] ^ lookupTable[1792 + ((int) (state[7]) & 0xff)];

        result[13] = lookupTable[(int) (state[13] >>> 56) & 0xff] ^ lookupTable[256 + ((int) (state[14] >>> 48) & 0xff)]
                ^ lookupTable[512 + ((int) (state[15] >>> 40) & 0xff)] ^ lookupTable[768 + ((int) (state[0] >>> 32) & 0xff)]
                ^ lookupTable[1024 + ((int) (state[1] >>> 24) & 0xff)] ^ lookupTable[1280 + ((int) (state[2] >>> 16) & 0xff)]
                ^ lookupTable[1536 + ((int) (state[3] >>> 8) & 0xff)] ^ lookupTable[1792 + ((int) (state[8]) & 0xff)];

        result[14] = lookupTable[(int) (state[14] >>> 56) & 0xff] ^ lookupTable[256 + ((int) (state[15] >>> 48) & 0xff)]
                ^ lookupTable[512 + ((int) (state[0] >>> 40) & 0xff)] ^ lookupTable[768 + ((int) (state[1] >>> 32) & 0xff)]
                ^ lookupTable[1024 + ((int) (state[2] >>> 24) & 0xff)] ^ lookupTable[1280 + ((int) (state[3] >>> 16) & 0xff)]
                ^ lookupTable[1536 + ((int) (state[4] >>> 8) & 0xff)] ^ lookupTable[1792 + ((int) (state[9]) & 0xff)];

        // The last word wraps furthest: bytes 1 to 6 read state[0] to state[5], and the low byte
        // reads state[(15 + 11) mod 16] = state[10].
        result[15] = lookupTable[(int) (state[15] >>> 56) & 0xff] ^ lookupTable[256 + ((int) (state[0] >>> 48) & 0xff)]
                ^ lookupTable[512 + ((int) (state[1] >>> 40) & 0xff)] ^ lookupTable[768 + ((int) (state[2] >>> 32) & 0xff)]
                ^ lookupTable[1024 + ((int) (state[3] >>> 24) & 0xff)] ^ lookupTable[1280 + ((int) (state[4] >>> 16) & 0xff)]
                ^ lookupTable[1536 + ((int) (state[5] >>> 8) & 0xff)] ^ lookupTable[1792 + ((int) (state[10]) & 0xff)];

    }

    // table-driven round transformation with the alternative word selection
    private static void tableTransformAlt(long[] state, long[] result) {
        // Uses the same table layout and masking as tableTransform, but byte j of output word i is
        // drawn from words i+1, i+3, i+5, i+11, i, i+2, i+4 and i+6 (mod 16) for j = 0 to 7. Only
        // the word offsets per byte position differ from tableTransform's 0 to 6 and 11. Input and
        // output must again be separate arrays.
        result[0] = lookupTable[(int) (state[1] >>> 56) & 0xff] ^ lookupTable[256 + ((int) (state[3] >>> 48) & 0xff)]
                ^ lookupTable[512 + ((int) (state[5] >>> 40) & 0xff)] ^ lookupTable[768 + ((int) (state[11] >>> 32) & 0xff)]
                ^ lookupTable[1024 + ((int) (state[0] >>> 24) & 0xff)] ^ lookupTable[1280 + ((int) (state[2] >>> 16) & 0xff)]
                ^ lookupTable[1536 + ((int) (state[4] >>> 8) & 0xff)] ^ lookupTable[1792 + ((int) (state[6]) & 0xff)];

        result[1] = lookupTable[(int) (state[2] >>> 56) & 0xff] ^ lookupTable[256 + ((int) (state[4] >>> 48) & 0xff)]
                ^ lookupTable[512 + ((int) (state[6] >>> 40) & 0xff)] ^ lookupTable[768 + ((int) (state[12] >>> 32) & 0xff)]
                ^ lookupTable[1024 + ((int) (state[1] >>> 24) & 0xff)] ^ lookupTable[1280 + ((int) (state[3] >>> 16) & 0xff)]
                ^ lookupTable[1536 + ((int) (state[5] >>> 8) & 0xff)] ^ lookupTable[1792 + ((int) (state[7]) & 0xff)];

        result[2] = lookupTable[(int) (state[3] >>> 56) & 0xff] ^ lookupTable[256 + ((int) (state[5] >>> 48) & 0xff)]
                ^ lookupTable[512 + ((int) (state[7] >>> 40) & 0xff)] ^ lookupTable[768 + ((int) (state[13] >>> 32) & 0xff)]
                ^ lookupTable[1024 + ((int) (state[2] >>> 24) & 0xff)] ^ lookupTable[1280 + ((int) (state[4] >>> 16) & 0xff)]
                ^ lookupTable[1536 + ((int) (state[6] >>> 8) & 0xff)] ^ lookupTable[1792 + ((int) (state[8]) & 0xff)];

        result[3] = lookupTable[(int) (state[4] >>> 56) & 0xff] ^ lookupTable[256 + ((int) (state[6] >>> 48) & 0xff)]
                ^ lookupTable[512 + ((int) (state[8] >>> 40) & 0xff)] ^ lookupTable[768 + ((int) (state[14] >>> 32) & 0xff)]
                ^ lookupTable[1024 + ((int) (state[3] >>> 24) & 0xff)] ^ lookupTable[1280 + ((int) (state[5] >>> 16) & 0xff)]
                ^ lookupTable[1536 + ((int) (state[7] >>> 8) & 0xff)] ^ lookupTable[1792 + ((int) (state[9]) & 0xff)];

        result[4] = lookupTable[(int) (state[5] >>> 56) & 0xff] ^ lookupTable[256 + ((int) (state[7] >>> 48) & 0xff)]
                ^ lookupTable[512 + ((int) (state[9] >>> 40) & 0xff)] ^ lookupTable[768 + ((int) (state[15] >>> 32) & 0xff)]
                ^ lookupTable[1024 + ((int) (state[4] >>> 24) & 0xff)] ^ lookupTable[1280 + ((int) (state[6] >>> 16) & 0xff)]
                ^ lookupTable[1536 + ((int) (state[8] >>> 8) & 0xff)] ^ lookupTable[1792 + ((int) (state[10]) & 0xff)];

        // For word 5 the byte-3 source wraps to state[(5 + 11) mod 16] = state[0].
        result[5] = lookupTable[(int) (state[6] >>> 56) & 0xff] ^ lookupTable[256 + ((int) (state[8] >>> 48) & 0xff)]
                ^ lookupTable[512 + ((int) (state[10] >>> 40) & 0xff)] ^ lookupTable[768 + ((int) (state[0] >>> 32) & 0xff)]
                ^ lookupTable[1024 + ((int) (state[5] >>> 24) & 0xff)] ^ lookupTable[1280 + ((int) (state[7] >>> 16) & 0xff)]
                ^ lookupTable[1536 + ((int) (state[9] >>> 8) & 0xff)] ^ lookupTable[1792 + ((int) (state[11]) & 0xff)];

        result[6] = lookupTable[(int) (state[7] >>> 56) & 0xff] ^ lookupTable[256 + ((int) (state[9] >>> 48) & 0xff)]
                ^ lookupTable[512 + ((int) (state[11] >>> 40) & 0xff)] ^ lookupTable[768 + ((int) (state[1] >>> 32) & 0xff)]
                ^ lookupTable[1024 + ((int) (state[6] >>> 24) & 0xff)] ^ lookupTable[1280 + ((int) (state[8] >>> 16) & 0xff)]
                ^ lookupTable[1536 + ((int) (state[10] >>> 8) & 0xff)] ^ lookupTable[1792 + ((int) (state[12]) & 0xff)];

        result[7] = lookupTable[(int) (state[8] >>> 56) & 0xff] ^ lookupTable[256 + ((int) (state[10] >>> 48) & 0xff)]
                ^ lookupTable[512 + ((int) (state[12] >>> 40) & 0xff)] ^ lookupTable[768 + ((int) (state[2] >>> 32) & 0xff)]
                ^ lookupTable[1024 + ((int) (state[7] >>> 24) & 0xff)] ^ lookupTable[1280 + ((int) (state[9] >>> 16) & 0xff)]
                ^ lookupTable[1536 + ((int) (state[11] >>> 8) & 0xff)] ^ lookupTable[1792 + ((int) (state[13]) & 0xff)];

        result[8] = lookupTable[(int) (state[9] >>> 56) & 0xff] ^ lookupTable[256 + ((int) (state[11] >>> 48) & 0xff)]
                ^ lookupTable[512 + ((int) (state[13] >>> 40) & 0xff)] ^ lookupTable[768 + ((int) (state[3] >>> 32) & 0xff)]
                ^ lookupTable[1024 + ((int) (state[8] >>> 24) & 0xff)] ^ lookupTable[1280 + ((int) (state[10] >>> 16) & 0xff)]
                ^ lookupTable[1536 + ((int) (state[12] >>> 8) & 0xff)] ^ lookupTable[1792 + ((int) (state[14]) & 0xff)];

        result[9] = lookupTable[(int) (state[10] >>> 56) & 0xff] ^ lookupTable[256 + ((int) (state[12] >>> 48) & 0xff)]
                ^ lookupTable[512 + ((int) (state[14] >>> 40) & 0xff)] ^ lookupTable[768 + ((int) (state[4] >>> 32) & 0xff)]
                ^ lookupTable[1024 + ((int) (state[9] >>> 24) & 0xff)] ^ lookupTable[1280 + ((int) (state[11] >>> 16) & 0xff)]
                ^ lookupTable[1536 + ((int) (state[13] >>> 8) & 0xff)] ^ lookupTable[1792 + ((int) (state[15]) & 0xff)];

        result[10] = lookupTable[(int) (state[11] >>> 56) & 0xff] ^ lookupTable[256 + ((int) (state[13] >>> 48) & 0xff)]
                ^ lookupTable[512 + ((int) (state[15] >>> 40) & 0xff)] ^ lookupTable[768 + ((int) (state[5] >>> 32) & 0xff)]
                ^ lookupTable[1024 + ((int) (state[10] >>> 24) & 0xff)] ^ lookupTable[1280 + ((int) (state[12] >>> 16) & 0xff)]
                ^ lookupTable[1536 + ((int) (state[14] >>> 8) & 0xff)] ^ lookupTable[1792 + ((int) (state[0]) & 0xff)];

        result[11] = lookupTable[(int) (state[12] >>> 56) & 0xff] ^ lookupTable[256 + ((int) (state[14] >>> 48) & 0xff)]
                ^ lookupTable[512 + ((int) (state[0] >>> 40) & 0xff)] ^ lookupTable[768 + ((int) (state[6] >>> 32) & 0xff)]
                ^ lookupTable[1024 + ((int) (state[11] >>> 24) & 0xff)] ^ lookupTable[1280 + ((int) (state[13] >>> 16) & 0xff)]
                ^ lookupTable[1536 + ((int) (state[15] >>> 8) & 0xff)] ^ lookupTable[1792 + ((int) (state[1]) & 0xff)];

        result[12] = lookupTable[(int) (state[13] >>> 56) & 0xff] ^ lookupTable[256 + ((int) (state[15] >>> 48) & 0xff)]
                ^ lookupTable[512 + ((int) (state[1] >>> 40) & 0xff)] ^ lookupTable[768 + ((int) (state[7] >>> 32) & 0xff)]
                ^ lookupTable[1024 + ((int) (state[12] >>> 24) & 0xff)] ^ lookupTable[1280 + ((int) (state[14] >>> 16) & 0xff)]
                ^ lookupTable[1536 + ((int) (state[0] >>> 8) & 0xff)] ^ lookupTable[1792 + ((int) (state[2]) & 0xff)];

        result[13] = lookupTable[(int) (state[14] >>> 56) & 0xff] ^ lookupTable[256 + ((int) (state[0] >>> 48) & 0xff)]
                ^ lookupTable[512 + ((int) (state[2] >>> 40) & 0xff)] ^ lookupTable[768 + ((int) (state[8] >>> 32) & 0xff)]
                ^ lookupTable[1024 + ((int) (state[13] >>> 24) & 0xff)] ^ lookupTable[1280 + ((int) (state[15] >>> 16) & 0xff)]
                ^ lookupTable[1536 + ((int) (state[1] >>> 8) & 0xff)] ^ lookupTable[1792 + ((int) (state[3]) & 0xff)];

        result[14] = lookupTable[(int) (state[15] >>> 56) & 0xff] ^ lookupTable[256 + ((int) (state[1] >>> 48) & 0xff)]
                ^ lookupTable[512 + ((int) (state[3] >>> 40) & 0xff)] ^ lookupTable[768 + ((int) (state[9] >>> 32) & 0xff)]
                ^ lookupTable[1024 + ((int) (state[14] >>> 24) & 0xff)] ^ lookupTable[1280 + ((int) (state[0] >>> 16) & 0xff)]
                ^ lookupTable[1536 + ((int) (state[2] >>> 8) & 0xff)] ^ lookupTable[1792 + ((int) (state[4]) & 0xff)];

        // For word 15 every source except byte 4 wraps; for example, the top byte comes from
        // state[(15 + 1) mod 16] = state[0].
        result[15] = lookupTable[(int) (state[0] >>> 56) & 0xff] ^ lookupTable[256 + ((int) (state[2] >>> 48) & 0xff)]
                ^ lookupTable[512 + ((int) (state[4] >>> 40) & 0xff)] ^ lookupTable[768 + ((int) (state[10] >>> 32) & 0xff)]
                ^ lookupTable[1024 + ((int) (state[15] >>> 24) & 0xff)] ^ lookupTable[1280 + ((int) (state[1] >>> 16) & 0xff)]
                ^ lookupTable[1536 + ((int) (state[3] >>> 8) & 0xff)] ^ lookupTable[1792 + ((int) (state[5]) & 0xff)];

    }

    /**
     * Reads 16 longs, which is 128 bytes, from in starting at offset; the caller must supply that
     * many bytes. The new chain is the old chain XOR both transformation outputs, computed in
     * place in chainState. Every scratch array is overwritten here, so only chainState carries
     * anything from one block to the next.
     */
    public final void compressBlock(byte[] in, int offset) {

        // These locals alias the instance arrays, so every write below lands in the fields.
        long[] state = this.state;
        long[] altState = this.altState;
        long[] blockState = this.blockState;
        long[] keyState = this.keyState;
        // hashState is the inherited chainState itself, not a copy, so the final fold updates the
        // chain directly.
        long[] hashState = chainState;

        // state now holds the message words and feeds the message-only transformation. blockState
        // has to be derived from it (below) before the first xorLowConstants call changes state in
        // place.
        CryptoUtils.squashBytesToLongs(in, offset, state, 0, 16);

        // blockState = chain value XOR message block
        blockState[0] = hashState[0] ^ state[0];
        blockState[1] = hashState[1] ^ state[1];
        blockState[2] = hashState[2] ^ state[2];
        blockState[3] = hashState[3] ^ state[3];
        blockState[4] = hashState[4] ^ state[4];
        blockState[5] = hashState[5] ^ state[5];
        blockState[6] = hashState[6] ^ state[6];
        blockState[7] = hashState[7] ^ state[7];
        blockState[8] = hashState[8] ^ state[8];
        blockState[9] = hashState[9] ^ state[9];
        blockState[10] = hashState[10] ^ state[10];
        blockState[11] = hashState[11] ^ state[11];
        blockState[12] = hashState[12] ^ state[12];
        blockState[13] = hashState[13] ^ state[13];
        blockState[14] = hashState[14] ^ state[14];
        blockState[15] = hashState[15] ^ state[15];

        // Round 0 of the message-only transformation uses round value ~0 and writes into altState,
        // which frees state to be the target of the next round.
        xorLowConstants(state, 0xffffffffffffffffL);
        tableTransformAlt(state, altState);

        // Rounds alternate direction: odd rounds write from altState back into state, and round r
        // uses the complement of r (here 1).
        xorLowConstants(altState, 0xfffffffffffffffeL);
        tableTransformAlt(altState, state);

        // Round 2 goes from state to altState again; each later pair repeats this pattern with the
        // round value one lower.
        xorLowConstants(state, 0xfffffffffffffffdL);
        tableTransformAlt(state, altState);

        xorLowConstants(altState, 0xfffffffffffffffcL);
        tableTransformAlt(altState, state);

        xorLowConstants(state, 0xfffffffffffffffbL);
        tableTransformAlt(state, altState);

        xorLowConstants(altState, 0xfffffffffffffffaL);
        tableTransformAlt(altState, state);

        xorLowConstants(state, 0xfffffffffffffff9L);
        tableTransformAlt(state, altState);

        xorLowConstants(altState, 0xfffffffffffffff8L);
        tableTransformAlt(altState, state);

        xorLowConstants(state, 0xfffffffffffffff7L);
        tableTransformAlt(state, altState);

        xorLowConstants(altState, 0xfffffffffffffff6L);
        tableTransformAlt(altState, state);

        xorLowConstants(state, 0xfffffffffffffff5L);
        tableTransformAlt(state, altState);

        xorLowConstants(altState, 0xfffffffffffffff4L);
        tableTransformAlt(altState, state);

        xorLowConstants(state, 0xfffffffffffffff3L);
        tableTransformAlt(state, altState);

        xorLowConstants(altState, 0xfffffffffffffff2L);
        // Round 13 (low byte 0xf2) writes into keyState instead of state, so the result survives
        // while state and altState are reused by the second transformation.
        tableTransformAlt(altState, keyState);

        // round 0 constants for the blockState transformation

        blockState[1] ^= 0x10L << 56;
        // Together with the line above, these XORs equal xorRowConstants(blockState, 0), the
        // round-0 constants; word 0 is skipped because its constant is zero.
        blockState[2] ^= 0x20L << 56;
        blockState[3] ^= 0x30L << 56;
        blockState[4] ^= 0x40L << 56;
        blockState[5] ^= 0x50L << 56;
        blockState[6] ^= 0x60L << 56;
        blockState[7] ^= 0x70L << 56;
        blockState[8] ^= 0x80L << 56;
        blockState[9] ^= 0x90L << 56;
        blockState[10] ^= 0xa0L << 56;
        blockState[11] ^= 0xb0L << 56;
        blockState[12] ^= 0xc0L << 56;
        blockState[13] ^= 0xd0L << 56;
        blockState[14] ^= 0xe0L << 56;
        blockState[15] ^= 0xf0L << 56;

        // Round 0 of the second transformation reads blockState and writes state, leaving
        // blockState as it is. Each following pair XORs round r's constant r << 56 into the buffer
        // just written, then transforms it into the other buffer.
        tableTransform(blockState, state);
        xorRowConstants(state, 0x1L << 56);
        tableTransform(state, altState);
        xorRowConstants(altState, 0x2L << 56);
        tableTransform(altState, state);
        xorRowConstants(state, 0x3L << 56);
        tableTransform(state, altState);
        xorRowConstants(altState, 0x4L << 56);
        tableTransform(altState, state);
        xorRowConstants(state, 0x5L << 56);
        tableTransform(state, altState);
        xorRowConstants(altState, 0x6L << 56);
        tableTransform(altState, state);
        xorRowConstants(state, 0x7L << 56);
        tableTransform(state, altState);
        xorRowConstants(altState, 0x8L << 56);
        tableTransform(altState, state);
        xorRowConstants(state, 0x9L << 56);
        tableTransform(state, altState);
        xorRowConstants(altState, 0xaL << 56);
        tableTransform(altState, state);
        xorRowConstants(state, 0xbL << 56);
        tableTransform(state, altState);
        xorRowConstants(altState, 0xcL << 56);
        tableTransform(altState, state);
        xorRowConstants(state, 0xdL << 56);
        // Round 13 is the last one. Because round 0 wrote state, every odd round ends in altState,
        // so the fold below reads the result from altState.
        tableTransform(state, altState);

        // fold both transformation results into the chain value

        hashState[0] ^= keyState[0] ^ altState[0];
        // Together with the line above, this makes new chain = old chain XOR keyState XOR
        // altState, word by word. The order of the XORs does not matter, but both transformations
        // must have finished first.
        hashState[1] ^= keyState[1] ^ altState[1];
        hashState[2] ^= keyState[2] ^ altState[2];
        hashState[3] ^= keyState[3] ^ altState[3];
        hashState[4] ^= keyState[4] ^ altState[4];
        hashState[5] ^= keyState[5] ^ altState[5];
        hashState[6] ^= keyState[6] ^ altState[6];
        hashState[7] ^= keyState[7] ^ altState[7];
        hashState[8] ^= keyState[8] ^ altState[8];
        hashState[9] ^= keyState[9] ^ altState[9];
        hashState[10] ^= keyState[10] ^ altState[10];
        hashState[11] ^= keyState[11] ^ altState[11];
        hashState[12] ^= keyState[12] ^ altState[12];
        hashState[13] ^= keyState[13] ^ altState[13];
        hashState[14] ^= keyState[14] ^ altState[14];
        hashState[15] ^= keyState[15] ^ altState[15];

    }

    // output transformation: transforms a copy of the chain value, XORs it back and
    // writes the trailing digest bytes
    public void emitDigest(final byte[] out, int offset) {
        // The rounds run on a copy because the original chain words are still needed for the XOR
        // back. The round sequence is the same as the second transformation in compressBlock, with
        // the round-0 constants applied through xorRowConstants with 0.
        long[] hashState = chainState.clone();

        xorRowConstants(hashState, 0);
        // Round 0 writes altState; emitDigest uses the instance arrays state and altState as
        // scratch, overwriting whatever compressBlock left in them.
        tableTransform(hashState, altState);

        // Each iteration runs two rounds, so lcv = 1, 3, ..., 11 covers rounds 1 to 12. The result
        // ends in altState, and the loop stops before round 13.
        for (long lcv = 0x1L; lcv < 0xdL; lcv += 2L) {
            xorRowConstants(altState, lcv << 56);
            tableTransform(altState, state);
            xorRowConstants(state, (lcv + 1L) << 56);
            tableTransform(state, altState);
        }

        xorRowConstants(altState, 0xdL << 56);
        // Round 13 writes into hashState, the copy, which is free again because round 0 already
        // consumed it.
        tableTransform(altState, hashState);

        // Folds the transformation output into chainState itself, so after this call chainState no
        // longer holds the running chain of the message.
        for (int i = 0; i < 16; ++i) {
            chainState[i] ^= hashState[i];
        }

        // Serialises only the trailing digestBuffer.length / 8 chain words into digestBuffer from
        // index 0. With a 64-byte digestBuffer that is words 8 to 15, written as 64 bytes.
        CryptoUtils.spreadLongsToBytes(chainState, chainState.length - (digestBuffer.length >>> 3), digestBuffer, 0, (digestBuffer.length >>> 3));

        // Copies the last digestLength bytes, so a shorter digest is the tail of the buffer. With
        // 64 buffer bytes and digestLength 48, bytes 16 to 63 go to out; out must have
        // digestLength bytes free from offset.
        System.arraycopy(digestBuffer, digestBuffer.length - digestLength, out, offset, digestLength);

    }

    public void engineReset() {
        // The inherited reset runs first, then the four scratch arrays are zeroed, so no round
        // values from an earlier message remain in this object.
        super.engineReset();

        CryptoUtils.zeroBlock(altState);
        CryptoUtils.zeroBlock(this.state);
        CryptoUtils.zeroBlock(this.keyState);
        CryptoUtils.zeroBlock(this.blockState);
    }

    public Object clone() {
        WideBlockDigest clone = (WideBlockDigest) super.clone();
        // Copies the four scratch arrays so the clone gets its own buffers instead of sharing them
        // with this object; inherited fields are left to super.clone.
        clone.altState = this.altState.clone();
        clone.state = this.state.clone();
        clone.keyState = this.keyState.clone();
        clone.blockState = this.blockState.clone();
        return clone;
    }

}
