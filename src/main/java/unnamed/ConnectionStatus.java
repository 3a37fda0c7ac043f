/*
 * Takes a typeface and an ExtendedStateHolder, but keeps no fields.
 */
package unnamed;

import android.graphics.Typeface;

public final class ConnectionStatus {
    public ConnectionStatus(Typeface typeface, ExtendedStateHolder metadata) {
    }
}
