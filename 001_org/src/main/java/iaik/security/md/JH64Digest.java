/*
 * Implements a hash compression over a 1024-bit state held in sixteen long fields, using a fixed
 * 42-round permutation driven by a table of 168 constant longs. Each 64-byte block given to
 * processBlock is XORed into lanes lane0..lane7, then the state is permuted, then the same block is
 * XORed into lanes lane8..lane15. engineReset() reloads the lanes from sixteen longs decoded from
 * the constructor's initial-state bytes. writeDigest emits the trailing digestLength bytes of the
 * final lanes. The permutation works in place on the instance fields and uses chi as scratch, so
 * every call mutates shared instance state.
 */
package iaik.security.md;

import iaik.utils.CryptoUtils;

final class JH64Digest extends JH64PaddedDigest {

    /**
     * 168 constant longs, four per round: the loop in permute reads 28 per seven-round pass, and
     * six passes give 42 rounds.
     */
    private static final long[] roundConstants;

    static {
        roundConstants = new long[168];
        // Decodes 168 little-endian longs (1344 bytes) from roundConstantBytes, starting at index 0,
        // so it must hold at least that many bytes.
        CryptoUtils.squashBytesToLongsLE(roundConstantBytes, 0, roundConstants, 0, roundConstants.length);
    }

    /**
     * Output staging buffer. Its length is the first constructor argument rounded up to a multiple
     * of 8, and writeDigest fills all of it from the trailing lanes.
     */
    private byte[] output;
    /**
     * One message block as eight longs. processBlock XORs it into both halves of the state, so it
     * must not change between those two XORs.
     */
    private long[] block;
    /**
     * Two-slot scratch for the round function, one slot per lane group in each half-round.
     */
    private long[] chi;

    /**
     * Sixteen state lanes lane0..lane15, in the order used by engineReset and writeDigest. Rounds
     * handle the even lanes (lane0, lane2, ..., lane14) and the odd lanes (lane1, lane3, ..., lane15)
     * as two halves in turn. Within the even half, lane0, lane4, lane8, lane12 form one group and
     * lane2, lane6, lane10, lane14 the other; the odd half splits the same way into lane1, lane5,
     * lane9, lane13 and lane3, lane7, lane11, lane15.
     */
    private long lane0;
    private long lane1;
    private long lane2;
    private long lane3;
    private long lane4;
    private long lane5;
    private long lane6;
    private long lane7;
    private long lane8;
    private long lane9;
    private long lane10;
    private long lane11;
    private long lane12;
    private long lane13;
    private long lane14;
    private long lane15;

    /**
     * Initial lanes, filled once in the constructor; engineReset copies them back into lane0..lane15.
     */
    private final long[] initialLanes = new long[16];

    /**
     * Swaps each pair of adjacent bits, so 0b10 becomes 0b01. Applying it twice restores the
     * input, and the same holds for swap2 through swap32 below.
     */
    private static long swap1(long x) {
        return (x & 0x5555555555555555L) << 1L
                | (x & 0xAAAAAAAAAAAAAAAAL) >>> 1L;
    }

    /**
     * Swaps adjacent 2-bit groups, so 0b0011 becomes 0b1100.
     */
    private static long swap2(long x) {
        return (x & 0x3333333333333333L) << 2L
                | (x & 0xCCCCCCCCCCCCCCCCL) >>> 2L;
    }

    /**
     * Swaps the two nibbles of every byte, so 0x12 becomes 0x21.
     */
    private static long swap4(long x) {
        return (x & 0x0F0F0F0F0F0F0F0FL) << 4L
                | (x & 0xF0F0F0F0F0F0F0F0L) >>> 4L;
    }

    /**
     * Swaps the two bytes within each 16-bit unit, so 0x1234 becomes 0x3412.
     */
    private static long swap8(long x) {
        return (x & 0x00FF00FF00FF00FFL) << 8L
                | (x & 0xFF00FF00FF00FF00L) >>> 8L;
    }

    /**
     * Swaps the 16-bit halves of each 32-bit unit, so 0x00001111 becomes 0x11110000.
     */
    private static long swap16(long x) {
        return (x & 0x0000FFFF0000FFFFL) << 16L
                | (x & 0xFFFF0000FFFF0000L) >>> 16L;
    }

    /**
     * Swaps the two 32-bit halves, so 0x0000000100000002 becomes 0x0000000200000001.
     */
    private static long swap32(long x) {
        return (x << 32L) | (x >>> 32L);
    }

    // Each iteration runs seven rounds over both lane halves; the seventh round
    // swaps whole lanes between the halves instead of permuting bits.
    private void permute(long[] chi) {
        // round indexes the constant table and steps by 28 (seven rounds of four constants), so
        // the loop ends exactly at 168.
        int round = 0;
        while (round < 168) {
            long c0;
            long c1;
            long tmp;

            // Round 1, even half: the constants at offsets 0 and 2 drive groups
            // lane0,lane4,lane8,lane12 and lane2,lane6,lane10,lane14. The odd half below uses
            // offsets 1 and 3, and each later round moves all four offsets up by 4.
            c0 = roundConstants[round + 0x00];
            c1 = roundConstants[round + 0x02];
            // The nonlinear step starts with lane12 and lane14 inverted, and the ANDs and ORs that
            // follow rely on that.
            lane12 = ~lane12;
            lane14 = ~lane14;
            // The constant enters lane0 only at bit positions where lane8 is zero.
            lane0 = lane0 ^ (c0 & ~lane8);
            lane2 = lane2 ^ (c1 & ~lane10);
            // chi keeps c0 ^ (lane0 & lane4) because lane0 and lane4 are overwritten before this value
            // is needed again for lane4 and lane8 at the end of the nonlinear step.
            chi[0] = c0 ^ ((lane0) & lane4);
            chi[1] = c1 ^ ((lane2) & lane6);
            lane0 = lane0 ^ ((lane8) & lane12);
            lane2 = lane2 ^ ((lane10) & lane14);
            lane12 = lane12 ^ ((~lane4) & lane8);
            lane14 = lane14 ^ ((~lane6) & lane10);
            lane4 = lane4 ^ ((lane0) & lane8);
            lane6 = lane6 ^ ((lane2) & lane10);
            lane8 = lane8 ^ ((lane0) & ~lane12);
            lane10 = lane10 ^ ((lane2) & ~lane14);
            lane0 = lane0 ^ ((lane4) | lane12);
            lane2 = lane2 ^ ((lane6) | lane14);
            lane12 = lane12 ^ ((lane4) & lane8);
            lane14 = lane14 ^ ((lane6) & lane10);
            lane4 = lane4 ^ ((chi[0]) & lane0);
            lane6 = lane6 ^ ((chi[1]) & lane2);
            lane8 = lane8 ^ chi[0];
            lane10 = lane10 ^ chi[1];
            // Linear mixing between the two groups. The order of these eight XORs matters, because
            // each one reads lanes already updated by the lines above it.
            lane2 = lane2 ^ lane4;
            lane6 = lane6 ^ lane8;
            lane10 = lane10 ^ (lane0 ^ lane12);
            lane14 = lane14 ^ lane0;
            lane0 = lane0 ^ lane6;
            lane4 = lane4 ^ lane10;
            lane8 = lane8 ^ (lane2 ^ lane14);
            lane12 = lane12 ^ lane2;
            // Only the lane2,lane6,lane10,lane14 group is bit-permuted. Round 1 swaps single bits,
            // and rounds 2 to 6 use swap2, swap4, swap8, swap16 and swap32 in turn.
            lane2 = swap1(lane2);
            lane6 = swap1(lane6);
            lane10 = swap1(lane10);
            lane14 = swap1(lane14);

            // Odd half of round 1: the same steps run on the odd lanes with the constants at
            // offsets 1 and 3.
            c0 = roundConstants[round + 0x01];
            c1 = roundConstants[round + 0x03];
            lane13 = ~lane13;
            lane15 = ~lane15;
            lane1 = lane1 ^ (c0 & ~lane9);
            lane3 = lane3 ^ (c1 & ~lane11);
            chi[0] = c0 ^ ((lane1) & lane5);
            chi[1] = c1 ^ ((lane3) & lane7);
            lane1 = lane1 ^ ((lane9) & lane13);
            lane3 = lane3 ^ ((lane11) & lane15);
            lane13 = lane13 ^ ((~lane5) & lane9);
            lane15 = lane15 ^ ((~lane7) & lane11);
            lane5 = lane5 ^ ((lane1) & lane9);
            lane7 = lane7 ^ ((lane3) & lane11);
            lane9 = lane9 ^ ((lane1) & ~lane13);
            lane11 = lane11 ^ ((lane3) & ~lane15);
            lane1 = lane1 ^ ((lane5) | lane13);
            lane3 = lane3 ^ ((lane7) | lane15);
            lane13 = lane13 ^ ((lane5) & lane9);
            lane15 = lane15 ^ ((lane7) & lane11);
            lane5 = lane5 ^ ((chi[0]) & lane1);
            lane7 = lane7 ^ ((chi[1]) & lane3);
            lane9 = lane9 ^ chi[0];
            lane11 = lane11 ^ chi[1];
            lane3 = lane3 ^ lane5;
            lane7 = lane7 ^ lane9;
            lane11 = lane11 ^ (lane1 ^ lane13);
            lane15 = lane15 ^ lane1;
            lane1 = lane1 ^ lane7;
            lane5 = lane5 ^ lane11;
            lane9 = lane9 ^ (lane3 ^ lane15);
            lane13 = lane13 ^ lane3;
            lane3 = swap1(lane3);
            lane7 = swap1(lane7);
            lane11 = swap1(lane11);
            lane15 = swap1(lane15);

            // Round 2 reads offsets 4 to 7, and its swap moves 2-bit groups.
            c0 = roundConstants[round + 0x04];
            c1 = roundConstants[round + 0x06];
            lane12 = ~lane12;
            lane14 = ~lane14;
            lane0 = lane0 ^ (c0 & ~lane8);
            lane2 = lane2 ^ (c1 & ~lane10);
            chi[0] = c0 ^ ((lane0) & lane4);
            chi[1] = c1 ^ ((lane2) & lane6);
            lane0 = lane0 ^ ((lane8) & lane12);
            lane2 = lane2 ^ ((lane10) & lane14);
            lane12 = lane12 ^ ((~lane4) & lane8);
            lane14 = lane14 ^ ((~lane6) & lane10);
            lane4 = lane4 ^ ((lane0) & lane8);
            lane6 = lane6 ^ ((lane2) & lane10);
            lane8 = lane8 ^ ((lane0) & ~lane12);
            lane10 = lane10 ^ ((lane2) & ~lane14);
            lane0 = lane0 ^ ((lane4) | lane12);
            lane2 = lane2 ^ ((lane6) | lane14);
            lane12 = lane12 ^ ((lane4) & lane8);
            lane14 = lane14 ^ ((lane6) & lane10);
            lane4 = lane4 ^ ((chi[0]) & lane0);
            lane6 = lane6 ^ ((chi[1]) & lane2);
            lane8 = lane8 ^ chi[0];
            lane10 = lane10 ^ chi[1];
            lane2 = lane2 ^ lane4;
            lane6 = lane6 ^ lane8;
            lane10 = lane10 ^ (lane0 ^ lane12);
            lane14 = lane14 ^ lane0;
            lane0 = lane0 ^ lane6;
            lane4 = lane4 ^ lane10;
            lane8 = lane8 ^ (lane2 ^ lane14);
            lane12 = lane12 ^ lane2;
            lane2 = swap2(lane2);
            lane6 = swap2(lane6);
            lane10 = swap2(lane10);
            lane14 = swap2(lane14);

            c0 = roundConstants[round + 0x05];
            c1 = roundConstants[round + 0x07];
            lane13 = ~lane13;
            lane15 = ~lane15;
            lane1 = lane1 ^ (c0 & ~lane9);
            lane3 = lane3 ^ (c1 & ~lane11);
            chi[0] = c0 ^ ((lane1) & lane5);
            chi[1] = c1 ^ ((lane3) & lane7);
            lane1 = lane1 ^ ((lane9) & lane13);
            lane3 = lane3 ^ ((lane11) & lane15);
            lane13 = lane13 ^ ((~lane5) & lane9);
            lane15 = lane15 ^ ((~lane7) & lane11);
            lane5 = lane5 ^ ((lane1) & lane9);
            lane7 = lane7 ^ ((lane3) & lane11);
            lane9 = lane9 ^ ((lane1) & ~lane13);
            lane11 = lane11 ^ ((lane3) & ~lane15);
            lane1 = lane1 ^ ((lane5) | lane13);
            lane3 = lane3 ^ ((lane7) | lane15);
            lane13 = lane13 ^ ((lane5) & lane9);
            lane15 = lane15 ^ ((lane7) & lane11);
            lane5 = lane5 ^ ((chi[0]) & lane1);
            lane7 = lane7 ^ ((chi[1]) & lane3);
            lane9 = lane9 ^ chi[0];
            lane11 = lane11 ^ chi[1];
            lane3 = lane3 ^ lane5;
            lane7 = lane7 ^ lane9;
            lane11 = lane11 ^ (lane1 ^ lane13);
            lane15 = lane15 ^ lane1;
            lane1 = lane1 ^ lane7;
            lane5 = lane5 ^ lane11;
            lane9 = lane9 ^ (lane3 ^ lane15);
            lane13 = lane13 ^ lane3;
            lane3 = swap2(lane3);
            lane7 = swap2(lane7);
            lane11 = swap2(lane11);
            lane15 = swap2(lane15);

            // Round 3 reads offsets 8 to 11 and swaps nibbles.
            c0 = roundConstants[round + 0x08];
            c1 = roundConstants[round + 0x0A];
            lane12 = ~lane12;
            lane14 = ~lane14;
            lane0 = lane0 ^ (c0 & ~lane8);
            lane2 = lane2 ^ (c1 & ~lane10);
            chi[0] = c0 ^ ((lane0) & lane4);
            chi[1] = c1 ^ ((lane2) & lane6);
            lane0 = lane0 ^ ((lane8) & lane12);
            lane2 = lane2 ^ ((lane10) & lane14);
            lane12 = lane12 ^ ((~lane4) & lane8);
            lane14 = lane14 ^ ((~lane6) & lane10);
            lane4 = lane4 ^ ((lane0) & lane8);
            lane6 = lane6 ^ ((lane2) & lane10);
            lane8 = lane8 ^ ((lane0) & ~lane12);
            lane10 = lane10 ^ ((lane2) & ~lane14);
            lane0 = lane0 ^ ((lane4) | lane12);
            lane2 = lane2 ^ ((lane6) | lane14);
            lane12 = lane12 ^ ((lane4) & lane8);
            lane14 = lane14 ^ ((lane6) & lane10);
            lane4 = lane4 ^ ((chi[0]) & lane0);
            lane6 = lane6 ^ ((chi[1]) & lane2);
            lane8 = lane8 ^ chi[0];
            lane10 = lane10 ^ chi[1];
            lane2 = lane2 ^ lane4;
            lane6 = lane6 ^ lane8;
            lane10 = lane10 ^ (lane0 ^ lane12);
            lane14 = lane14 ^ lane0;
            lane0 = lane0 ^ lane6;
            lane4 = lane4 ^ lane10;
            lane8 = lane8 ^ (lane2 ^ lane14);
            lane12 = lane12 ^ lane2;
            lane2 = swap4(lane2);
            lane6 = swap4(lane6);
            lane10 = swap4(lane10);
            lane14 = swap4(lane14);

            c0 = roundConstants[round + 0x09];
            c1 = roundConstants[round + 0x0B];
            lane13 = ~lane13;
            lane15 = ~lane15;
            lane1 = lane1 ^ (c0 & ~lane9);
            lane3 = lane3 ^ (c1 & ~lane11);
            chi[0] = c0 ^ ((lane1) & lane5);
            chi[1] = c1 ^ ((lane3) & lane7);
            lane1 = lane1 ^ ((lane9) & lane13);
            lane3 = lane3 ^ ((lane11) & lane15);
            lane13 = lane13 ^ ((~lane5) & lane9);
            lane15 = lane15 ^ ((~lane7) & lane11);
            lane5 = lane5 ^ ((lane1) & lane9);
            lane7 = lane7 ^ ((lane3) & lane11);
            lane9 = lane9 ^ ((lane1) & ~lane13);
            lane11 = lane11 ^ ((lane3) & ~lane15);
            lane1 = lane1 ^ ((lane5) | lane13);
            lane3 = lane3 ^ ((lane7) | lane15);
            lane13 = lane13 ^ ((lane5) & lane9);
            lane15 = lane15 ^ ((lane7) & lane11);
            lane5 = lane5 ^ ((chi[0]) & lane1);
            lane7 = lane7 ^ ((chi[1]) & lane3);
            lane9 = lane9 ^ chi[0];
            lane11 = lane11 ^ chi[1];
            lane3 = lane3 ^ lane5;
            lane7 = lane7 ^ lane9;
            lane11 = lane11 ^ (lane1 ^ lane13);
            lane15 = lane15 ^ lane1;
            lane1 = lane1 ^ lane7;
            lane5 = lane5 ^ lane11;
            lane9 = lane9 ^ (lane3 ^ lane15);
            lane13 = lane13 ^ lane3;
            lane3 = swap4(lane3);
            lane7 = swap4(lane7);
            lane11 = swap4(lane11);
            lane15 = swap4(lane15);

            // Round 4 reads offsets 12 to 15 and swaps bytes.
            c0 = roundConstants[round + 0x0C];
            c1 = roundConstants[round + 0x0E];
            lane12 = ~lane12;
            lane14 = ~lane14;
            lane0 = lane0 ^ (c0 & ~lane8);
            lane2 = lane2 ^ (c1 & ~lane10);
            chi[0] = c0 ^ ((lane0) & lane4);
            chi[1] = c1 ^ ((lane2) & lane6);
            lane0 = lane0 ^ ((lane8) & lane12);
            lane2 = lane2 ^ ((lane10) & lane14);
            lane12 = lane12 ^ ((~lane4) & lane8);
            lane14 = lane14 ^ ((~lane6) & lane10);
            lane4 = lane4 ^ ((lane0) & lane8);
            lane6 = lane6 ^ ((lane2) & lane10);
            lane8 = lane8 ^ ((lane0) & ~lane12);
            lane10 = lane10 ^ ((lane2) & ~lane14);
            lane0 = lane0 ^ ((lane4) | lane12);
            lane2 = lane2 ^ ((lane6) | lane14);
            lane12 = lane12 ^ ((lane4) & lane8);
            lane14 = lane14 ^ ((lane6) & lane10);
            lane4 = lane4 ^ ((chi[0]) & lane0);
            lane6 = lane6 ^ ((chi[1]) & lane2);
            lane8 = lane8 ^ chi[0];
            lane10 = lane10 ^ chi[1];
            lane2 = lane2 ^ lane4;
            lane6 = lane6 ^ lane8;
            lane10 = lane10 ^ (lane0 ^ lane12);
            lane14 = lane14 ^ lane0;
            lane0 = lane0 ^ lane6;
            lane4 = lane4 ^ lane10;
            lane8 = lane8 ^ (lane2 ^ lane14);
            lane12 = lane12 ^ lane2;
            lane2 = swap8(lane2);
            lane6 = swap8(lane6);
            lane10 = swap8(lane10);
            lane14 = swap8(lane14);

            c0 = roundConstants[round + 0x0D];
            c1 = roundConstants[round + 0x0F];
            lane13 = ~lane13;
            lane15 = ~lane15;
            lane1 = lane1 ^ (c0 & ~lane9);
            lane3 = lane3 ^ (c1 & ~lane11);
            chi[0] = c0 ^ ((lane1) & lane5);
            chi[1] = c1 ^ ((lane3) & lane7);
            lane1 = lane1 ^ ((lane9) & lane13);
            lane3 = lane3 ^ ((lane11) & lane15);
            lane13 = lane13 ^ ((~lane5) & lane9);
            lane15 = lane15 ^ ((~lane7) & lane11);
            lane5 = lane5 ^ ((lane1) & lane9);
            lane7 = lane7 ^ ((lane3) & lane11);
            lane9 = lane9 ^ ((lane1) & ~lane13);
            lane11 = lane11 ^ ((lane3) & ~lane15);
            lane1 = lane1 ^ ((lane5) | lane13);
            lane3 = lane3 ^ ((lane7) | lane15);
            lane13 = lane13 ^ ((lane5) & lane9);
            lane15 = lane15 ^ ((lane7) & lane11);
            lane5 = lane5 ^ ((chi[0]) & lane1);
            lane7 = lane7 ^ ((chi[1]) & lane3);
            lane9 = lane9 ^ chi[0];
            lane11 = lane11 ^ chi[1];
            lane3 = lane3 ^ lane5;
            lane7 = lane7 ^ lane9;
            lane11 = lane11 ^ (lane1 ^ lane13);
            lane15 = lane15 ^ lane1;
            lane1 = lane1 ^ lane7;
            lane5 = lane5 ^ lane11;
            lane9 = lane9 ^ (lane3 ^ lane15);
            lane13 = lane13 ^ lane3;
            lane3 = swap8(lane3);
            lane7 = swap8(lane7);
            lane11 = swap8(lane11);
            lane15 = swap8(lane15);

            // Round 5 reads offsets 16 to 19 and swaps 16-bit units.
            c0 = roundConstants[round + 0x10];
            c1 = roundConstants[round + 0x12];
            lane12 = ~lane12;
            lane14 = ~lane14;
            lane0 = lane0 ^ (c0 & ~lane8);
            lane2 = lane2 ^ (c1 & ~lane10);
            chi[0] = c0 ^ ((lane0) & lane4);
            chi[1] = c1 ^ ((lane2) & lane6);
            lane0 = lane0 ^ ((lane8) & lane12);
            lane2 = lane2 ^ ((lane10) & lane14);
            lane12 = lane12 ^ ((~lane4) & lane8);
            lane14 = lane14 ^ ((~lane6) & lane10);
            lane4 = lane4 ^ ((lane0) & lane8);
            lane6 = lane6 ^ ((lane2) & lane10);
            lane8 = lane8 ^ ((lane0) & ~lane12);
            lane10 = lane10 ^ ((lane2) & ~lane14);
            lane0 = lane0 ^ ((lane4) | lane12);
            lane2 = lane2 ^ ((lane6) | lane14);
            lane12 = lane12 ^ ((lane4) & lane8);
            lane14 = lane14 ^ ((lane6) & lane10);
            lane4 = lane4 ^ ((chi[0]) & lane0);
            lane6 = lane6 ^ ((chi[1]) & lane2);
            lane8 = lane8 ^ chi[0];
            lane10 = lane10 ^ chi[1];
            lane2 = lane2 ^ lane4;
            lane6 = lane6 ^ lane8;
            lane10 = lane10 ^ (lane0 ^ lane12);
            lane14 = lane14 ^ lane0;
            lane0 = lane0 ^ lane6;
            lane4 = lane4 ^ lane10;
            lane8 = lane8 ^ (lane2 ^ lane14);
            lane12 = lane12 ^ lane2;
            lane2 = swap16(lane2);
            lane6 = swap16(lane6);
            lane10 = swap16(lane10);
            lane14 = swap16(lane14);

            c0 = roundConstants[round + 0x11];
            c1 = roundConstants[round + 0x13];
            lane13 = ~lane13;
            lane15 = ~lane15;
            lane1 = lane1 ^ (c0 & ~lane9);
            lane3 = lane3 ^ (c1 & ~lane11);
            chi[0] = c0 ^ ((lane1) & lane5);
            chi[1] = c1 ^ ((lane3) & lane7);
            lane1 = lane1 ^ ((lane9) & lane13);
            lane3 = lane3 ^ ((lane11) & lane15);
            lane13 = lane13 ^ ((~lane5) & lane9);
            lane15 = lane15 ^ ((~lane7) & lane11);
            lane5 = lane5 ^ ((lane1) & lane9);
            lane7 = lane7 ^ ((lane3) & lane11);
            lane9 = lane9 ^ ((lane1) & ~lane13);
            lane11 = lane11 ^ ((lane3) & ~lane15);
            lane1 = lane1 ^ ((lane5) | lane13);
            lane3 = lane3 ^ ((lane7) | lane15);
            lane13 = lane13 ^ ((lane5) & lane9);
            lane15 = lane15 ^ ((lane7) & lane11);
            lane5 = lane5 ^ ((chi[0]) & lane1);
            lane7 = lane7 ^ ((chi[1]) & lane3);
            lane9 = lane9 ^ chi[0];
            lane11 = lane11 ^ chi[1];
            lane3 = lane3 ^ lane5;
            lane7 = lane7 ^ lane9;
            lane11 = lane11 ^ (lane1 ^ lane13);
            lane15 = lane15 ^ lane1;
            lane1 = lane1 ^ lane7;
            lane5 = lane5 ^ lane11;
            lane9 = lane9 ^ (lane3 ^ lane15);
            lane13 = lane13 ^ lane3;
            lane3 = swap16(lane3);
            lane7 = swap16(lane7);
            lane11 = swap16(lane11);
            lane15 = swap16(lane15);

            // Round 6 reads offsets 20 to 23 and swaps 32-bit halves.
            c0 = roundConstants[round + 0x14];
            c1 = roundConstants[round + 0x16];
            lane12 = ~lane12;
            lane14 = ~lane14;
            lane0 = lane0 ^ (c0 & ~lane8);
            lane2 = lane2 ^ (c1 & ~lane10);
            chi[0] = c0 ^ ((lane0) & lane4);
            chi[1] = c1 ^ ((lane2) & lane6);
            lane0 = lane0 ^ ((lane8) & lane12);
            lane2 = lane2 ^ ((lane10) & lane14);
            lane12 = lane12 ^ ((~lane4) & lane8);
            lane14 = lane14 ^ ((~lane6) & lane10);
            lane4 = lane4 ^ ((lane0) & lane8);
            lane6 = lane6 ^ ((lane2) & lane10);
            lane8 = lane8 ^ ((lane0) & ~lane12);
            lane10 = lane10 ^ ((lane2) & ~lane14);
            lane0 = lane0 ^ ((lane4) | lane12);
            lane2 = lane2 ^ ((lane6) | lane14);
            lane12 = lane12 ^ ((lane4) & lane8);
            lane14 = lane14 ^ ((lane6) & lane10);
            lane4 = lane4 ^ ((chi[0]) & lane0);
            lane6 = lane6 ^ ((chi[1]) & lane2);
            lane8 = lane8 ^ chi[0];
            lane10 = lane10 ^ chi[1];
            lane2 = lane2 ^ lane4;
            lane6 = lane6 ^ lane8;
            lane10 = lane10 ^ (lane0 ^ lane12);
            lane14 = lane14 ^ lane0;
            lane0 = lane0 ^ lane6;
            lane4 = lane4 ^ lane10;
            lane8 = lane8 ^ (lane2 ^ lane14);
            lane12 = lane12 ^ lane2;
            lane2 = swap32(lane2);
            lane6 = swap32(lane6);
            lane10 = swap32(lane10);
            lane14 = swap32(lane14);

            c0 = roundConstants[round + 0x15];
            c1 = roundConstants[round + 0x17];
            lane13 = ~lane13;
            lane15 = ~lane15;
            lane1 = lane1 ^ (c0 & ~lane9);
            lane3 = lane3 ^ (c1 & ~lane11);
            chi[0] = c0 ^ ((lane1) & lane5);
            chi[1] = c1 ^ ((lane3) & lane7);
            lane1 = lane1 ^ ((lane9) & lane13);
            lane3 = lane3 ^ ((lane11) & lane15);
            lane13 = lane13 ^ ((~lane5) & lane9);
            lane15 = lane15 ^ ((~lane7) & lane11);
            lane5 = lane5 ^ ((lane1) & lane9);
            lane7 = lane7 ^ ((lane3) & lane11);
            lane9 = lane9 ^ ((lane1) & ~lane13);
            lane11 = lane11 ^ ((lane3) & ~lane15);
            lane1 = lane1 ^ ((lane5) | lane13);
            lane3 = lane3 ^ ((lane7) | lane15);
            lane13 = lane13 ^ ((lane5) & lane9);
            lane15 = lane15 ^ ((lane7) & lane11);
            lane5 = lane5 ^ ((chi[0]) & lane1);
            lane7 = lane7 ^ ((chi[1]) & lane3);
            lane9 = lane9 ^ chi[0];
            lane11 = lane11 ^ chi[1];
            lane3 = lane3 ^ lane5;
            lane7 = lane7 ^ lane9;
            lane11 = lane11 ^ (lane1 ^ lane13);
            lane15 = lane15 ^ lane1;
            lane1 = lane1 ^ lane7;
            lane5 = lane5 ^ lane11;
            lane9 = lane9 ^ (lane3 ^ lane15);
            lane13 = lane13 ^ lane3;
            lane3 = swap32(lane3);
            lane7 = swap32(lane7);
            lane11 = swap32(lane11);
            lane15 = swap32(lane15);

            // Round 7 reads offsets 24 to 27 and has no swap inside lanes; its permutation is the
            // lane exchange after the odd half.
            c0 = roundConstants[round + 0x18];
            c1 = roundConstants[round + 0x1A];
            lane12 = ~lane12;
            lane14 = ~lane14;
            lane0 = lane0 ^ (c0 & ~lane8);
            lane2 = lane2 ^ (c1 & ~lane10);
            chi[0] = c0 ^ ((lane0) & lane4);
            chi[1] = c1 ^ ((lane2) & lane6);
            lane0 = lane0 ^ ((lane8) & lane12);
            lane2 = lane2 ^ ((lane10) & lane14);
            lane12 = lane12 ^ ((~lane4) & lane8);
            lane14 = lane14 ^ ((~lane6) & lane10);
            lane4 = lane4 ^ ((lane0) & lane8);
            lane6 = lane6 ^ ((lane2) & lane10);
            lane8 = lane8 ^ ((lane0) & ~lane12);
            lane10 = lane10 ^ ((lane2) & ~lane14);
            lane0 = lane0 ^ ((lane4) | lane12);
            lane2 = lane2 ^ ((lane6) | lane14);
            lane12 = lane12 ^ ((lane4) & lane8);
            lane14 = lane14 ^ ((lane6) & lane10);
            lane4 = lane4 ^ ((chi[0]) & lane0);
            lane6 = lane6 ^ ((chi[1]) & lane2);
            lane8 = lane8 ^ chi[0];
            lane10 = lane10 ^ chi[1];
            lane2 = lane2 ^ lane4;
            lane6 = lane6 ^ lane8;
            lane10 = lane10 ^ (lane0 ^ lane12);
            lane14 = lane14 ^ lane0;
            lane0 = lane0 ^ lane6;
            lane4 = lane4 ^ lane10;
            lane8 = lane8 ^ (lane2 ^ lane14);
            lane12 = lane12 ^ lane2;

            c0 = roundConstants[round + 0x19];
            c1 = roundConstants[round + 0x1B];
            lane13 = ~lane13;
            lane15 = ~lane15;
            lane1 = lane1 ^ (c0 & ~lane9);
            lane3 = lane3 ^ (c1 & ~lane11);
            chi[0] = c0 ^ ((lane1) & lane5);
            chi[1] = c1 ^ ((lane3) & lane7);
            lane1 = lane1 ^ ((lane9) & lane13);
            lane3 = lane3 ^ ((lane11) & lane15);
            lane13 = lane13 ^ ((~lane5) & lane9);
            lane15 = lane15 ^ ((~lane7) & lane11);
            lane5 = lane5 ^ ((lane1) & lane9);
            lane7 = lane7 ^ ((lane3) & lane11);
            lane9 = lane9 ^ ((lane1) & ~lane13);
            lane11 = lane11 ^ ((lane3) & ~lane15);
            lane1 = lane1 ^ ((lane5) | lane13);
            lane3 = lane3 ^ ((lane7) | lane15);
            lane13 = lane13 ^ ((lane5) & lane9);
            lane15 = lane15 ^ ((lane7) & lane11);
            lane5 = lane5 ^ ((chi[0]) & lane1);
            lane7 = lane7 ^ ((chi[1]) & lane3);
            lane9 = lane9 ^ chi[0];
            lane11 = lane11 ^ chi[1];
            lane3 = lane3 ^ lane5;
            lane7 = lane7 ^ lane9;
            lane11 = lane11 ^ (lane1 ^ lane13);
            lane15 = lane15 ^ lane1;
            lane1 = lane1 ^ lane7;
            lane5 = lane5 ^ lane11;
            lane9 = lane9 ^ (lane3 ^ lane15);
            lane13 = lane13 ^ lane3;

            // Exchanges lane2 with lane3, lane6 with lane7, lane10 with lane11 and lane14 with lane15,
            // moving the permuted group of each half into the other half.
            tmp = lane2;
            lane2 = lane3;
            lane3 = tmp;
            tmp = lane6;
            lane6 = lane7;
            lane7 = tmp;
            tmp = lane10;
            lane10 = lane11;
            lane11 = tmp;
            tmp = lane14;
            lane14 = lane15;
            lane15 = tmp;
            // After six passes round reaches 168 and the loop exits.
            round += 28;
        }
    }

    /**
     * initialState must supply 128 bytes from index 0, which are decoded little-endian into the 16
     * initial lanes.
     */
    public JH64Digest(int digestLength, int blockSize, byte[] initialState) {
        super(digestLength, blockSize);
        CryptoUtils.squashBytesToLongsLE(initialState, 0, this.initialLanes, 0, this.initialLanes.length);
        this.block = new long[8];
        this.chi = new long[2];
        // Rounds the first argument up to a multiple of 8: 64 stays 64 and 100 becomes 104. writeDigest
        // reads output.length / 8 lanes out of 16, so this value must not exceed 128.
        this.output = new byte[digestLength + 7 >>> 3 << 3];
        // Called last, because it copies initialLanes into the lanes and clears output, block and
        // chi, which must already exist.
        engineReset();
    }

    /**
     * Absorbs one 64-byte block read little-endian from in at offset: XOR into lanes 0..7, run the
     * 42 rounds, then XOR the same block into lanes 8..15. in needs at least offset + 64 bytes.
     */
    @Override
    void processBlock(byte[] in, int offset) {
        CryptoUtils.squashBytesToLongsLE(in, offset, this.block, 0, 8);
        this.lane0 = this.lane0 ^ this.block[0];
        this.lane1 = this.lane1 ^ this.block[1];
        this.lane2 = this.lane2 ^ this.block[2];
        this.lane3 = this.lane3 ^ this.block[3];
        this.lane4 = this.lane4 ^ this.block[4];
        this.lane5 = this.lane5 ^ this.block[5];
        this.lane6 = this.lane6 ^ this.block[6];
        this.lane7 = this.lane7 ^ this.block[7];
        // The rounds use chi rather than block as scratch, so block still holds the message block for
        // the second XOR.
        permute(this.chi);
        this.lane8 = this.lane8 ^ this.block[0];
        this.lane9 = this.lane9 ^ this.block[1];
        this.lane10 = this.lane10 ^ this.block[2];
        this.lane11 = this.lane11 ^ this.block[3];
        this.lane12 = this.lane12 ^ this.block[4];
        this.lane13 = this.lane13 ^ this.block[5];
        this.lane14 = this.lane14 ^ this.block[6];
        this.lane15 = this.lane15 ^ this.block[7];
    }

    /**
     * A reset instance starts from the same lanes as a new one. The superclass reset runs first,
     * then the lanes are reloaded and all buffers are zeroed.
     */
    @Override
    protected void engineReset() {
        super.engineReset();
        this.lane0 = this.initialLanes[0];
        this.lane1 = this.initialLanes[1];
        this.lane2 = this.initialLanes[2];
        this.lane3 = this.initialLanes[3];
        this.lane4 = this.initialLanes[4];
        this.lane5 = this.initialLanes[5];
        this.lane6 = this.initialLanes[6];
        this.lane7 = this.initialLanes[7];
        this.lane8 = this.initialLanes[8];
        this.lane9 = this.initialLanes[9];
        this.lane10 = this.initialLanes[10];
        this.lane11 = this.initialLanes[11];
        this.lane12 = this.initialLanes[12];
        this.lane13 = this.initialLanes[13];
        this.lane14 = this.initialLanes[14];
        this.lane15 = this.initialLanes[15];
        CryptoUtils.zeroBlock(this.output);
        CryptoUtils.zeroBlock(this.chi);
        CryptoUtils.zeroBlock(this.block);
    }

    /**
     * Spreads the last output.length / 8 lanes little-endian into output, then copies the trailing
     * digestLength bytes of output to out at offset.
     */
    @Override
    void writeDigest(byte[] out, int offset) {
        // Gathers the fields in lane order 0..15 so they can be indexed as an array.
        long[] lanes = new long[] {
            this.lane0,
            this.lane1,
            this.lane2,
            this.lane3,
            this.lane4,
            this.lane5,
            this.lane6,
            this.lane7,
            this.lane8,
            this.lane9,
            this.lane10,
            this.lane11,
            this.lane12,
            this.lane13,
            this.lane14,
            this.lane15
        };
        // The start lane is 16 - output.length / 8. With output at 64 bytes, lane8..lane15 fill
        // output, and if digestLength were 32 the bytes of lane12..lane15 would be copied out.
        CryptoUtils.spreadLongsToBytesLE(lanes, lanes.length - (this.output.length >>> 3), this.output, 0, this.output.length >>> 3);
        System.arraycopy(this.output, this.output.length - this.digestLength, out, offset, this.digestLength);
    }

    /**
     * output, block and chi are copied so the copy and the original never share buffers. The long
     * lanes are copied by super.clone, and initialLanes is shared because this class writes it only
     * in the constructor.
     */
    @Override
    public Object clone() {
        try {
            JH64Digest copy = (JH64Digest) super.clone();
            copy.output = this.output.clone();
            copy.block = this.block.clone();
            copy.chi = this.chi.clone();
            return copy;
        } catch (Throwable thrown) {
            // Any failure, including a checked one from super.clone, propagates unwrapped. The
            // RuntimeException return type only lets the call be written as a throw.
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable without wrapping it or declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
