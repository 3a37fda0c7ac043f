/*
 * Keeps a registry that maps string keys to integer request codes, and routes activity and
 * permission results back to the callback registered for each key. register attaches a lifecycle
 * observer for the key before its owner starts. onLaunch sends the request, or posts a result that
 * is already available. dispatchResult either delivers to a launched key's callback or stores the
 * result under the key. The maps and stored results are written to a Bundle and can be read back
 * from one.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class FragmentHost implements SavedStateProvider {
    public static final String ACTION_REQUEST_PERMISSIONS = "androidx.activity.result.contract.action.REQUEST_PERMISSIONS";
    public static final String EXTRA_PERMISSIONS = "androidx.activity.result.contract.extra.PERMISSIONS";
    public static final String EXTRA_PERMISSION_GRANT_RESULTS = "androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS";
    public static final String KEY_RCS = "KEY_COMPONENT_ACTIVITY_REGISTERED_RCS";
    public static final String KEY_KEYS = "KEY_COMPONENT_ACTIVITY_REGISTERED_KEYS";
    public static final String KEY_LAUNCHED = "KEY_COMPONENT_ACTIVITY_LAUNCHED_KEYS";
    public static final String KEY_PENDING = "KEY_COMPONENT_ACTIVITY_PENDING_RESULT";

    public final HostActivity activity;
    /**
     * rcToKey and keyToRc are inverse maps; registerKey writes both.
     */
    public final HashMap rcToKey = new HashMap();
    public final HashMap keyToRc = new HashMap();
    public final HashMap keyToLifecycleContainers = new HashMap();
    /**
     * A result reaches a callback only while its key is listed here.
     */
    public final ArrayList launchedKeys = new ArrayList();
    public final Map callbacks = new HashMap();
    /**
     * Object results that arrived while the key had no callback.
     */
    public final LinkedHashMap<String, Object> parsedResults = new LinkedHashMap<>();
    /**
     * Raw result codes and intents stored as parcelables when no launched callback could take
     * them.
     */
    public Bundle pendingResults = new Bundle();

    public FragmentHost(HostActivity activity) {
        this.activity = activity;
    }

    public final PermissionHost register(String key, ActivityEvent owner, ColorResolver contract, PermissionResultCallback callback) {
        androidx.lifecycle.LifecycleRegistry lifecycle = owner.getLifecycle();
        // Registering at or past STARTED is reported through throwIllegalState.
        if (lifecycle.state.compareTo(LifecycleState.STARTED) >= 0) {
            WindowInsetsApplier.throwIllegalState("LifecycleOwner " + owner + " is attempting to register while current state is " + lifecycle.state + ". LifecycleOwners must call register before they are STARTED.");
        }
        registerKey(key);
        // Observers for a key collect on one holder; the first registration for a key creates it.
        LifecycleObserverHolder container = (LifecycleObserverHolder) keyToLifecycleContainers.get(key);
        if (container == null) container = new LifecycleObserverHolder(lifecycle);
        container.addObserver(new LifecycleStateObserver(this, key, callback, contract));
        keyToLifecycleContainers.put(key, container);
        return new PermissionHost(this, key, contract);
    }

    public final void registerKey(String key) {
        // A key keeps its code once assigned, so registering it again reuses that code.
        if (keyToRc.get(key) != null) return;
        Integer rc = (Integer) RC_SOURCE.apply(null);
        while (rcToKey.containsKey(rc)) rc = (Integer) RC_SOURCE.apply(null);
        rcToKey.put(rc, key);
        keyToRc.put(key, rc);
    }

    /**
     * Source of candidate request codes for registerKey.
     */
    public static final WindowInsetsApplier RC_SOURCE = new WindowInsetsApplier((byte) 0);

    public final void unregister(String key) {
        // A launched key keeps its code mapping, so a result still in flight can still be matched
        // to its key.
        if (!launchedKeys.contains(key)) {
            Integer rc = (Integer) keyToRc.remove(key);
            if (rc != null) rcToKey.remove(rc);
        }
        callbacks.remove(key);
        // Any stored result for the key is discarded with a warning.
        if (parsedResults.containsKey(key)) {
            Log.w("ActivityResultRegistry", "Dropping pending result for request " + key + ": " + parsedResults.get(key));
            parsedResults.remove(key);
        }
        if (pendingResults.containsKey(key)) {
            Log.w("ActivityResultRegistry", "Dropping pending result for request " + key + ": " + ColorResolver.readParcelable(pendingResults, key));
            pendingResults.remove(key);
        }
        LifecycleObserverHolder container = (LifecycleObserverHolder) keyToLifecycleContainers.get(key);
        if (container != null) {
            container.clearObservers();
            keyToLifecycleContainers.remove(key);
        }
    }

    public final boolean dispatchResult(int requestCode, int resultCode, Intent data) {
        String key = (String) rcToKey.get(requestCode);
        // Unknown codes return false. Every known code returns true, even when the result is only
        // stored.
        if (key == null) return false;
        CallbackRegistration registration = (CallbackRegistration) callbacks.get(key);
        // Delivers only when a callback exists and the key was launched. Otherwise the raw result
        // is stored and any parsed result for the key is removed.
        if (registration != null && registration.callback != null && launchedKeys.contains(key)) {
            registration.callback.onResult(registration.contract.parseResult(data, resultCode));
            launchedKeys.remove(key);
        } else {
            parsedResults.remove(key);
            pendingResults.putParcelable(key, new StoredResult(resultCode, data));
        }
        return true;
    }

    public final boolean dispatchResult(int requestCode, Object result) {
        String key = (String) rcToKey.get(requestCode);
        if (key == null) return false;
        CallbackRegistration registration = (CallbackRegistration) callbacks.get(key);
        // With no callback, the object result is stored in place of any raw one. With a callback,
        // it is delivered only if the key was launched, and otherwise it is dropped.
        if (registration == null || registration.callback == null) {
            pendingResults.remove(key);
            parsedResults.put(key, result);
        } else if (launchedKeys.remove(key)) {
            registration.callback.onResult(result);
        }
        return true;
    }

    public final void onLaunch(int requestCode, ColorResolver contract, Object input) {
        HostActivity host = this.activity;
        Object synchronous = contract.getSynchronousResult(host, input);
        if (synchronous != null) {
            // A synchronous result is still delivered later through the main looper, not during
            // this call.
            new Handler(Looper.getMainLooper()).post(() -> dispatchResult(requestCode, synchronous));
            return;
        }
        Intent intent = contract.createIntent(host, input);
        // Extras that have no class loader get the activity's, so parcelables inside them can be
        // read.
        if (intent.getExtras() != null && intent.getExtras().getClassLoader() == null) {
            intent.setExtrasClassLoader(host.getClassLoader());
        }
        // Permission requests call requestPermissions with the extras' list, or an empty array if
        // it is absent. Any other intent starts an activity for result.
        if (ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            String[] permissions = intent.getStringArrayExtra(EXTRA_PERMISSIONS);
            if (permissions == null) permissions = new String[0];
            host.requestPermissions(permissions, requestCode);
        } else {
            host.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public final Bundle saveState() {
        Bundle state = new Bundle();
        onSaveInstanceState(state);
        return state;
    }

    public final void onSaveInstanceState(Bundle outState) {
        // Codes and keys are saved as two lists built from the same unchanged map, so their
        // positions line up.
        outState.putIntegerArrayList(KEY_RCS, new ArrayList(keyToRc.values()));
        outState.putStringArrayList(KEY_KEYS, new ArrayList(keyToRc.keySet()));
        outState.putStringArrayList(KEY_LAUNCHED, new ArrayList(launchedKeys));
        // Pending results are copied into a new Bundle rather than saved as the live field.
        outState.putBundle(KEY_PENDING, new Bundle(pendingResults));
    }

    public final void onRestoreInstanceState(Bundle savedState) {
        if (savedState == null) return;
        ArrayList<Integer> rcs = savedState.getIntegerArrayList(KEY_RCS);
        ArrayList<String> keys = savedState.getStringArrayList(KEY_KEYS);
        // Without both lists nothing is restored, including launched keys and pending results.
        if (keys == null || rcs == null) return;
        ArrayList<String> launched = savedState.getStringArrayList(KEY_LAUNCHED);
        if (launched != null) launchedKeys.addAll(launched);
        Bundle pending = savedState.getBundle(KEY_PENDING);
        if (pending != null) pendingResults.putAll(pending);
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            // A key that already has a code gives it up; the reverse entry for that code is
            // removed only when no pending result is stored for the key.
            if (keyToRc.containsKey(key)) {
                Integer newRc = (Integer) keyToRc.remove(key);
                if (!pendingResults.containsKey(key)) rcToKey.remove(newRc);
            }
            // Saved codes overwrite current entries, so each restored key maps to the code it had
            // when saved.
            Integer rc = rcs.get(i);
            rcToKey.put(rc, key);
            keyToRc.put(key, rc);
        }
    }
}
