/*
 * Writes an int as four little-endian bytes, lowest byte first; 0x12345678 at offset 0 becomes 78
 * 56 34 12.
 */
package unnamed;

public final class ByteArrayUtil {
    public static void putInt(byte[] buffer, int offset, int value) {
        buffer[offset] = (byte) value;
        buffer[offset + 1] = (byte) (value >>> 8);
        buffer[offset + 2] = (byte) (value >>> 16);
        buffer[offset + 3] = (byte) (value >>> 24);
    }
}
