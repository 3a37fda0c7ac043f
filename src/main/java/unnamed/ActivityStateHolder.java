/*
 * Saved-state registry for one owner. Providers are registered by string key. performRestore takes
 * the sub-bundle stored under SAVED_COMPONENTS_KEY, consumeRestoredState hands its entries out one
 * at a time, and performSave writes leftover restored entries plus fresh provider output back
 * under that key. As a lifecycle observer it allows state changes only between ON_START and
 * ON_STOP. On ON_CREATE after a recreation it attaches saved-state handles to the source's
 * resources. performAttach and performRestore may each run only once, and restore must come before
 * any consume.
 */
package unnamed;

import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ActivityStateHolder implements LifecycleEventObserver, SavedStateProvider {
    public static final String SAVED_COMPONENTS_KEY = "androidx.lifecycle.BundlableSavedStateRegistry.key";
    public static final String RECREATOR_KEY = "androidx.savedstate.Restarter";

    public final LinkedHashMap components = new LinkedHashMap();
    public Bundle restoredState;
    public boolean isRestored;
    public boolean attached;
    public boolean isAllowingSavingState = true;

    /**
     * Each restored sub-bundle is handed out only once: it is removed after reading, and when the
     * last key is taken the whole restored bundle is dropped, so later calls return null.
     */
    public final Bundle consumeRestoredState(String key) {
        // Guards against use before performRestore has run.
        if (!isRestored) {
            WindowInsetsApplier.throwIllegalState("You can consumeRestoredState only after super.onCreate of corresponding component");
        }
        Bundle state = restoredState;
        if (state == null) return null;
        Bundle result = state.getBundle(key);
        state.remove(key);
        if (state.isEmpty()) restoredState = null;
        return result;
    }

    public final void registerProvider(String key, SavedStateProvider provider) {
        components.put(key, provider);
    }

    /**
     * Registers this holder under RECREATOR_KEY so the next performSave stores its saveState
     * output. A repeated call keeps the first registration.
     */
    public final void runOnNextRecreation() {
        if (!isAllowingSavingState) {
            WindowInsetsApplier.throwIllegalState("Can not perform this action after onSaveInstanceState");
        }
        if (!components.containsKey(RECREATOR_KEY)) {
            components.put(RECREATOR_KEY, this);
        }
    }

    /**
     * Adds this holder as a lifecycle observer; a second attach is rejected.
     */
    public final void performAttach(androidx.lifecycle.LifecycleRegistry lifecycle) {
        if (attached) WindowInsetsApplier.throwIllegalState("SavedStateRegistry was already attached.");
        lifecycle.addObserver(this);
        attached = true;
    }

    public final void performRestore(Bundle savedState) {
        if (isRestored) WindowInsetsApplier.throwIllegalState("SavedStateRegistry was already restored.");
        // A null savedState still marks the holder as restored, with nothing to consume.
        restoredState = savedState == null ? null : savedState.getBundle(SAVED_COMPONENTS_KEY);
        isRestored = true;
    }

    public final void performSave(Bundle outBundle) {
        Bundle saved = new Bundle();
        // Restored entries nobody consumed are copied first so they survive another save; a
        // provider under the same key overwrites them.
        if (restoredState != null) saved.putAll(restoredState);
        for (Object entry : components.entrySet()) {
            Map.Entry e = (Map.Entry) entry;
            saved.putBundle((String) e.getKey(), ((SavedStateProvider) e.getValue()).saveState());
        }
        // With neither leftover state nor any provider, outBundle is left untouched.
        if (!saved.isEmpty()) outBundle.putBundle(SAVED_COMPONENTS_KEY, saved);
    }

    @Override
    public final void onStateChanged(ActivityEvent source, LifecycleEvent event) {
        if (event == LifecycleEvent.ON_START) {
            isAllowingSavingState = true;
        } else if (event == LifecycleEvent.ON_STOP) {
            isAllowingSavingState = false;
        } else if (event == LifecycleEvent.ON_CREATE && isRestored && consumeRestoredState(RECREATOR_KEY) != null
                && source instanceof ProviderHolder) {
            // The restored RECREATOR_KEY marker is consumed before the instanceof test, so it is
            // removed even when the source is not a ProviderHolder; the loop walks an array copy
            // of the resource values.
            for (Object holder : ((ProviderHolder) source).getProvider().resources.values().toArray()) {
                CompatUtils.attachSavedStateHandle((ResourceHolder) holder, this, source.getLifecycle());
            }
        }
    }

    @Override
    public final Bundle saveState() {
        Bundle state = new Bundle();
        state.putStringArrayList("classes_to_restore", new java.util.ArrayList<>(java.util.Collections.singletonList(RECREATOR_KEY)));
        return state;
    }
}
