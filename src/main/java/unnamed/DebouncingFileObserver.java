/*
 * Watches one path and turns each burst of file-system events into a single delayed update, run on
 * the owner's handler.
 */
package unnamed;

import android.os.FileObserver;
import android.os.Handler;

public final class DebouncingFileObserver extends FileObserver {
    public final ItemActionListener owner;

    public DebouncingFileObserver(ItemActionListener owner, String path) {
        // Close-write, move, create and delete events.
        super(path, 4040);
        this.owner = owner;
    }

    @Override
    public final void onEvent(int event, String path) {
        Runnable update = owner.updateRunnable;
        Handler handler = owner.handler;
        // Events whose path starts with the decoded prefix are ignored, while a null path still
        // schedules an update.
        if (path == null || !path.startsWith(StringDecoder.decode(new byte[]{ }, ""))) {
            // Coalesce bursts of events into one delayed update.
            handler.removeCallbacks(update);
            // Each event cancels the pending update before posting it again, so events at 0, 100
            // and 200 ms produce one update at 350 ms.
            handler.postDelayed(update, 150L);
        }
    }
}
