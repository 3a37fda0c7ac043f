package unnamed;

import java.io.IOException;

public final class LocalizedIOException extends IOException {
    public final int code;
    public final Object[] args;

    public LocalizedIOException(int i, Object[] objArr) {
        super(CompatUtils.fallbackContext.getString(i, objArr));
        this.code = i;
        this.args = (Object[]) objArr.clone();
    }
}
