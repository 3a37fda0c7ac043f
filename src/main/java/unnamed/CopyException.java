package unnamed;

import java.io.IOException;

public final class CopyException extends IOException {
    public final int resId;

    public CopyException(int resId) {
        super(CompatUtils.fallbackContext.getString(resId));
        this.resId = resId;
    }
}
