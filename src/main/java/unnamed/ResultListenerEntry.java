/*
 * Ties one fragment-result listener to a lifecycle. On each start it delivers a result stored
 * under its key, and on destroy it unregisters itself from the lifecycle and removes its key from
 * the manager's listeners.
 */
package unnamed;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

public final class ResultListenerEntry implements LifecycleEventObserver {
    public final FragmentManager manager;
    public final String key;
    public final androidx.lifecycle.LifecycleRegistry lifecycle;
    public final PermissionResultListener listener;

    public ResultListenerEntry(FragmentManager manager, String key, androidx.lifecycle.LifecycleRegistry lifecycle, PermissionResultListener listener) {
        this.manager = manager;
        this.key = key;
        this.lifecycle = lifecycle;
        this.listener = listener;
    }

    @Override
    public final void onStateChanged(ActivityEvent source, LifecycleEvent event) {
        // The stored result is delivered first and removed afterward, so it reaches the listener
        // at most once; a start with nothing stored does nothing.
        if (event == LifecycleEvent.ON_START) {
            Bundle stored = (Bundle) manager.results.get(key);
            if (stored != null) {
                listener.onResult(stored, key);
                manager.results.remove(key);
            }
        }
        if (event == LifecycleEvent.ON_DESTROY) {
            lifecycle.removeObserver(this);
            manager.resultListeners.remove(key);
        }
    }
}
