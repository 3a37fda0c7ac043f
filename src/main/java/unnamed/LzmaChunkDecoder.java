/*
 * Decodes LZMA data into a sliding window, using adaptive bit probabilities read through a range
 * decoder. The constructor sizes the literal table from lc and lp and resets every probability.
 * decode then loops until the window region is filled, and at each step it reads a literal, a new
 * match, or a repeat of one of the four latest distances. A state value from 0 to 11 records the
 * kinds of recent packets and selects probability contexts. Any out-of-range array index during
 * decoding is reported as DataFormatException.
 */
package unnamed;

import java.util.Arrays;

public final class LzmaChunkDecoder {
    public final LzWindow window;
    public final BufferedRangeDecoder rc;
    public final int lc;
    /**
     * lp and pb are kept as masks that select the low bits of the window position.
     */
    public final int lpMask;
    public final int pbMask;
    public final short[] literals;
    /**
     * 192 = 12 states × 16 position states.
     */
    public final short[] isMatch = new short[192];
    public final short[] isRep = new short[12];
    public final short[] isRepG0 = new short[12];
    public final short[] isRepG1 = new short[12];
    public final short[] isRepG2 = new short[12];
    public final short[] isRep0Long = new short[192];
    /**
     * 256 = 4 length buckets × 64 slots.
     */
    public final short[] posSlots = new short[256];
    public final short[] posDecoders = new short[115];
    public final short[] align = new short[16];
    /**
     * 514 = 2 choice bits + 16 low trees of 8 + 16 mid trees of 8 + 256 high entries.
     */
    public final short[] matchLen = new short[514];
    public final short[] repLen = new short[514];
    /**
     * Ranges 0 to 11: values below 7 mean the last packet was a literal, and 7 or more mean it was
     * a match or a repeat.
     */
    public int state;
    /**
     * The four most recent match distances, rep0 newest, stored as distance minus one; getByte
     * reads windowPos - distance - 1.
     */
    public int rep0;
    public int rep1;
    public int rep2;
    public int rep3;

    public LzmaChunkDecoder(LzWindow window, BufferedRangeDecoder rc, int lc, int lp, int pb) {
        this.window = window;
        this.rc = rc;
        this.lc = lc;
        this.lpMask = (1 << lp) - 1;
        this.pbMask = (1 << pb) - 1;
        // Holds 0x300 probabilities for each of 2^(lc+lp) literal contexts; for example, lc=3 and
        // lp=0 give 0x300 << 3 = 6144 entries.
        this.literals = new short[0x300 << (lc + lp)];
        resetState();
    }

    public final void resetState() {
        for (short[] probs : new short[][]{literals, isMatch, isRep, isRepG0, isRepG1, isRepG2, isRep0Long,
                posSlots, posDecoders, align, matchLen, repLen}) {
            // 1024 is even odds on LZMA's 11-bit probability scale.
            Arrays.fill(probs, (short) 1024);
        }
        state = 0;
        rep0 = rep1 = rep2 = rep3 = 0;
    }

    public final void decode() throws DataFormatException {
        LzWindow w = window;
        try {
            // Completes any copy still pending in the window before decoding new packets.
            if (w.remainingLen > 0) w.copyFromWindow(w.distance, w.remainingLen);
            while (w.windowPos < w.windowEnd) {
                int posState = w.windowPos & pbMask;
                // The context index is (state << 4) + posState; for example, state 7 with posState
                // 2 reads isMatch[114].
                if (rc.decodeBit(isMatch, (state << 4) + posState) == 0) {
                    decodeLiteral();
                    continue;
                }
                int len;
                if (rc.decodeBit(isRep, state) == 0) {
                    // A new match pushes the older distances down one slot, and rep3 is lost.
                    rep3 = rep2;
                    rep2 = rep1;
                    rep1 = rep0;
                    len = decodeLength(matchLen, posState);
                    // After a literal state the next state is 7; after a match or repeat state it
                    // is 10.
                    state = state < 7 ? 7 : 10;
                    rep0 = decodeDistance(len);
                } else {
                    // A repeat needs earlier output, so an empty window means the stream is
                    // invalid.
                    if (w.windowFull == 0) throw new DataFormatException();
                    if (rc.decodeBit(isRepG0, state) == 0) {
                        if (rc.decodeBit(isRep0Long, (state << 4) + posState) == 0) {
                            // Short repeat: copies exactly one byte from distance rep0 and skips
                            // the length decode.
                            state = state < 7 ? 9 : 11;
                            putByte(getByte(rep0));
                            continue;
                        }
                    } else {
                        // The chosen distance moves to rep0 and the distances above it shift down
                        // one slot, so the order of recent use is kept.
                        int distance;
                        if (rc.decodeBit(isRepG1, state) == 0) {
                            distance = rep1;
                        } else {
                            if (rc.decodeBit(isRepG2, state) == 0) {
                                distance = rep2;
                            } else {
                                distance = rep3;
                                rep3 = rep2;
                            }
                            rep2 = rep1;
                        }
                        rep1 = rep0;
                        rep0 = distance;
                    }
                    len = decodeLength(repLen, posState);
                    state = state < 7 ? 8 : 11;
                }
                // Length symbols start at 0 but the shortest match is 2 bytes, hence len + 2.
                w.copyFromWindow(rep0, len + 2);
            }
        } catch (ArrayIndexOutOfBoundsException truncated) {
            throw new DataFormatException();
        }
    }

    public final void decodeLiteral() throws DataFormatException {
        LzWindow w = window;
        // The previous byte wraps to the end of the buffer when windowPos is 0.
        int previous = w.buffer[(w.windowPos == 0 ? w.bufferSize : w.windowPos) - 1] & 0xFF;
        // The context comes from the low lp bits of the position and the top lc bits of the
        // previous byte. For example, with lc=3, lp=0 and a previous byte of 0xE5, 0xE5 >>> 5 = 7
        // and the offset is 0x300 × 7 = 5376.
        int offset = 0x300 * (((w.windowPos & lpMask) << lc) + (previous >>> (8 - lc)));
        int symbol = 1;
        // After a match, bits are predicted from the byte at rep0 using the subtables at +0x100
        // and +0x200. This lasts until the first decoded bit that differs from the prediction.
        if (state >= 7) {
            int match = getByte(rep0) & 0xFF;
            while (symbol < 0x100) {
                int matchBit = (match >>> 7) & 1;
                match <<= 1;
                int bit = rc.decodeBit(literals, offset + ((1 + matchBit) << 8) + symbol);
                symbol = (symbol << 1) | bit;
                if (bit != matchBit) break;
            }
        }
        while (symbol < 0x100) symbol = (symbol << 1) | rc.decodeBit(literals, offset + symbol);
        putByte((byte) symbol);
        // States 0 to 3 go to 0, 4 to 9 go to state - 3, and 10 or 11 go to state - 6.
        state = state < 4 ? 0 : state < 10 ? state - 3 : state - 6;
    }

    /**
     * Returns 0 to 7 from a low tree per posState, 8 to 15 from a mid tree, or 16 to 271 from the
     * shared high tree. For example, choice bits 1 then 0 with a mid symbol of 5 give 13, so 15
     * bytes are copied.
     */
    public final int decodeLength(short[] probs, int posState) {
        if (rc.decodeBit(probs, 0) == 0) return rc.decodeTree(probs, 2 + (posState << 3), 3);
        if (rc.decodeBit(probs, 1) == 0) return 8 + rc.decodeTree(probs, 130 + (posState << 3), 3);
        return 16 + rc.decodeTree(probs, 258, 8);
    }

    /**
     * The slot context is min(len, 3), so lengths of 3 or more share one tree. Slots 0 to 3 are
     * the distance itself. For example, slot 9 gives bits=3 and distance=(2|1)<<3=24, and three
     * reverse-tree bits are then added from posDecoders at 24-9=15.
     */
    public final int decodeDistance(int len) {
        int slot = rc.decodeTree(posSlots, Math.min(len, 3) << 6, 6);
        if (slot < 4) return slot;
        int bits = (slot >>> 1) - 1;
        int distance = (2 | (slot & 1)) << bits;
        if (slot < 14) return distance + rc.decodeReverseTree(posDecoders, distance - slot, bits);
        // Slots 14 and up take bits-4 direct bits above four aligned bits read from align.
        distance += rc.decodeDirectBits(bits - 4) << 4;
        return distance + rc.decodeReverseTree(align, 0, 4);
    }

    public final byte getByte(int distance) throws DataFormatException {
        LzWindow w = window;
        // Only distances inside the already filled part of the window are valid.
        if (distance < 0 || distance >= w.windowFull) throw new DataFormatException();
        int index = w.windowPos - distance - 1;
        return w.buffer[index < 0 ? index + w.bufferSize : index];
    }

    public final void putByte(byte value) {
        LzWindow w = window;
        w.buffer[w.windowPos++] = value;
        // windowFull keeps the highest position written, which is how far back getByte may reach.
        if (w.windowFull < w.windowPos) w.windowFull = w.windowPos;
    }
}
