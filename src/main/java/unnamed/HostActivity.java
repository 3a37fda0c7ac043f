/*
 * Activity base that wires saved-state restoration, an activity-result registry, a retained
 * ResourceRegistry, a fragment manager and a back-press dispatcher into the platform callbacks.
 * Going up (create, start, resume), the host lifecycle moves first and the fragments follow. Going
 * down (pause, stop, destroy), the fragments move first. Activity results and permission replies
 * go to the result registry first and fall through to the platform only when the registry does not
 * claim them.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.activity.OnBackPressedDispatcher;
import androidx.fragment.app.FragmentManager;

public abstract class HostActivity extends ObserverHolder implements InsetsHolder2, ProviderHolder {
    /**
     * Key under which the result registry's bundle is saved to and restored from the activity's
     * state registry.
     */
    public static final String RESULT_REGISTRY_KEY = "android:support:activity-result";

    public final AppComponent appComponent = new AppComponent(this);
    public final FragmentHost resultRegistry = new FragmentHost(this);
    public final FragmentManager fragmentManager = new PlaceholderFragment();
    /**
     * Supplies unique suffixes for registry keys: the first call yields "activity_rq#0", the next
     * "activity_rq#1", and so on.
     */
    public final java.util.concurrent.atomic.AtomicInteger nextLocalRequestCode = new java.util.concurrent.atomic.AtomicInteger();
    public ResourceRegistry viewModelStore;
    public OnBackPressedDispatcher backDispatcher;

    public HostActivity() {
        appComponent.performAttach();
    }

    @Override
    public final ActivityStateHolder getInsets() {
        return appComponent.registry;
    }

    @Override
    public final ResourceRegistry getProvider() {
        // Created lazily. After a configuration change, it picks up the instance that the previous
        // activity returned from onRetainNonConfigurationInstance; otherwise it starts empty.
        if (viewModelStore == null) {
            Object retained = getLastNonConfigurationInstance();
            viewModelStore = retained instanceof ResourceRegistry ? (ResourceRegistry) retained : new ResourceRegistry();
        }
        return viewModelStore;
    }

    @Override
    public final Object onRetainNonConfigurationInstance() {
        // Hands the store to the next instance across a configuration change, which is why
        // onDestroy skips closing it in that case.
        return getProvider();
    }

    public final PermissionHost registerForResult(PermissionResultCallback callback, ColorResolver contract) {
        return resultRegistry.register("activity_rq#" + nextLocalRequestCode.getAndIncrement(), this, contract, callback);
    }

    public final OnBackPressedDispatcher backDispatcher() {
        if (backDispatcher == null) {
            // Fallback when no registered callback handles back. It swallows only the state-loss
            // IllegalStateException raised after onSaveInstanceState and rethrows any other
            // exception.
            OnBackPressedDispatcher dispatcher = new OnBackPressedDispatcher(() -> {
                try {
                    HostActivity.super.onBackPressed();
                } catch (IllegalStateException e) {
                    if (!"Can not perform this action after onSaveInstanceState".equals(e.getMessage())) throw e;
                }
            });
            backDispatcher = dispatcher;
            // On API 33 and above, the dispatcher is tied to the lifecycle. Because lifecycle
            // observers are added on the main thread, a call from any other thread posts the work
            // to the main looper instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    new Handler(Looper.getMainLooper()).post(new DispatchRunnable(this, dispatcher, (byte) 2));
                } else {
                    lifecycle.addObserver(new BackCallbackAdapter(dispatcher, this));
                }
            }
        }
        return backDispatcher;
    }

    public final FragmentManager fragments() {
        return fragmentManager;
    }

    public BootController getBootController() {
        // Returns null unless a subclass overrides it.
        return null;
    }

    public final boolean isClosing() {
        return isFinishing() || isDestroyed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Saved state must be restored before the result registry's bundle can be consumed. The
        // registry is registered as a provider only after that, so it saves afresh later.
        appComponent.performRestore(savedInstanceState);
        Bundle results = appComponent.registry.consumeRestoredState(RESULT_REGISTRY_KEY);
        if (results != null) resultRegistry.onRestoreInstanceState(results);
        appComponent.registry.registerProvider(RESULT_REGISTRY_KEY, resultRegistry);
        fragmentManager.attachController(this);
        fragmentManager.restoreAllState(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Forces the resource registry to exist during creation, so a retained instance is adopted
        // right away.
        getProvider();
        lifecycle.handleLifecycleEvent(LifecycleEvent.ON_CREATE);
        fragmentManager.dispatchState(LifecycleState.CREATED);
    }

    @Override
    public void onStart() {
        super.onStart();
        lifecycle.handleLifecycleEvent(LifecycleEvent.ON_START);
        fragmentManager.dispatchState(LifecycleState.STARTED);
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycle.handleLifecycleEvent(LifecycleEvent.ON_RESUME);
        fragmentManager.dispatchState(LifecycleState.RESUMED);
    }

    @Override
    public void onPause() {
        fragmentManager.dispatchState(LifecycleState.STARTED);
        lifecycle.handleLifecycleEvent(LifecycleEvent.ON_PAUSE);
        super.onPause();
    }

    @Override
    public void onStop() {
        fragmentManager.dispatchState(LifecycleState.CREATED);
        lifecycle.handleLifecycleEvent(LifecycleEvent.ON_STOP);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        fragmentManager.dispatchState(LifecycleState.DESTROYED);
        lifecycle.handleLifecycleEvent(LifecycleEvent.ON_DESTROY);
        // Stores survive configuration changes because they are retained for the next instance.
        // They are closed only on a real destroy.
        if (!isChangingConfigurations()) getProvider().closeAll();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Lowers the lifecycle to CREATED before fragments save, so nothing runs as started once
        // state has been written. The lifecycle is not raised if it is at or below CREATED.
        if (lifecycle.state.compareTo(LifecycleState.CREATED) > 0) lifecycle.moveTo(LifecycleState.CREATED);
        fragmentManager.saveAllState(outState);
        super.onSaveInstanceState(outState);
        appComponent.performSave(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!resultRegistry.dispatchResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Packs the permission names and grant codes into an Intent, so permission replies use the
        // same dispatch path as activity results, always as RESULT_OK.
        Intent data = new Intent().putExtra(FragmentHost.EXTRA_PERMISSIONS, permissions)
                .putExtra(FragmentHost.EXTRA_PERMISSION_GRANT_RESULTS, grantResults);
        if (!resultRegistry.dispatchResult(requestCode, Activity.RESULT_OK, data)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onBackPressed() {
        // Back presses go through the dispatcher, which falls back to the platform behaviour
        // defined above.
        backDispatcher().onBackPressed();
    }
}
