/*
 * Pairs a sequence number with a surface; release does nothing when the surface is null.
 */
package unnamed;

import android.view.Surface;

public final class PendingSurface {
    public final long sequence;
    public final Surface surface;

    public PendingSurface(long sequence, Surface surface) {
        this.sequence = sequence;
        this.surface = surface;
    }

    public final void release() {
        if (surface != null) surface.release();
    }
}
