/*
 * Ties one keyed result callback to a lifecycle. On start it registers the callback with its
 * resolver in the host's map and delivers any result waiting for the key. On stop it removes that
 * registration, and on destroy it calls the host's unregister for the key. Results can wait in a
 * parsed map and in a bundle of stored raw results. If both hold one, the callback is called
 * twice, parsed result first.
 */
package unnamed;

import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

public final class LifecycleStateObserver implements LifecycleEventObserver {

    public LifecycleStateObserver(FragmentHost fragmentHost, String string, PermissionResultCallback permissionResultCallback, ColorResolver colorResolver) {
        this.store = fragmentHost;
        this.key = string;
        this.callback = permissionResultCallback;
        this.registry = colorResolver;
    }

    @Override
    public final void onStateChanged(ActivityEvent source, LifecycleEvent event) {
        FragmentHost h = this.store;
        Bundle bundle = h.pendingResults;
        Map callbacks = h.callbacks;
        LinkedHashMap<String, Object> parsedResults = h.parsedResults;
        if (LifecycleEvent.ON_START == event) {
            PermissionResultCallback resultCallback;
            ColorResolver resolver;
            callbacks.put(key, new CallbackRegistration(resultCallback = this.callback, resolver = this.registry));
            // The parsed result is removed before the callback runs, so it is delivered once.
            if (parsedResults.containsKey(key)) {
                Object result = parsedResults.get(key);
                parsedResults.remove(key);
                resultCallback.onResult(result);
            }
            // A stored raw result leaves the bundle, then the resolver turns its data and result
            // code into the value passed on.
            StoredResult storedResult = (StoredResult) ColorResolver.readParcelable(bundle, key);
            if (storedResult != null) {
                bundle.remove(key);
                int resultCode = storedResult.resultCode;
                resultCallback.onResult(resolver.parseResult(storedResult.data, resultCode));
                return;
            }
        } else if (LifecycleEvent.ON_STOP == event) {
            callbacks.remove(key);
        } else if (LifecycleEvent.ON_DESTROY == event) {
            h.unregister(key);
        }
    }

    public final ColorResolver registry;
    public final String key;
    public final PermissionResultCallback callback;
    public final FragmentHost store;
}
