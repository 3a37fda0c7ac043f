/*
 * Decompresses a container made of a 12-byte stream header, a run of blocks each decoded by
 * LzmaInputStream, an index listing every block, and a 16-byte footer. The footer may be followed
 * by zero padding or by another stream. read drives the work: it calls openBlock when no block is
 * open and closeBlock when the block ends, and openBlock hands off to readIndex when it meets the
 * index. Counter supplies byte offsets for all size checks. records collects per-block sizes for
 * the index to confirm. Any mismatch throws through corrupt().
 */
package unnamed;

import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.CRC32;

public final class DecompressingInputStream extends InputStream {
    public static final byte[] HEADER_MAGIC = {(byte) 0xFD, '7', 'z', 'X', 'Z', 0};
    /**
     * Lookup table for a reflected 64-bit CRC, built bit by bit from the constant; it is used only
     * when checkType is 4.
     */
    public static final long[] CRC64_TABLE = new long[256];

    static {
        for (int i = 0; i < 256; i++) {
            long value = i;
            for (int bit = 0; bit < 8; bit++) value = (value >>> 1) ^ (0xC96C5795D7870F42L & -(value & 1));
            CRC64_TABLE[i] = value;
        }
    }

    /**
     * Counts bytes actually delivered by the source; these counts are the offsets behind the
     * block, padding and index sizes.
     */
    public final Counter input;
    public final DataInputStream data;
    /**
     * One entry per closed block of the current stream, holding unpadded size then uncompressed
     * size; cleared at each stream header.
     */
    public final ArrayList<long[]> records = new ArrayList<>();
    public final byte[] singleByte = new byte[1];
    public final CRC32 crc32 = new CRC32();
    public byte[] streamFlags;
    public int checkType;
    public BaseBehavior2 check;
    public long crc64;
    public LzmaInputStream block;
    public long blockStart;
    public long headerSize;
    public long declaredCompressed;
    public long declaredUncompressed;
    public long uncompressed;
    public boolean finished;

    /**
     * The first stream header is read and checked here, so a bad header fails construction.
     */
    public DecompressingInputStream(InputStream in) throws IOException {
        this.input = new Counter(in);
        this.data = new DataInputStream(input);
        readStreamHeader(new byte[12], 0);
    }

    public static final class Counter extends FilterInputStream {
        public long count;

        public Counter(InputStream in) {
            super(in);
        }

        @Override
        public final int read() throws IOException {
            int value = in.read();
            if (value >= 0) count++;
            return value;
        }

        @Override
        public final int read(byte[] buffer, int offset, int length) throws IOException {
            int n = in.read(buffer, offset, length);
            if (n > 0) count += n;
            return n;
        }
    }

    public static ArchiveException corrupt() {
        return new ArchiveException(StringDecoder.decode(new byte[]{}, ""));
    }

    /**
     * Little-endian: bytes 01 02 00 00 give 0x0201 = 513.
     */
    public static int readLittleInt(byte[] buffer, int offset) {
        return (buffer[offset] & 0xFF) | (buffer[offset + 1] & 0xFF) << 8 | (buffer[offset + 2] & 0xFF) << 16
                | (buffer[offset + 3] & 0xFF) << 24;
    }

    public final int crc(byte[] buffer, int offset, int length) {
        crc32.reset();
        crc32.update(buffer, offset, length);
        return (int) crc32.getValue();
    }

    /**
     * The caller has already read the first `already` bytes of header; only the rest is read here.
     */
    public final void readStreamHeader(byte[] header, int already) throws IOException {
        data.readFully(header, already, 12 - already);
        // Requires the six magic bytes, a zero first flag byte, a zero upper nibble in the second
        // flag byte, and a CRC32 of both flag bytes equal to the stored value.
        if (!Arrays.equals(Arrays.copyOf(header, 6), HEADER_MAGIC) || header[6] != 0 || (header[7] & 0xF0) != 0
                || crc(header, 6, 2) != readLittleInt(header, 8)) {
            throw corrupt();
        }
        streamFlags = Arrays.copyOfRange(header, 6, 8);
        checkType = header[7];
        // Index entries belong to one stream, so a new stream starts with none.
        records.clear();
    }

    /**
     * Seven bits per byte, least significant first; a set high bit means another byte follows, up
     * to nine bytes. Bytes 0xAC 0x02 give 44 + 2 * 128 = 300.
     */
    public final long readVarint(byte[] buffer, int[] position, int limit) throws IOException {
        long value = 0;
        for (int shift = 0; shift < 63; shift += 7) {
            if (position[0] >= limit) throw corrupt();
            int b = buffer[position[0]++] & 0xFF;
            value |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                // A zero final byte after the first byte is a non-minimal encoding and is
                // rejected.
                if (b == 0 && shift != 0) throw corrupt();
                return value;
            }
        }
        throw corrupt();
    }

    public final long readVarint(CRC32 hash) throws IOException {
        long value = 0;
        for (int shift = 0; shift < 63; shift += 7) {
            int b = data.readUnsignedByte();
            hash.update(b);
            value |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                if (b == 0 && shift != 0) throw corrupt();
                return value;
            }
        }
        throw corrupt();
    }

    public final int checkSize() {
        // Type 0 has no check field; type 1 gives 4 bytes, type 4 gives 4 << 1 = 8 and type 10
        // gives 4 << 3 = 32.
        return checkType == 0 ? 0 : 4 << ((checkType - 1) / 3);
    }

    public final boolean openBlock() throws IOException {
        // Taken before the size byte, so that when this turns out to be the index, its measured
        // size includes that byte.
        blockStart = input.count;
        int size = data.readUnsignedByte();
        // A zero size byte is the index indicator: this stream has no more blocks.
        if (size == 0) {
            readIndex();
            return false;
        }
        // Size byte s means a header of (s + 1) * 4 bytes, including the size byte and a trailing
        // CRC32; s = 2 gives 12.
        byte[] header = new byte[(size + 1) * 4];
        header[0] = (byte) size;
        data.readFully(header, 1, header.length - 1);
        int end = header.length - 4;
        if (crc(header, 0, end) != readLittleInt(header, end)) throw corrupt();
        int flags = header[1] & 0xFF;
        // Reserved flag bits must be zero.
        if ((flags & 0x3C) != 0) throw corrupt();
        int[] position = {2};
        declaredCompressed = (flags & 0x40) != 0 ? readVarint(header, position, end) : -1;
        declaredUncompressed = (flags & 0x80) != 0 ? readVarint(header, position, end) : -1;
        // The low two bits hold the filter count minus one, and only a single filter is accepted.
        if ((flags & 3) != 0) throw new ArchiveException(StringDecoder.decode(new byte[]{}, ""));
        if (readVarint(header, position, end) != 0x21 || readVarint(header, position, end) != 1) {
            throw new ArchiveException(StringDecoder.decode(new byte[]{}, ""));
        }
        if (position[0] >= end) throw corrupt();
        int properties = header[position[0]++] & 0xFF;
        if (properties > 40) throw corrupt();
        // Header bytes left before the CRC are padding and must be zero.
        while (position[0] < end) {
            if (header[position[0]++] != 0) throw corrupt();
        }
        // Property p gives (2 or 3) << (p / 2 + 11): p = 0 gives 4096, p = 1 gives 6144 and p = 18
        // gives 2 << 20. p = 40 gives 0xFFFFFFFF.
        long dictionary = properties == 40 ? 0xFFFFFFFFL : (2L | (properties & 1)) << (properties / 2 + 11);
        // A declared uncompressed size caps the dictionary, which never goes below 4096 bytes.
        if (declaredUncompressed >= 0) dictionary = Math.min(dictionary, Math.max(4096L, declaredUncompressed));
        // The dictionary size must fit the int passed to LzmaInputStream.
        if (dictionary > 2147483632L) throw new ArchiveException(StringDecoder.decode(new byte[]{}, ""));
        headerSize = header.length;
        // Reset after the header, so closeBlock measures compressed data only.
        blockStart = input.count;
        uncompressed = 0;
        // The CRC64 starts at all ones, and closeBlock complements the final value.
        crc64 = -1L;
        try {
            check = checkType == 1 || checkType == 10 ? new DigestChecksum((byte) (checkType / 10)) : new DefaultBehavior();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        block = new LzmaInputStream(data, (int) dictionary, DefaultHolder.DEFAULT);
        return true;
    }

    public final void updateCheck(byte[] buffer, int offset, int length) {
        // Type 4 is computed here from the table; every other type goes to check.
        if (checkType != 4) {
            check.update(buffer, offset, length);
            return;
        }
        long value = crc64;
        for (int i = offset; i < offset + length; i++) {
            value = CRC64_TABLE[(int) ((value ^ buffer[i]) & 0xFF)] ^ (value >>> 8);
        }
        crc64 = value;
    }

    public final void closeBlock() throws IOException {
        long compressed = input.count - blockStart;
        if (declaredCompressed >= 0 && declaredCompressed != compressed
                || declaredUncompressed >= 0 && declaredUncompressed != uncompressed) {
            throw corrupt();
        }
        // Compressed data is padded with zeros to a multiple of four: 13 bytes read means three
        // padding bytes.
        for (long i = compressed; (i & 3) != 0; i++) {
            if (data.readUnsignedByte() != 0) throw corrupt();
        }
        byte[] check = new byte[checkSize()];
        data.readFully(check);
        // Only types 1, 4 and 10 produce an expected value; for any other type the check field is
        // read but not compared.
        byte[] expected = checkType == 1 || checkType == 10 ? this.check.finish() : null;
        if (checkType == 4) {
            expected = new byte[8];
            long value = ~crc64;
            for (int i = 0; i < 8; i++) expected[i] = (byte) (value >>> (8 * i));
        }
        if (expected != null && !Arrays.equals(expected, check)) throw corrupt();
        // Unpadded size is the header plus the compressed data plus the check field, which is the
        // form readIndex compares.
        records.add(new long[]{headerSize + compressed + check.length, uncompressed});
        block = null;
    }

    public final void readIndex() throws IOException {
        CRC32 hash = new CRC32();
        // openBlock consumed the index indicator byte, but that byte still belongs in the index
        // CRC.
        hash.update(0);
        long count = readVarint(hash);
        if (count != records.size()) throw corrupt();
        for (long[] record : records) {
            if (readVarint(hash) != record[0] || readVarint(hash) != record[1]) throw corrupt();
        }
        // Measured from the indicator byte, because blockStart was set before openBlock read it.
        long indexSize = input.count - blockStart;
        for (; (indexSize & 3) != 0; indexSize++) {
            int b = data.readUnsignedByte();
            hash.update(b);
            if (b != 0) throw corrupt();
        }
        byte[] footer = new byte[16];
        data.readFully(footer);
        // The footer holds the index CRC, a CRC32 of bytes 8 to 13, the backward size, the stream
        // flags and a closing 'Y','Z'. Backward size b stands for (b + 1) * 4 bytes of index
        // including its 4-byte CRC: an 8-byte index gives 12, stored as 2.
        if ((int) hash.getValue() != readLittleInt(footer, 0) || crc(footer, 8, 6) != readLittleInt(footer, 4)
                || ((readLittleInt(footer, 8) & 0xFFFFFFFFL) + 1) * 4 != indexSize + 4
                || footer[12] != streamFlags[0] || footer[13] != streamFlags[1] || footer[14] != 'Y'
                || footer[15] != 'Z') {
            throw corrupt();
        }
        byte[] next = new byte[12];
        // After a stream, four-byte groups of zeros are padding. A clean end of input finishes the
        // read, a partial group is corrupt, and a nonzero group begins the next stream's header.
        while (true) {
            int n = 0;
            while (n < 4) {
                int r = data.read(next, n, 4 - n);
                if (r < 0) break;
                n += r;
            }
            if (n == 0) {
                finished = true;
                return;
            }
            if (n < 4) throw corrupt();
            if (readLittleInt(next, 0) != 0) {
                // The four bytes already read are the start of the next header; block stays null,
                // so read opens that stream's first block.
                readStreamHeader(next, 4);
                return;
            }
        }
    }

    @Override
    public final int read() throws IOException {
        return read(singleByte, 0, 1) < 0 ? -1 : singleByte[0] & 0xFF;
    }

    @Override
    public final int read(byte[] buffer, int offset, int length) throws IOException {
        // A zero-length read returns 0 at once, even at the end.
        if (length == 0) return 0;
        // Only readIndex sets finished, at end of input; until then the loop opens and closes
        // blocks until one yields bytes.
        while (!finished) {
            if (block == null) {
                openBlock();
                continue;
            }
            int n = block.read(buffer, offset, length);
            if (n < 0) {
                closeBlock();
                continue;
            }
            uncompressed += n;
            updateCheck(buffer, offset, n);
            return n;
        }
        return -1;
    }

    @Override
    public final void close() throws IOException {
        // Closes the counting wrapper, and through it the source stream.
        input.close();
    }
}
