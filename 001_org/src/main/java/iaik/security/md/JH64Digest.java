/*
 * Implements a hash compression over a 1024-bit state held in sixteen long fields, using a fixed
 * 42-round permutation driven by a table of 168 constant longs. Each 64-byte block given to
 * processBlock is XORed into lanes k..r, then the state is permuted, then the same block is XORed
 * into lanes s..z. engineReset() reloads the lanes from sixteen longs decoded from the
 * constructor's initial-state bytes. writeDigest emits the trailing digestLength bytes of the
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
     * Sixteen state lanes k..z, in lane order 0..15 as used by engineReset and writeDigest. Rounds
     * handle the even lanes (k, m, ..., y) and the odd lanes (l, n, ..., z) as two halves in turn.
     * Within the even half, k, o, s, w form one group and m, q, u, y the other; the odd half splits
     * the same way into l, p, t, x and n, r, v, z.
     */
    private long k;
    private long l;
    private long m;
    private long n;
    private long o;
    private long p;
    private long q;
    private long r;
    private long s;
    private long t;
    private long u;
    private long v;
    private long w;
    private long x;
    private long y;
    private long z;

    /**
     * Initial lanes, filled once in the constructor; engineReset copies them back into k..z.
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

            // Round 1, even half: the constants at offsets 0 and 2 drive groups k,o,s,w and
            // m,q,u,y. The odd half below uses offsets 1 and 3, and each later round moves all
            // four offsets up by 4.
            c0 = roundConstants[round + 0x00];
            c1 = roundConstants[round + 0x02];
            // The nonlinear step starts with w and y inverted, and the ANDs and ORs that follow
            // rely on that.
            w = ~w;
            y = ~y;
            // The constant enters k only at bit positions where s is zero.
            k = k ^ (c0 & ~s);
            m = m ^ (c1 & ~u);
            // chi keeps c0 ^ (k & o) because k and o are overwritten before this value is needed
            // again for o and s at the end of the nonlinear step.
            chi[0] = c0 ^ ((k) & o);
            chi[1] = c1 ^ ((m) & q);
            k = k ^ ((s) & w);
            m = m ^ ((u) & y);
            w = w ^ ((~o) & s);
            y = y ^ ((~q) & u);
            o = o ^ ((k) & s);
            q = q ^ ((m) & u);
            s = s ^ ((k) & ~w);
            u = u ^ ((m) & ~y);
            k = k ^ ((o) | w);
            m = m ^ ((q) | y);
            w = w ^ ((o) & s);
            y = y ^ ((q) & u);
            o = o ^ ((chi[0]) & k);
            q = q ^ ((chi[1]) & m);
            s = s ^ chi[0];
            u = u ^ chi[1];
            // Linear mixing between the two groups. The order of these eight XORs matters, because
            // each one reads lanes already updated by the lines above it.
            m = m ^ o;
            q = q ^ s;
            u = u ^ (k ^ w);
            y = y ^ k;
            k = k ^ q;
            o = o ^ u;
            s = s ^ (m ^ y);
            w = w ^ m;
            // Only the m,q,u,y group is bit-permuted. Round 1 swaps single bits, and rounds 2 to 6
            // use swap2, swap4, swap8, swap16 and swap32 in turn.
            m = swap1(m);
            q = swap1(q);
            u = swap1(u);
            y = swap1(y);

            // Odd half of round 1: the same steps run on l,n,p,r,t,v,x,z with the constants at
            // offsets 1 and 3.
            c0 = roundConstants[round + 0x01];
            c1 = roundConstants[round + 0x03];
            x = ~x;
            z = ~z;
            l = l ^ (c0 & ~t);
            n = n ^ (c1 & ~v);
            chi[0] = c0 ^ ((l) & p);
            chi[1] = c1 ^ ((n) & r);
            l = l ^ ((t) & x);
            n = n ^ ((v) & z);
            x = x ^ ((~p) & t);
            z = z ^ ((~r) & v);
            p = p ^ ((l) & t);
            r = r ^ ((n) & v);
            t = t ^ ((l) & ~x);
            v = v ^ ((n) & ~z);
            l = l ^ ((p) | x);
            n = n ^ ((r) | z);
            x = x ^ ((p) & t);
            z = z ^ ((r) & v);
            p = p ^ ((chi[0]) & l);
            r = r ^ ((chi[1]) & n);
            t = t ^ chi[0];
            v = v ^ chi[1];
            n = n ^ p;
            r = r ^ t;
            v = v ^ (l ^ x);
            z = z ^ l;
            l = l ^ r;
            p = p ^ v;
            t = t ^ (n ^ z);
            x = x ^ n;
            n = swap1(n);
            r = swap1(r);
            v = swap1(v);
            z = swap1(z);

            // Round 2 reads offsets 4 to 7, and its swap moves 2-bit groups.
            c0 = roundConstants[round + 0x04];
            c1 = roundConstants[round + 0x06];
            w = ~w;
            y = ~y;
            k = k ^ (c0 & ~s);
            m = m ^ (c1 & ~u);
            chi[0] = c0 ^ ((k) & o);
            chi[1] = c1 ^ ((m) & q);
            k = k ^ ((s) & w);
            m = m ^ ((u) & y);
            w = w ^ ((~o) & s);
            y = y ^ ((~q) & u);
            o = o ^ ((k) & s);
            q = q ^ ((m) & u);
            s = s ^ ((k) & ~w);
            u = u ^ ((m) & ~y);
            k = k ^ ((o) | w);
            m = m ^ ((q) | y);
            w = w ^ ((o) & s);
            y = y ^ ((q) & u);
            o = o ^ ((chi[0]) & k);
            q = q ^ ((chi[1]) & m);
            s = s ^ chi[0];
            u = u ^ chi[1];
            m = m ^ o;
            q = q ^ s;
            u = u ^ (k ^ w);
            y = y ^ k;
            k = k ^ q;
            o = o ^ u;
            s = s ^ (m ^ y);
            w = w ^ m;
            m = swap2(m);
            q = swap2(q);
            u = swap2(u);
            y = swap2(y);

            c0 = roundConstants[round + 0x05];
            c1 = roundConstants[round + 0x07];
            x = ~x;
            z = ~z;
            l = l ^ (c0 & ~t);
            n = n ^ (c1 & ~v);
            chi[0] = c0 ^ ((l) & p);
            chi[1] = c1 ^ ((n) & r);
            l = l ^ ((t) & x);
            n = n ^ ((v) & z);
            x = x ^ ((~p) & t);
            z = z ^ ((~r) & v);
            p = p ^ ((l) & t);
            r = r ^ ((n) & v);
            t = t ^ ((l) & ~x);
            v = v ^ ((n) & ~z);
            l = l ^ ((p) | x);
            n = n ^ ((r) | z);
            x = x ^ ((p) & t);
            z = z ^ ((r) & v);
            p = p ^ ((chi[0]) & l);
            r = r ^ ((chi[1]) & n);
            t = t ^ chi[0];
            v = v ^ chi[1];
            n = n ^ p;
            r = r ^ t;
            v = v ^ (l ^ x);
            z = z ^ l;
            l = l ^ r;
            p = p ^ v;
            t = t ^ (n ^ z);
            x = x ^ n;
            n = swap2(n);
            r = swap2(r);
            v = swap2(v);
            z = swap2(z);

            // Round 3 reads offsets 8 to 11 and swaps nibbles.
            c0 = roundConstants[round + 0x08];
            c1 = roundConstants[round + 0x0A];
            w = ~w;
            y = ~y;
            k = k ^ (c0 & ~s);
            m = m ^ (c1 & ~u);
            chi[0] = c0 ^ ((k) & o);
            chi[1] = c1 ^ ((m) & q);
            k = k ^ ((s) & w);
            m = m ^ ((u) & y);
            w = w ^ ((~o) & s);
            y = y ^ ((~q) & u);
            o = o ^ ((k) & s);
            q = q ^ ((m) & u);
            s = s ^ ((k) & ~w);
            u = u ^ ((m) & ~y);
            k = k ^ ((o) | w);
            m = m ^ ((q) | y);
            w = w ^ ((o) & s);
            y = y ^ ((q) & u);
            o = o ^ ((chi[0]) & k);
            q = q ^ ((chi[1]) & m);
            s = s ^ chi[0];
            u = u ^ chi[1];
            m = m ^ o;
            q = q ^ s;
            u = u ^ (k ^ w);
            y = y ^ k;
            k = k ^ q;
            o = o ^ u;
            s = s ^ (m ^ y);
            w = w ^ m;
            m = swap4(m);
            q = swap4(q);
            u = swap4(u);
            y = swap4(y);

            c0 = roundConstants[round + 0x09];
            c1 = roundConstants[round + 0x0B];
            x = ~x;
            z = ~z;
            l = l ^ (c0 & ~t);
            n = n ^ (c1 & ~v);
            chi[0] = c0 ^ ((l) & p);
            chi[1] = c1 ^ ((n) & r);
            l = l ^ ((t) & x);
            n = n ^ ((v) & z);
            x = x ^ ((~p) & t);
            z = z ^ ((~r) & v);
            p = p ^ ((l) & t);
            r = r ^ ((n) & v);
            t = t ^ ((l) & ~x);
            v = v ^ ((n) & ~z);
            l = l ^ ((p) | x);
            n = n ^ ((r) | z);
            x = x ^ ((p) & t);
            z = z ^ ((r) & v);
            p = p ^ ((chi[0]) & l);
            r = r ^ ((chi[1]) & n);
            t = t ^ chi[0];
            v = v ^ chi[1];
            n = n ^ p;
            r = r ^ t;
            v = v ^ (l ^ x);
            z = z ^ l;
            l = l ^ r;
            p = p ^ v;
            t = t ^ (n ^ z);
            x = x ^ n;
            n = swap4(n);
            r = swap4(r);
            v = swap4(v);
            z = swap4(z);

            // Round 4 reads offsets 12 to 15 and swaps bytes.
            c0 = roundConstants[round + 0x0C];
            c1 = roundConstants[round + 0x0E];
            w = ~w;
            y = ~y;
            k = k ^ (c0 & ~s);
            m = m ^ (c1 & ~u);
            chi[0] = c0 ^ ((k) & o);
            chi[1] = c1 ^ ((m) & q);
            k = k ^ ((s) & w);
            m = m ^ ((u) & y);
            w = w ^ ((~o) & s);
            y = y ^ ((~q) & u);
            o = o ^ ((k) & s);
            q = q ^ ((m) & u);
            s = s ^ ((k) & ~w);
            u = u ^ ((m) & ~y);
            k = k ^ ((o) | w);
            m = m ^ ((q) | y);
            w = w ^ ((o) & s);
            y = y ^ ((q) & u);
            o = o ^ ((chi[0]) & k);
            q = q ^ ((chi[1]) & m);
            s = s ^ chi[0];
            u = u ^ chi[1];
            m = m ^ o;
            q = q ^ s;
            u = u ^ (k ^ w);
            y = y ^ k;
            k = k ^ q;
            o = o ^ u;
            s = s ^ (m ^ y);
            w = w ^ m;
            m = swap8(m);
            q = swap8(q);
            u = swap8(u);
            y = swap8(y);

            c0 = roundConstants[round + 0x0D];
            c1 = roundConstants[round + 0x0F];
            x = ~x;
            z = ~z;
            l = l ^ (c0 & ~t);
            n = n ^ (c1 & ~v);
            chi[0] = c0 ^ ((l) & p);
            chi[1] = c1 ^ ((n) & r);
            l = l ^ ((t) & x);
            n = n ^ ((v) & z);
            x = x ^ ((~p) & t);
            z = z ^ ((~r) & v);
            p = p ^ ((l) & t);
            r = r ^ ((n) & v);
            t = t ^ ((l) & ~x);
            v = v ^ ((n) & ~z);
            l = l ^ ((p) | x);
            n = n ^ ((r) | z);
            x = x ^ ((p) & t);
            z = z ^ ((r) & v);
            p = p ^ ((chi[0]) & l);
            r = r ^ ((chi[1]) & n);
            t = t ^ chi[0];
            v = v ^ chi[1];
            n = n ^ p;
            r = r ^ t;
            v = v ^ (l ^ x);
            z = z ^ l;
            l = l ^ r;
            p = p ^ v;
            t = t ^ (n ^ z);
            x = x ^ n;
            n = swap8(n);
            r = swap8(r);
            v = swap8(v);
            z = swap8(z);

            // Round 5 reads offsets 16 to 19 and swaps 16-bit units.
            c0 = roundConstants[round + 0x10];
            c1 = roundConstants[round + 0x12];
            w = ~w;
            y = ~y;
            k = k ^ (c0 & ~s);
            m = m ^ (c1 & ~u);
            chi[0] = c0 ^ ((k) & o);
            chi[1] = c1 ^ ((m) & q);
            k = k ^ ((s) & w);
            m = m ^ ((u) & y);
            w = w ^ ((~o) & s);
            y = y ^ ((~q) & u);
            o = o ^ ((k) & s);
            q = q ^ ((m) & u);
            s = s ^ ((k) & ~w);
            u = u ^ ((m) & ~y);
            k = k ^ ((o) | w);
            m = m ^ ((q) | y);
            w = w ^ ((o) & s);
            y = y ^ ((q) & u);
            o = o ^ ((chi[0]) & k);
            q = q ^ ((chi[1]) & m);
            s = s ^ chi[0];
            u = u ^ chi[1];
            m = m ^ o;
            q = q ^ s;
            u = u ^ (k ^ w);
            y = y ^ k;
            k = k ^ q;
            o = o ^ u;
            s = s ^ (m ^ y);
            w = w ^ m;
            m = swap16(m);
            q = swap16(q);
            u = swap16(u);
            y = swap16(y);

            c0 = roundConstants[round + 0x11];
            c1 = roundConstants[round + 0x13];
            x = ~x;
            z = ~z;
            l = l ^ (c0 & ~t);
            n = n ^ (c1 & ~v);
            chi[0] = c0 ^ ((l) & p);
            chi[1] = c1 ^ ((n) & r);
            l = l ^ ((t) & x);
            n = n ^ ((v) & z);
            x = x ^ ((~p) & t);
            z = z ^ ((~r) & v);
            p = p ^ ((l) & t);
            r = r ^ ((n) & v);
            t = t ^ ((l) & ~x);
            v = v ^ ((n) & ~z);
            l = l ^ ((p) | x);
            n = n ^ ((r) | z);
            x = x ^ ((p) & t);
            z = z ^ ((r) & v);
            p = p ^ ((chi[0]) & l);
            r = r ^ ((chi[1]) & n);
            t = t ^ chi[0];
            v = v ^ chi[1];
            n = n ^ p;
            r = r ^ t;
            v = v ^ (l ^ x);
            z = z ^ l;
            l = l ^ r;
            p = p ^ v;
            t = t ^ (n ^ z);
            x = x ^ n;
            n = swap16(n);
            r = swap16(r);
            v = swap16(v);
            z = swap16(z);

            // Round 6 reads offsets 20 to 23 and swaps 32-bit halves.
            c0 = roundConstants[round + 0x14];
            c1 = roundConstants[round + 0x16];
            w = ~w;
            y = ~y;
            k = k ^ (c0 & ~s);
            m = m ^ (c1 & ~u);
            chi[0] = c0 ^ ((k) & o);
            chi[1] = c1 ^ ((m) & q);
            k = k ^ ((s) & w);
            m = m ^ ((u) & y);
            w = w ^ ((~o) & s);
            y = y ^ ((~q) & u);
            o = o ^ ((k) & s);
            q = q ^ ((m) & u);
            s = s ^ ((k) & ~w);
            u = u ^ ((m) & ~y);
            k = k ^ ((o) | w);
            m = m ^ ((q) | y);
            w = w ^ ((o) & s);
            y = y ^ ((q) & u);
            o = o ^ ((chi[0]) & k);
            q = q ^ ((chi[1]) & m);
            s = s ^ chi[0];
            u = u ^ chi[1];
            m = m ^ o;
            q = q ^ s;
            u = u ^ (k ^ w);
            y = y ^ k;
            k = k ^ q;
            o = o ^ u;
            s = s ^ (m ^ y);
            w = w ^ m;
            m = swap32(m);
            q = swap32(q);
            u = swap32(u);
            y = swap32(y);

            c0 = roundConstants[round + 0x15];
            c1 = roundConstants[round + 0x17];
            x = ~x;
            z = ~z;
            l = l ^ (c0 & ~t);
            n = n ^ (c1 & ~v);
            chi[0] = c0 ^ ((l) & p);
            chi[1] = c1 ^ ((n) & r);
            l = l ^ ((t) & x);
            n = n ^ ((v) & z);
            x = x ^ ((~p) & t);
            z = z ^ ((~r) & v);
            p = p ^ ((l) & t);
            r = r ^ ((n) & v);
            t = t ^ ((l) & ~x);
            v = v ^ ((n) & ~z);
            l = l ^ ((p) | x);
            n = n ^ ((r) | z);
            x = x ^ ((p) & t);
            z = z ^ ((r) & v);
            p = p ^ ((chi[0]) & l);
            r = r ^ ((chi[1]) & n);
            t = t ^ chi[0];
            v = v ^ chi[1];
            n = n ^ p;
            r = r ^ t;
            v = v ^ (l ^ x);
            z = z ^ l;
            l = l ^ r;
            p = p ^ v;
            t = t ^ (n ^ z);
            x = x ^ n;
            n = swap32(n);
            r = swap32(r);
            v = swap32(v);
            z = swap32(z);

            // Round 7 reads offsets 24 to 27 and has no swap inside lanes; its permutation is the
            // lane exchange after the odd half.
            c0 = roundConstants[round + 0x18];
            c1 = roundConstants[round + 0x1A];
            w = ~w;
            y = ~y;
            k = k ^ (c0 & ~s);
            m = m ^ (c1 & ~u);
            chi[0] = c0 ^ ((k) & o);
            chi[1] = c1 ^ ((m) & q);
            k = k ^ ((s) & w);
            m = m ^ ((u) & y);
            w = w ^ ((~o) & s);
            y = y ^ ((~q) & u);
            o = o ^ ((k) & s);
            q = q ^ ((m) & u);
            s = s ^ ((k) & ~w);
            u = u ^ ((m) & ~y);
            k = k ^ ((o) | w);
            m = m ^ ((q) | y);
            w = w ^ ((o) & s);
            y = y ^ ((q) & u);
            o = o ^ ((chi[0]) & k);
            q = q ^ ((chi[1]) & m);
            s = s ^ chi[0];
            u = u ^ chi[1];
            m = m ^ o;
            q = q ^ s;
            u = u ^ (k ^ w);
            y = y ^ k;
            k = k ^ q;
            o = o ^ u;
            s = s ^ (m ^ y);
            w = w ^ m;

            c0 = roundConstants[round + 0x19];
            c1 = roundConstants[round + 0x1B];
            x = ~x;
            z = ~z;
            l = l ^ (c0 & ~t);
            n = n ^ (c1 & ~v);
            chi[0] = c0 ^ ((l) & p);
            chi[1] = c1 ^ ((n) & r);
            l = l ^ ((t) & x);
            n = n ^ ((v) & z);
            x = x ^ ((~p) & t);
            z = z ^ ((~r) & v);
            p = p ^ ((l) & t);
            r = r ^ ((n) & v);
            t = t ^ ((l) & ~x);
            v = v ^ ((n) & ~z);
            l = l ^ ((p) | x);
            n = n ^ ((r) | z);
            x = x ^ ((p) & t);
            z = z ^ ((r) & v);
            p = p ^ ((chi[0]) & l);
            r = r ^ ((chi[1]) & n);
            t = t ^ chi[0];
            v = v ^ chi[1];
            n = n ^ p;
            r = r ^ t;
            v = v ^ (l ^ x);
            z = z ^ l;
            l = l ^ r;
            p = p ^ v;
            t = t ^ (n ^ z);
            x = x ^ n;

            // Exchanges m with n, q with r, u with v and y with z, moving the permuted group of
            // each half into the other half.
            tmp = m;
            m = n;
            n = tmp;
            tmp = q;
            q = r;
            r = tmp;
            tmp = u;
            u = v;
            v = tmp;
            tmp = y;
            y = z;
            z = tmp;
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
        this.k = this.k ^ this.block[0];
        this.l = this.l ^ this.block[1];
        this.m = this.m ^ this.block[2];
        this.n = this.n ^ this.block[3];
        this.o = this.o ^ this.block[4];
        this.p = this.p ^ this.block[5];
        this.q = this.q ^ this.block[6];
        this.r = this.r ^ this.block[7];
        // The rounds use chi rather than block as scratch, so block still holds the message block for
        // the second XOR.
        permute(this.chi);
        this.s = this.s ^ this.block[0];
        this.t = this.t ^ this.block[1];
        this.u = this.u ^ this.block[2];
        this.v = this.v ^ this.block[3];
        this.w = this.w ^ this.block[4];
        this.x = this.x ^ this.block[5];
        this.y = this.y ^ this.block[6];
        this.z = this.z ^ this.block[7];
    }

    /**
     * A reset instance starts from the same lanes as a new one. The superclass reset runs first,
     * then the lanes are reloaded and all buffers are zeroed.
     */
    @Override
    protected void engineReset() {
        super.engineReset();
        this.k = this.initialLanes[0];
        this.l = this.initialLanes[1];
        this.m = this.initialLanes[2];
        this.n = this.initialLanes[3];
        this.o = this.initialLanes[4];
        this.p = this.initialLanes[5];
        this.q = this.initialLanes[6];
        this.r = this.initialLanes[7];
        this.s = this.initialLanes[8];
        this.t = this.initialLanes[9];
        this.u = this.initialLanes[10];
        this.v = this.initialLanes[11];
        this.w = this.initialLanes[12];
        this.x = this.initialLanes[13];
        this.y = this.initialLanes[14];
        this.z = this.initialLanes[15];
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
            this.k,
            this.l,
            this.m,
            this.n,
            this.o,
            this.p,
            this.q,
            this.r,
            this.s,
            this.t,
            this.u,
            this.v,
            this.w,
            this.x,
            this.y,
            this.z
        };
        // The start lane is 16 - output.length / 8. With output at 64 bytes, lanes 8..15 (s..z) fill
        // output, and if digestLength were 32 the bytes of w, x, y and z would be copied out.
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
