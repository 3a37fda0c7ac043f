/*
 * Builds test inputs in memory: entry appends ustar records to one buffer, tar closes the archive,
 * and xz wraps any byte array in a one-block xz stream. xz cuts the data into pieces of up to 32
 * KiB and gives each to a fresh Lzma, whose probability tables and range coder state live only for
 * that piece. Each chunk header asks the decoder to reset its dictionary, which matches Lzma only
 * looking back within its own piece.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.CRC32;

/** Makes ustar archives and xz streams (one block, LZMA2 with literals, matches and repeated matches; CRC32 check) for the installer's tests. */
public final class XzTar {
    /**
     * Holds the headers and padded data of every entry so far.
     */
    private final ByteArrayOutputStream tar = new ByteArrayOutputStream();

    /**
     * Field offsets follow ustar: name 0, mode 100, uid 108, gid 116, size 124, mtime 136,
     * checksum 148, type 156, link 157, magic 257, version 263. Name and link must each fit in 100
     * UTF-8 bytes.
     */
    public XzTar entry(String name, char type, String link, byte[] data) {
        byte[] h = new byte[512];
        put(h, 0, name);
        // Type '5', a directory, gets 0755; every other type gets 0644.
        put(h, 100, String.format("%07o", type == '5' ? 0755 : 0644));
        put(h, 108, "0000000");
        put(h, 116, "0000000");
        put(h, 124, String.format("%011o", data.length));
        put(h, 136, String.format("%011o", 1700000000L));
        // The checksum field counts as eight spaces while the sum is taken.
        Arrays.fill(h, 148, 156, (byte) ' ');
        h[156] = (byte) type;
        put(h, 157, link);
        put(h, 257, "ustar");
        put(h, 263, "00");
        int sum = 0;
        // Bytes are summed as unsigned values.
        for (byte b : h) sum += b & 0xff;
        // Six octal digits are written, and the last two bytes of the field keep their spaces.
        put(h, 148, String.format("%06o", sum));
        tar.write(h, 0, 512);
        tar.write(data, 0, data.length);
        // Pads data to a multiple of 512: 700 bytes get (512 - 188) % 512 = 324 zeros, while 512
        // bytes get none.
        tar.write(new byte[(512 - data.length % 512) % 512], 0, (512 - data.length % 512) % 512);
        return this;
    }

    public byte[] tar() {
        byte[] end = tar.toByteArray();
        // Adds two zero blocks of 512 bytes, which mark the end of the archive.
        return Arrays.copyOf(end, end.length + 1024);
    }

    /**
     * Copies without a terminator and relies on the header's untouched bytes staying zero.
     */
    private static void put(byte[] h, int at, String text) {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(b, 0, h, at, b.length);
    }

    public static byte[] xz(byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Stream flags {0, 1} select a CRC32 check.
        byte[] flags = {0, 1};
        out.writeBytes(new byte[]{(byte) 0xFD, '7', 'z', 'X', 'Z', 0, 0, 1});
        le(out, crc(flags, 0, 2), 4);
        // Block header: size byte 2 means (2 + 1) * 4 = 12 bytes with the CRC, flags 0 means one
        // filter and no sizes, then filter 0x21 (LZMA2), one property byte and zero padding.
        byte[] header = {2, 0, 0x21, 1, 22, 0, 0, 0};
        out.writeBytes(header);
        le(out, crc(header, 0, 8), 4);
        int start = out.size();
        for (int at = 0; at < data.length; at += 1 << 15) {
            int n = Math.min(1 << 15, data.length - at);
            byte[] packed = new Lzma(data, at, n).packed.toByteArray();
            // Control 0xE0 marks an LZMA chunk with dictionary reset, new properties and state
            // reset, and its low bits carry bits 16 and up of size minus one; for n = 32768 the
            // three bytes are 0xE0, 0x7F, 0xFF.
            out.write(0xE0 | (n - 1) >>> 16);
            out.write((n - 1) >>> 8);
            out.write(n - 1);
            // The packed size is stored as 16 bits minus one, so a chunk must pack to at most
            // 65536 bytes.
            out.write((packed.length - 1) >>> 8);
            out.write(packed.length - 1);
            // The properties byte is (pb * 5 + lp) * 9 + lc = (2 * 5 + 0) * 9 + 3 = 93.
            out.write(93);
            out.writeBytes(packed);
        }
        // A zero control byte ends the LZMA2 data.
        out.write(0);
        // The unpadded size is the 12-byte header, the compressed data and the 4-byte check, taken
        // before the padding is added.
        int unpadded = 12 + out.size() - start + 4;
        while ((out.size() - start) % 4 != 0) out.write(0);
        // The block check is the CRC32 of the uncompressed data.
        le(out, crc(data, 0, data.length), 4);
        ByteArrayOutputStream index = new ByteArrayOutputStream();
        // Index: indicator 0, a count of one record, then the unpadded and uncompressed sizes,
        // padded to 4 bytes and followed by its CRC.
        index.write(0);
        index.write(1);
        varint(index, unpadded);
        varint(index, data.length);
        while (index.size() % 4 != 0) index.write(0);
        byte[] ix = index.toByteArray();
        out.writeBytes(ix);
        le(out, crc(ix, 0, ix.length), 4);
        // Backward size is the index length with its CRC in 4-byte units minus one; an 8-byte
        // index gives 12 / 4 - 1 = 2. The CRC of the footer fields goes before them.
        byte[] footer = {(byte) ((ix.length + 4) / 4 - 1), 0, 0, 0, 0, 1};
        le(out, crc(footer, 0, 6), 4);
        out.writeBytes(footer);
        out.writeBytes(new byte[]{'Y', 'Z'});
        return out.toByteArray();
    }

    private static int crc(byte[] b, int off, int len) {
        CRC32 c = new CRC32();
        c.update(b, off, len);
        // Returns the 32 CRC bits as a signed int, which le writes out low byte first.
        return (int) c.getValue();
    }

    private static void le(ByteArrayOutputStream out, int v, int n) {
        for (int i = 0; i < n; i++) out.write(v >>> (8 * i));
    }

    private static void varint(ByteArrayOutputStream out, long v) {
        // Writes 7 bits per byte with the high bit set on every byte but the last; 300 becomes
        // 0xAC 0x02.
        for (; v >= 0x80; v >>>= 7) out.write((int) (v & 0x7f) | 0x80);
        out.write((int) v);
    }

    /** An LZMA encoder (lc=3, lp=0, pb=2) for one chunk, with a greedy match search. */
    static final class Lzma {
        /**
         * Receives the range coder's output bytes.
         */
        final ByteArrayOutputStream packed = new ByteArrayOutputStream();
        /**
         * Probability tables: lit has 8 sets of 0x300 for lc=3; isMatch and isRep0Long are 12
         * states by 16 positions; slots are 4 length states by 64; matchLen and repLen are 2
         * choice bits plus 128 low, 128 mid and 256 high.
         */
        final short[] lit = new short[0x300 << 3], isMatch = new short[192], isRep = new short[12], isRepG0 = new short[12],
                isRep0Long = new short[192], slots = new short[256], spec = new short[115], align = new short[16],
                matchLen = new short[514], repLen = new short[514];
        long low;
        /**
         * range -1 is 0xFFFFFFFF when read as unsigned; cache 0 with cacheSize 1 emits the zero
         * byte an LZMA stream starts with; state is the 0 to 11 LZMA state and rep0 the last match
         * distance.
         */
        int range = -1, cache, cacheSize = 1, state, rep0;

        Lzma(byte[] d, int from, int n) {
            // Every probability starts at 1024, half of the 11-bit scale 2048.
            for (short[] p : new short[][]{lit, isMatch, isRep, isRepG0, isRep0Long, slots, spec, align, matchLen, repLen}) Arrays.fill(p, (short) 1024);
            for (int pos = 0; pos < n; ) {
                int ps = pos & 3, bestLen = 0, bestDist = 0;
                // dist is the distance minus one, so 0 means the previous byte; every distance up
                // to 4096 within the chunk is tried, with lengths capped at 273, and ties go to
                // rep0.
                for (int dist = 0; dist < pos && dist < 1 << 12; dist++) {
                    int len = 0;
                    while (pos + len < n && len < 273 && d[from + pos + len] == d[from + pos - dist - 1 + len]) len++;
                    if (len > bestLen || len == bestLen && len > 0 && dist == rep0) { bestLen = len; bestDist = dist; }
                }
                // Repeating rep0 needs no distance, so length 2 is enough; pos > 0 keeps the
                // initial rep0 of 0 from pointing before the chunk.
                if (bestLen >= 2 && pos > 0 && bestDist == rep0) {
                    bit(isMatch, (state << 4) + ps, 1);
                    bit(isRep, state, 1);
                    bit(isRepG0, state, 0);
                    bit(isRep0Long, (state << 4) + ps, 1);
                    length(repLen, bestLen - 2, ps);
                    state = state < 7 ? 8 : 11;
                    pos += bestLen;
                } else if (bestLen >= 3) {
                    bit(isMatch, (state << 4) + ps, 1);
                    bit(isRep, state, 0);
                    length(matchLen, bestLen - 2, ps);
                    state = state < 7 ? 7 : 10;
                    // Below 4 the slot is the distance itself; otherwise it is twice the top bit
                    // index plus the next bit, so 5 (101) gives slot 4 and 6 (110) gives slot 5.
                    int slot = bestDist < 4 ? bestDist : (31 - Integer.numberOfLeadingZeros(bestDist)) * 2 + (bestDist >>> (30 - Integer.numberOfLeadingZeros(bestDist)) & 1);
                    // The slot tree is picked by length state min(length - 2, 3).
                    tree(slots, Math.min(bestLen - 2, 3) << 6, 6, slot);
                    if (slot >= 4) {
                        // For slot 4, bits = 1 and base = 4, so distance 5 leaves rest 1.
                        int bits = (slot >>> 1) - 1, base = (2 | (slot & 1)) << bits, rest = bestDist - base;
                        if (slot < 14) {
                            // Slots below 14 code the rest with a reverse bit tree in spec at
                            // offset base - slot.
                            reverse(spec, base - slot, bits, rest);
                        } else {
                            // Larger slots send the high bits directly by halving range, adding
                            // the half to low for a 1, then the low 4 bits through align.
                            for (int i = bits - 5; i >= 0; i--) {
                                range >>>= 1;
                                if ((rest >>> (i + 4) & 1) != 0) low += range & 0xFFFFFFFFL;
                                normalize();
                            }
                            reverse(align, 0, 4, rest & 15);
                        }
                    }
                    // Only rep0 is kept, since no other repeat distance is ever coded.
                    rep0 = bestDist;
                    pos += bestLen;
                } else {
                    bit(isMatch, (state << 4) + ps, 0);
                    // off picks the probability set from the top 3 bits of the previous byte, or
                    // set 0 at the chunk start.
                    int cur = d[from + pos] & 0xff, off = 0x300 * (pos == 0 ? 0 : (d[from + pos - 1] & 0xff) >>> 5), s = 1;
                    // After a match (state 7 or more) the literal is coded against the byte at
                    // rep0 until the first bit that differs, then as a plain literal.
                    boolean matched = state >= 7;
                    int mb = matched ? d[from + pos - rep0 - 1] & 0xff : 0;
                    for (int i = 7; i >= 0; i--) {
                        int b = cur >>> i & 1;
                        if (matched) {
                            int m = mb >>> i & 1;
                            bit(lit, off + ((1 + m) << 8) + s, b);
                            matched = b == m;
                        } else {
                            bit(lit, off + s, b);
                        }
                        s = s << 1 | b;
                    }
                    // Literal state update from LZMA: 0 to 3 go to 0, 4 to 9 drop by 3, 10 and 11
                    // drop by 6.
                    state = state < 4 ? 0 : state < 10 ? state - 3 : state - 6;
                    pos++;
                }
            }
            // Five shifts flush the last bytes of low.
            for (int i = 0; i < 5; i++) shiftLow();
        }

        /**
         * l is the length minus 2, 0 to 271: a 0 choice bit selects low values 0 to 7 per pos
         * state, then mid values 8 to 15 per pos state, and otherwise 8 high bits.
         */
        void length(short[] p, int l, int ps) {
            if (l < 8) {
                bit(p, 0, 0);
                tree(p, 2 + (ps << 3), 3, l);
            } else if (l < 16) {
                bit(p, 0, 1);
                bit(p, 1, 0);
                tree(p, 130 + (ps << 3), 3, l - 8);
            } else {
                bit(p, 0, 1);
                bit(p, 1, 1);
                tree(p, 258, 8, l - 16);
            }
        }

        /**
         * Codes the most significant bit first, with m tracking the path through the tree from
         * node 1.
         */
        void tree(short[] p, int off, int bits, int sym) {
            for (int i = bits - 1, m = 1; i >= 0; i--) {
                int b = sym >>> i & 1;
                bit(p, off + m, b);
                m = m << 1 | b;
            }
        }

        /**
         * Codes the least significant bit first with the same node path.
         */
        void reverse(short[] p, int off, int bits, int sym) {
            for (int i = 0, m = 1; i < bits; i++) {
                int b = sym >>> i & 1;
                bit(p, off + m, b);
                m = m << 1 | b;
            }
        }

        void bit(short[] p, int i, int b) {
            // range is treated as unsigned; the product can use all 32 bits, which is why it is
            // masked to a long before being added to low.
            int bound = (range >>> 11) * p[i];
            if (b == 0) {
                range = bound;
                // A 0 keeps the lower part and moves the probability 1/32 of the way toward 2048;
                // a 1 takes the upper part and lowers it by 1/32.
                p[i] += (2048 - p[i]) >>> 5;
            } else {
                low += bound & 0xFFFFFFFFL;
                range -= bound;
                p[i] -= p[i] >>> 5;
            }
            normalize();
        }

        void normalize() {
            // Once the top byte of range is zero, range and low shift by 8 so that range stays at
            // least 2^24.
            if ((range & 0xFF000000) == 0) {
                range <<= 8;
                shiftLow();
            }
        }

        void shiftLow() {
            int high = (int) (low >>> 32);
            // A byte ending in 0xFF may still take a carry, so such bytes are held back; once low
            // is below 0xFF000000 or a carry has appeared, the cached byte plus the carry is
            // written, followed by each held byte, which a carry turns from 0xFF into 0x00 because
            // write keeps only the low 8 bits.
            if (high != 0 || low < 0xFF000000L) {
                int c = cache;
                do {
                    packed.write(c + high);
                    c = 0xFF;
                } while (--cacheSize != 0);
                cache = (int) (low >>> 24) & 0xFF;
            }
            cacheSize++;
            low = (low & 0x00FFFFFF) << 8;
        }
    }
}
