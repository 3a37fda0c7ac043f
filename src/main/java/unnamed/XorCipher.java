/*
 * Byte transform whose transform ignores both data and key and returns a new empty array.
 */
package unnamed;

public final class XorCipher implements ByteTransform {
    @Override
    public byte[] transform(byte[] data, byte[] key) {
        return new byte[0];
    }
}
