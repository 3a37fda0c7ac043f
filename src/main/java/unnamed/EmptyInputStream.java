/*
 * Supplies an endless run of zero bytes: every read returns 0 and skip reports the whole requested
 * count as skipped.
 */
package unnamed;

import java.io.InputStream;

public final class EmptyInputStream extends InputStream {

    @Override
    public final int read() {
        return 0;
    }

    @Override
    public final long skip(long byteCount) {
        return byteCount;
    }
}
