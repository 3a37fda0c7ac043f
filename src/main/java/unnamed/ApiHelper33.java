package unnamed;

import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

/**
 * Singleton wrapper over the OnBackInvokedDispatcher calls. It adapts a BackCallback into an
 * OnBackInvokedCallback and registers it with a priority, or unregisters it.
 */
public final class ApiHelper33 {
    public static final ApiHelper33 INSTANCE = new ApiHelper33();

    public final OnBackInvokedCallback createCallback(BackCallback callback) {
        // Each call returns a new callback object, so unregistering must pass the exact object
        // that was registered.
        return callback::invoke;
    }

    public final void registerCallback(OnBackInvokedDispatcher dispatcher, int priority, OnBackInvokedCallback callback) {
        dispatcher.registerOnBackInvokedCallback(priority, callback);
    }

    public final void unregisterCallback(OnBackInvokedDispatcher dispatcher, OnBackInvokedCallback callback) {
        dispatcher.unregisterOnBackInvokedCallback(callback);
    }
}
