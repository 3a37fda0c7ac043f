/*
 * Streams a tar archive one entry at a time. next skips what is left of the previous entry's data
 * and padding, then reads 512-byte headers, folding GNU long-name, long-link and PAX extended
 * blocks into the entry that follows them. read then returns that entry's data. remaining and
 * padding carry position between the two methods, so next may be called without reading any data.
 * A clean end of stream or an all-zero block ends the archive, and a bad checksum, bad number or
 * truncated stream throws ArchiveException.
 */
package unnamed;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.attribute.FileTime;
import java.util.concurrent.TimeUnit;

public final class ArchiveReader implements Closeable {
    public final InputStream input;
    /**
     * One 512-byte buffer reused for every header block.
     */
    public final byte[] header = new byte[512];
    /**
     * Unread data bytes of the current entry; read decrements it and next skips whatever is left.
     */
    public long remaining;
    /**
     * Zero fill after the current entry's data up to the next 512-byte boundary.
     */
    public long padding;
    /**
     * Once set, next returns null on every later call.
     */
    public boolean ended;

    public ArchiveReader(InputStream input) {
        this.input = input;
    }

    public static ArchiveException corrupt() {
        return new ArchiveException(StringDecoder.decode(new byte[]{}, ""));
    }

    /**
     * Loops because InputStream.read may return fewer bytes than asked. It returns false only when
     * eofAllowed is set and the stream ends before any byte; an end mid-block always throws.
     */
    public final boolean readBlock(byte[] block, int offset, int length, boolean eofAllowed) throws IOException {
        int n = 0;
        while (n < length) {
            int r = input.read(block, offset + n, length - n);
            if (r < 0) {
                if (n == 0 && eofAllowed) return false;
                throw corrupt();
            }
            n += r;
        }
        return true;
    }

    /**
     * Skips by reading and discarding up to 8192 bytes at a time, so a stream that ends early
     * throws instead of stopping silently.
     */
    public final void skip(long count) throws IOException {
        byte[] scratch = new byte[8192];
        while (count > 0) {
            int n = (int) Math.min(scratch.length, count);
            readBlock(scratch, 0, n, false);
            count -= n;
        }
    }

    /**
     * Field text ends at the first NUL or at the field length, whichever comes first, and is
     * decoded as UTF-8.
     */
    public static String text(byte[] block, int offset, int length) {
        int end = offset;
        while (end < offset + length && block[end] != 0) end++;
        return new String(block, offset, end - offset, StandardCharsets.UTF_8);
    }

    /**
     * Parses a numeric header field in either tar encoding: base-256 binary when the top bit of
     * the first byte is set, octal text otherwise.
     */
    public static long number(byte[] block, int offset, int length) throws ArchiveException {
        if ((block[offset] & 0x80) != 0) {
            // In base-256 form the low six bits of the first byte start the value and bit 6 is its
            // sign. For example, a first byte of 0xFF gives 63 - 64 = -1; each later byte is then
            // shifted in.
            long value = block[offset] & 0x3F;
            if ((block[offset] & 0x40) != 0) value -= 0x40;
            for (int i = offset + 1; i < offset + length; i++) {
                // Checks before each shift that eight more bits still fit in a long, so an
                // oversized field throws instead of wrapping.
                if (value > (Long.MAX_VALUE >> 8) || value < (Long.MIN_VALUE >> 8)) throw corrupt();
                value = (value << 8) | (block[i] & 0xFF);
            }
            return value;
        }
        long value = 0;
        int i = offset;
        int end = offset + length;
        while (i < end && block[i] == ' ') i++;
        for (; i < end && block[i] != 0 && block[i] != ' '; i++) {
            // A non-octal character, or a value too large to take three more bits, throws.
            if (block[i] < '0' || block[i] > '7' || value > (Long.MAX_VALUE >> 3)) throw corrupt();
            value = (value << 3) | (block[i] - '0');
        }
        return value;
    }

    public final byte[] readPayload(long size) throws IOException {
        // Extended-header payloads are capped at 1 MiB (1 << 20), so a corrupt size cannot force
        // an oversized allocation.
        if (size < 0 || size > (1 << 20)) throw corrupt();
        byte[] payload = new byte[(int) size];
        readBlock(payload, 0, payload.length, false);
        // Skips the zero fill after the payload. For example, size 700 gives (512 - 700 % 512) %
        // 512 = 324, and a multiple of 512 gives 0.
        skip((512 - size % 512) % 512);
        return payload;
    }

    public final ArchiveEntry next() throws IOException {
        if (ended) return null;
        // Discards any previous entry data the caller did not read, plus its padding, so the
        // stream sits on the next header.
        skip(remaining + padding);
        remaining = 0;
        padding = 0;
        // These are local, so overrides from extension blocks apply only to the entry this call
        // returns.
        String longName = null;
        String longLink = null;
        String paxPath = null;
        String paxLink = null;
        Long paxSize = null;
        Long paxUid = null;
        Long paxGid = null;
        FileTime paxTime = null;
        while (true) {
            // A single all-zero block is enough to end the archive.
            if (!readBlock(header, 0, 512, true) || isZero(header)) {
                ended = true;
                return null;
            }
            long signed = 0;
            long unsigned = 0;
            // The checksum is the sum of all 512 bytes with the 8-byte checksum field counted as
            // spaces. Both the signed and unsigned byte sums are accepted.
            for (int i = 0; i < 512; i++) {
                int b = i >= 148 && i < 156 ? ' ' : header[i];
                signed += b;
                unsigned += b & 0xFF;
            }
            long stored = number(header, 148, 8);
            if (stored != unsigned && stored != signed) throw corrupt();
            char type = (char) (header[156] & 0xFF);
            long size = number(header, 124, 12);
            // 'L' and 'K' blocks carry the long name and long link target of the next entry as
            // their payload.
            if (type == 'L') {
                longName = text(readPayload(size), 0, (int) size);
                continue;
            }
            if (type == 'K') {
                longLink = text(readPayload(size), 0, (int) size);
                continue;
            }
            // Global PAX headers are read past and their content ignored.
            if (type == 'g') {
                readPayload(size);
                continue;
            }
            // Each PAX record is "length key=value\n", where length counts the whole record
            // including its own digits and the newline. For example, "12 path=a/b\n" has length
            // 12.
            if (type == 'x') {
                byte[] records = readPayload(size);
                int position = 0;
                while (position < records.length) {
                    int space = position;
                    while (space < records.length && records[space] != ' ') space++;
                    int length;
                    try {
                        length = Integer.parseInt(new String(records, position, space - position, StandardCharsets.US_ASCII));
                    } catch (NumberFormatException e) {
                        throw corrupt();
                    }
                    // The length must reach past the number and its space, stay inside the payload
                    // and end on a newline.
                    if (length <= space - position + 1 || position + length > records.length
                            || records[position + length - 1] != '\n') {
                        throw corrupt();
                    }
                    // Takes the text between the space and the newline. For "12 path=a/b\n" at
                    // position 0, space is 2, so 0+12-2-2 = 8 bytes from offset 3 give "path=a/b".
                    String record = new String(records, space + 1, position + length - space - 2, StandardCharsets.UTF_8);
                    position += length;
                    int equals = record.indexOf('=');
                    if (equals < 0) throw corrupt();
                    String key = record.substring(0, equals);
                    String value = record.substring(equals + 1);
                    try {
                        switch (key) {
                            case "path":
                                paxPath = value;
                                break;
                            case "linkpath":
                                paxLink = value;
                                break;
                            case "size":
                                paxSize = Long.parseLong(value);
                                break;
                            case "uid":
                                paxUid = Long.parseLong(value);
                                break;
                            case "gid":
                                paxGid = Long.parseLong(value);
                                break;
                            // mtime may have a fraction. Moving the point six places gives whole
                            // microseconds, so 1.5 becomes 1500000, and any finer digits are
                            // dropped.
                            case "mtime": {
                                java.math.BigDecimal seconds = new java.math.BigDecimal(value);
                                paxTime = FileTime.from(seconds.movePointRight(6).longValue(), TimeUnit.MICROSECONDS);
                                break;
                            }
                            // Other keys are ignored.
                            default:
                        }
                    } catch (NumberFormatException e) {
                        throw corrupt();
                    }
                }
                continue;
            }
            String name = text(header, 0, 100);
            String magic = text(header, 257, 6);
            // Only a NUL-terminated "ustar" magic enables the prefix field that holds the leading
            // part of long paths.
            if (magic.equals("ustar") && header[262] == 0) {
                String prefix = text(header, 345, 155);
                if (!prefix.isEmpty()) name = prefix + "/" + name;
            }
            // For both name and link target, the PAX value wins, then the GNU long value, then the
            // header field.
            ArchiveEntry entry = new ArchiveEntry(paxPath != null ? paxPath : longName != null ? longName : name);
            entry.type = type;
            entry.linkTarget = paxLink != null ? paxLink : longLink != null ? longLink : text(header, 157, 100);
            entry.mode = (int) number(header, 100, 8);
            entry.uid = paxUid != null ? paxUid : number(header, 108, 8);
            entry.gid = paxGid != null ? paxGid : number(header, 116, 8);
            entry.modifiedTime = paxTime != null ? paxTime : FileTime.from(number(header, 136, 12), TimeUnit.SECONDS);
            entry.size = paxSize != null ? paxSize : size;
            if (entry.size < 0) throw corrupt();
            // Types 1 to 6 (hard link, symlink, character device, block device, directory, FIFO)
            // carry no data. Nothing is left to read for them, and their size is reported as 0.
            boolean hasData = type != '1' && type != '2' && type != '3' && type != '4' && type != '5' && type != '6';
            remaining = hasData ? entry.size : 0;
            // For example, 1000 data bytes leave (512 - 1000 % 512) % 512 = 24 bytes of padding.
            padding = (512 - remaining % 512) % 512;
            if (!hasData) entry.size = 0;
            return entry;
        }
    }

    public static boolean isZero(byte[] block) {
        for (byte b : block) {
            if (b != 0) return false;
        }
        return true;
    }

    /**
     * Never reads past the entry's data into padding or the next header. It returns -1 once the
     * data is used up, and throws if the stream ends early.
     */
    public final int read(byte[] buffer) throws IOException {
        if (remaining <= 0) return -1;
        int n = input.read(buffer, 0, (int) Math.min(buffer.length, remaining));
        if (n < 0) throw corrupt();
        remaining -= n;
        return n;
    }

    @Override
    public final void close() throws IOException {
        input.close();
    }
}
