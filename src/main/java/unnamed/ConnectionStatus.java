package unnamed;

import android.graphics.Typeface;

public final class ConnectionStatus {
    public final Typeface typeface;
    public final ExtendedStateHolder metadata;

    public ConnectionStatus(Typeface typeface, ExtendedStateHolder metadata) {
        this.typeface = typeface;
        this.metadata = metadata;
    }
}
