/*
 * Interface that turns a byte array into a String and may throw IOException.
 */
package unnamed;

import java.io.IOException;

public interface ByteDecoder {
    String decode(byte[] data) throws IOException;
}
