/*
 * Contract for a function that maps a byte array under a key.
 */
package unnamed;

public interface ByteTransform {
    byte[] transform(byte[] data, byte[] key);
}
