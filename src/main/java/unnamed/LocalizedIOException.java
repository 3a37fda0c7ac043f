/*
 * IOException whose message is the resource string for code, formatted with args.
 */
package unnamed;

import java.io.IOException;

public final class LocalizedIOException extends IOException {
    public final int code;
    public final Object[] args;

    public LocalizedIOException(int code, Object[] args) {
        super(CompatUtils.fallbackContext.getString(code, args));
        this.code = code;
        // The array is cloned, so later changes to the caller's array don't alter it.
        this.args = args.clone();
    }
}
