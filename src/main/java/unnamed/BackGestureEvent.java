/*
 * Wraps a platform BackEvent for gesture handlers; the constructor stores no fields.
 */
package unnamed;

import android.window.BackEvent;

public final class BackGestureEvent {
    public BackGestureEvent(BackEvent event) {
    }
}
