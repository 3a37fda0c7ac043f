/*
 * Routes back presses to the newest enabled callback and falls back to the runnable passed in when
 * no callback is enabled. Callbacks live in one list, and updateEnabledCallbacks caches whether
 * any of them is enabled. On API 33 and later, that flag decides whether one platform
 * OnBackInvokedCallback is registered with invokedDispatcher. onBackPressed picks a handler and
 * then branches on its kind to act on its payload, which is one of two activity types or a
 * fragment manager. Registration does nothing until invokedDispatcher is assigned.
 */
package androidx.activity;

import android.os.Build;
import android.widget.Toast;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import com.dalbelix.app.DisplayActivity;
import com.dalbelix.app.MainActivity;
import com.dalbelix.app.R;
import com.dalbelix.app.runtime.DisplayBridge;
import com.dalbelix.app.update.UpdateUi;

import java.util.Iterator;
import java.util.ListIterator;

import unnamed.ApiHelper33;
import unnamed.BackAction;
import unnamed.BackCallback;
import unnamed.BackCallbackFactory;
import unnamed.CallbackList;
import unnamed.CompatUtils;
import unnamed.LifecycleState;
import unnamed.PendingAction;
import unnamed.ActivityEvent;
import unnamed.SelectionUpdater;
import unnamed.StringDecoder;

public final class OnBackPressedDispatcher {
    /**
     * Run by onBackPressed when no enabled callback is found.
     */
    public final Runnable fallbackOnBackPressed;
    public final CallbackList onBackPressedCallbacks;

    /**
     * Callback chosen ahead of a press. When it is set, onBackPressed uses it instead of
     * searching, and every press or reset clears it.
     */
    public PendingAction inProgressCallback;
    public OnBackInvokedDispatcher invokedDispatcher;
    public OnBackInvokedCallback onBackInvokedCallback;

    /**
     * Tracks whether onBackInvokedCallback is currently registered, so that register and
     * unregister each happen only once per change.
     */
    public boolean registered;
    /**
     * Last result of updateEnabledCallbacks. Only a change in this value triggers a platform
     * registration change.
     */
    public boolean hasEnabledCallbacks;

    public OnBackPressedDispatcher(Runnable runnable) {
        this.fallbackOnBackPressed = runnable;
        this.onBackPressedCallbacks = new CallbackList();
        // The platform callback is built only on API 33 and later. On older releases
        // onBackInvokedCallback stays null and updateBackInvokedCallback does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            OnBackInvokedCallback callback;
            // On API 34 and later the callback gets four listeners, told apart by the byte tag
            // passed with this dispatcher. API 33 gets a single invoke listener.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                SelectionUpdater onBackStartedListener = new SelectionUpdater(this, (byte) 0);
                SelectionUpdater onBackInvokedListener = new SelectionUpdater(this, (byte) 1);
                BackCallback onBackProgressedListener = new BackCallback(this, (byte) 0);
                BackCallback onBackCancelledListener = new BackCallback(this, (byte) 1);
                callback = BackCallbackFactory.INSTANCE.createCallback(onBackStartedListener, onBackInvokedListener, onBackProgressedListener, onBackCancelledListener);
            } else {
                BackCallback onBackInvoked = new BackCallback(this, (byte) 2);
                callback = ApiHelper33.INSTANCE.createCallback(onBackInvoked);
            }
            this.onBackInvokedCallback = callback;
        }
    }

    /**
     * Recomputes whether any callback is enabled and stops at the first enabled one; an empty list
     * yields false. For example, the list [disabled, enabled] yields true, and if the flag was
     * false before, the platform callback is registered on API 33 and later.
     */
    public final void updateEnabledCallbacks() {
        boolean anyEnabled = false;
        boolean hadEnabledCallbacks = this.hasEnabledCallbacks;
        CallbackList callbacks = this.onBackPressedCallbacks;
        if (callbacks == null || !callbacks.isEmpty()) {
            Iterator iterator = callbacks.iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    break;
                } else if (((PendingAction) iterator.next()).enabled) {
                    anyEnabled = true;
                    break;
                } else {
                    continue;
                }
            }
        }
        this.hasEnabledCallbacks = anyEnabled;
        // Comparing with the previous value avoids re-registering on every call.
        if (anyEnabled != hadEnabledCallbacks && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            updateBackInvokedCallback(anyEnabled);
        }
    }

    /**
     * Handles one back press. With no preselected callback, it walks the list from the end so the
     * newest enabled callback wins. For example, with [A enabled, B disabled, C enabled] C is
     * used, and with nothing enabled the fallback runs.
     */
    public final void onBackPressed() {
        Object latest;
        PendingAction current = this.inProgressCallback;
        if (current == null) {
            CallbackList callbacks = this.onBackPressedCallbacks;
            ListIterator listIterator = callbacks.listIterator(callbacks.size());
            while (true) {
                if (listIterator.hasPrevious()) {
                    latest = listIterator.previous();
                    if (((PendingAction) latest).enabled) {
                        break;
                    }
                } else {
                    latest = null;
                    break;
                }
            }
            current = (PendingAction) latest;
        }
        // Cleared before dispatch so that a preselected callback serves only one press.
        this.inProgressCallback = null;
        if (current == null) {
            this.fallbackOnBackPressed.run();
            return;
        }
        // The callback's kind selects which owner handles the back press
        switch (current.kind) {
            // Any kind other than 0 or 1 treats the payload as the main activity. If no update
            // prompt was dismissed, the activity moves its task to the background when the current
            // route equals the decoded string, and otherwise navigates back.
            default:
                MainActivity owner = (MainActivity) current.payload;
                if (!owner.dismissUpdateIfShown()) {
                    if (owner.currentRoute.equals(StringDecoder.decode(new byte[0], ""))) {
                        owner.moveTaskToBack(true);
                    } else {
                        owner.navigateBack();
                    }
                }
                return;
            // Kind 0: a newer pending update takes the press. Otherwise the press goes to
            // DisplayBridge, and a false result shows a short toast built from the primary
            // context's resources.
            case 0:
                DisplayActivity displayActivity = (DisplayActivity) current.payload;
                UpdateUi updateUi = displayActivity.updateUi;
                if (updateUi.hasNewerUpdate()) {
                    updateUi.checkUpdateState();
                    return;
                }
                if (!DisplayBridge.back()) {
                    Toast.makeText(displayActivity, CompatUtils.primaryContext.getString(R.string.input_not_ready, new Object[0]), Toast.LENGTH_SHORT).show();
                    return;
                }
                return;
            // Kind 1: pending fragment transactions run first so that the enabled state checked
            // next is current. If the manager's own callback is enabled, the manager pops its back
            // stack; otherwise the press goes to the manager's dispatcher.
            case 1:
                androidx.fragment.app.FragmentManager manager = (androidx.fragment.app.FragmentManager) current.payload;
                manager.execPendingActions(true);
                if (manager.onBackPressedCallback.enabled) {
                    manager.popBackStackImmediate();
                    return;
                } else {
                    manager.backDispatcher.onBackPressed();
                    return;
                }
        }
    }

    /**
     * Binds a callback to the owner's lifecycle and does nothing when that lifecycle is already
     * DESTROYED. The getClass call throws NullPointerException for a null callback before any
     * state changes.
     */
    public final void addCallback(ActivityEvent owner, PendingAction onBackPressedCallback) {
        onBackPressedCallback.getClass();
        androidx.lifecycle.LifecycleRegistry lifecycle = owner.getLifecycle();
        if (lifecycle.state == LifecycleState.DESTROYED) return;
        // The cancellable is kept in the callback's listeners. The enabled state is then
        // rechecked, and the callback gets a BackAction pointing at this dispatcher.
        LifecycleOnBackPressedCancellable cancellable = new LifecycleOnBackPressedCancellable(this, lifecycle, onBackPressedCallback);
        onBackPressedCallback.listeners.add(cancellable);
        updateEnabledCallbacks();
        onBackPressedCallback.target = new BackAction(this, (byte) 0);
    }

    /**
     * Ends a press without dispatching anything by clearing inProgressCallback.
     */
    public final void resetInProgressCallback() {
        Object next;
        if (this.inProgressCallback == null) {
            CallbackList callbacks = this.onBackPressedCallbacks;
            ListIterator listIterator = callbacks.listIterator(callbacks.size());
            while (true) {
                if (listIterator.hasPrevious()) {
                    next = listIterator.previous();
                    if (((PendingAction) next).enabled) {
                        break;
                    }
                } else {
                    next = null;
                    break;
                }
            }
            PendingAction callback = (PendingAction) next;
        }
        this.inProgressCallback = null;
    }

    /**
     * Registers or unregisters the platform callback at default priority to match
     * shouldBeRegistered. A call changes nothing if it repeats the current state or comes before
     * invokedDispatcher and onBackInvokedCallback both exist.
     */
    public final void updateBackInvokedCallback(boolean shouldBeRegistered) {
        OnBackInvokedDispatcher invokedDispatcher = this.invokedDispatcher;
        if (invokedDispatcher != null && this.onBackInvokedCallback != null) {
            ApiHelper33 apiHelper33 = ApiHelper33.INSTANCE;
            if (shouldBeRegistered && !this.registered) {
                apiHelper33.registerCallback(invokedDispatcher, OnBackInvokedDispatcher.PRIORITY_DEFAULT, this.onBackInvokedCallback);
                this.registered = true;
            } else if (!shouldBeRegistered && this.registered) {
                apiHelper33.unregisterCallback(invokedDispatcher, this.onBackInvokedCallback);
                this.registered = false;
            }
        }
    }
}
