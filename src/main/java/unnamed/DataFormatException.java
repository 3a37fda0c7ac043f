/*
 * IOException whose message comes from StringDecoder.decode.
 */
package unnamed;

import java.io.IOException;

public final class DataFormatException extends IOException {
    public DataFormatException() {
        super(StringDecoder.decode(new byte[]{}, ""));
    }
}
