/*
 * IOException whose message is string resource resId, read through CompatUtils.fallbackContext;
 * the id is kept alongside it.
 */
package unnamed;

import java.io.IOException;

public final class CopyException extends IOException {
    public final int messageId;

    public CopyException(int resId) {
        super(CompatUtils.fallbackContext.getString(resId));
        this.messageId = resId;
    }
}
