/*
 * Mutable font request state: an active flag, a typeface and a requested mask.
 */
package unnamed;

import android.graphics.Typeface;

public final class FontRequestState {
    public boolean active = true;
    public Typeface typeface;
    public int requestedMask;
}
