/*
 * Keeps the list of added fragments and walks each one through integer lifecycle levels from
 * INITIALIZING to RESUMED, following the host's state. attachController must run first, setting
 * the host, a main-looper handler and a back-press callback. dispatchState then moves curState and
 * every added fragment, and on DESTROYED it drains queued work and drops the host references.
 * Transactions queued by enqueueAction run in order on the main looper through execPendingActions,
 * which refuses reentry. saveAllState and restoreAllState store each fragment's class name, tag,
 * container id, arguments and saved state under one bundle key, and rebuild fragments by
 * reflection.
 */
package androidx.fragment.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.activity.OnBackPressedDispatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.ActivityEvent;
import unnamed.HostActivity;
import unnamed.HostCallback;
import unnamed.LifecycleEvent;
import unnamed.LifecycleState;
import unnamed.PendingAction;
import unnamed.PermissionResultListener;
import unnamed.ResultListenerEntry;
import unnamed.RetainedFragment;
import unnamed.TransactionRecord;
import unnamed.WindowInsetsApplier;

public class FragmentManager {
    public static final String TAG = "FragmentManager";
    public static final String SAVED_STATE_KEY = "android:support:fragments";
    /**
     * The levels must stay consecutive and ordered, because moveToState steps a fragment one level
     * at a time with ++ and --.
     */
    public static final int INITIALIZING = 0;
    public static final int ATTACHED = 1;
    public static final int CREATED = 2;
    public static final int VIEW_CREATED = 3;
    public static final int STARTED = 4;
    public static final int RESUMED = 5;

    /**
     * Fragments in the order they were added; findByTag searches it from the end.
     */
    public final ArrayList added = new ArrayList();
    /**
     * Transactions waiting to run, executed first-in first-out.
     */
    public final ArrayList pendingActions = new ArrayList();
    public final Map resultListeners = new HashMap();
    public final Map results = new HashMap();
    public HostActivity host;
    public HostCallback hostCallback;
    public OnBackPressedDispatcher backDispatcher;
    public PendingAction onBackPressedCallback;
    public Handler handler;
    public int curState = INITIALIZING;
    /**
     * Set by saveAllState and cleared by dispatchState for any non-destroy state. While set,
     * enqueueAction without allowStateLoss is rejected.
     */
    public boolean stateSaved;
    public boolean stopped;
    public boolean destroyed;
    public boolean executing;
    /**
     * True while a run is posted to the handler, so a burst of enqueues leads to a single post.
     */
    public boolean execScheduled;

    public static boolean isLoggingEnabled(int level) {
        return Log.isLoggable(TAG, level);
    }

    public final void attachController(HostActivity activity) {
        // Calls throwIllegalState if a host is already set.
        if (host != null) WindowInsetsApplier.throwIllegalState("Already attached");
        host = activity;
        hostCallback = new HostCallback(activity);
        handler = new Handler(Looper.getMainLooper());
        backDispatcher = activity.backDispatcher();
        onBackPressedCallback = new PendingAction(this, (byte) 1);
        // The back-press callback starts disabled and is registered with the activity passed in.
        onBackPressedCallback.enabled = false;
        backDispatcher.addCallback(activity, onBackPressedCallback);
    }

    public final void restoreAllState(Bundle savedInstanceState) {
        // A null bundle and a missing key both mean there is nothing to restore.
        ArrayList<Bundle> states = savedInstanceState == null ? null : savedInstanceState.getParcelableArrayList(SAVED_STATE_KEY);
        if (states == null) return;
        for (Bundle fs : states) {
            String className = fs.getString("className");
            RetainedFragment fragment;
            try {
                // Loads the class through the host's class loader without running its static
                // initializers, then calls the public no-argument constructor.
                fragment = (RetainedFragment) Class.forName(className, false, host.getClassLoader()).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException | RuntimeException e) {
                WindowInsetsApplier.throwFragmentInstantiation(className, ": make sure class name exists, is public, and has an empty constructor that is public", e);
                // After a failed instantiation is reported, the loop stops and the remaining saved
                // fragments are not rebuilt.
                return;
            }
            Bundle arguments = fs.getBundle("arguments");
            // Arguments use the host's class loader so they can unparcel the app's own types.
            if (arguments != null) arguments.setClassLoader(host.getClassLoader());
            fragment.arguments = arguments;
            fragment.tag = fs.getString("tag");
            fragment.containerId = fs.getInt("containerId");
            fragment.savedFragmentState = fs.getBundle("state");
            // addFragment raises the fragment to curState right away. savedFragmentState is handed
            // to onCreate and cleared at the CREATED step.
            addFragment(fragment);
        }
    }

    public final void saveAllState(Bundle outState) {
        // Queued transactions run before the snapshot so their results are saved. Setting
        // stateSaved afterwards blocks later state-changing enqueues.
        execPendingActions(true);
        stateSaved = true;
        ArrayList<Bundle> states = new ArrayList<>();
        for (Object item : added) {
            RetainedFragment fragment = (RetainedFragment) item;
            Bundle fs = new Bundle();
            fs.putString("className", fragment.getClass().getName());
            fs.putString("tag", fragment.tag);
            fs.putInt("containerId", fragment.containerId);
            fs.putBundle("arguments", fragment.arguments);
            Bundle state = new Bundle();
            fragment.onSaveInstanceState(state);
            fs.putBundle("state", state);
            states.add(fs);
        }
        // With no fragments the key is left out, and restoreAllState then reads null and returns.
        if (!states.isEmpty()) outState.putParcelableArrayList(SAVED_STATE_KEY, states);
    }

    public final boolean isStateSaved() {
        // A stopped manager counts as saved, even before saveAllState has run.
        return stateSaved || stopped;
    }

    public final RetainedFragment findByTag(String tag) {
        if (tag == null) return null;
        // Searches newest first, so with duplicate tags the most recently added fragment wins; a
        // null tag matches nothing.
        for (int i = added.size() - 1; i >= 0; i--) {
            RetainedFragment fragment = (RetainedFragment) added.get(i);
            if (tag.equals(fragment.tag)) return fragment;
        }
        return null;
    }

    public final void registerListener(String key, ActivityEvent owner, PermissionResultListener listener) {
        androidx.lifecycle.LifecycleRegistry lifecycle = owner.getLifecycle();
        // Owners already destroyed are ignored, so no observer is left on a finished lifecycle.
        if (lifecycle.state == LifecycleState.DESTROYED) return;
        ResultListenerEntry entry = new ResultListenerEntry(this, key, lifecycle, listener);
        ResultListenerEntry previous = (ResultListenerEntry) resultListeners.put(key, entry);
        // Registering the same key again detaches the previous entry from its lifecycle, keeping
        // one listener per key.
        if (previous != null) previous.lifecycle.removeObserver(previous);
        // addObserver syncs at once, so the entry may receive lifecycle events before this method
        // returns.
        lifecycle.addObserver(entry);
    }

    public final void enqueueAction(TransactionRecord record, boolean allowStateLoss) {
        // Host and saved-state checks apply only when state loss is not allowed.
        if (!allowStateLoss) {
            if (host == null) {
                if (destroyed) WindowInsetsApplier.throwIllegalState("FragmentManager has been destroyed");
                WindowInsetsApplier.throwIllegalState("FragmentManager has not been attached to a host.");
            }
            if (stateSaved) WindowInsetsApplier.throwIllegalState("Can not perform this action after onSaveInstanceState");
        }
        // Without a host the action is dropped, even when state loss is allowed.
        if (host == null) return;
        pendingActions.add(record);
        // Only the first enqueue posts a run; for example, three enqueues before the looper runs
        // give one post that executes all three.
        if (!execScheduled) {
            execScheduled = true;
            handler.post(() -> execPendingActions(true));
        }
    }

    public final boolean execPendingActions(boolean allowStateLoss) {
        // Cleared first, so an action enqueued during this run schedules a new post. The loop
        // below also picks that action up, and the later post finds an empty queue.
        execScheduled = false;
        // Calls throwIllegalState if this method is re-entered from a running transaction.
        if (executing) WindowInsetsApplier.throwIllegalState("FragmentManager is already executing transactions");
        boolean didSomething = false;
        executing = true;
        try {
            while (!pendingActions.isEmpty()) {
                TransactionRecord record = (TransactionRecord) pendingActions.remove(0);
                record.run();
                didSomething = true;
            }
        } finally {
            // Reset in finally, so an exception from one transaction does not block later runs.
            executing = false;
        }
        return didSomething;
    }

    public final boolean popBackStackImmediate() {
        // Only flushes queued transactions; the result is always false.
        execPendingActions(false);
        return false;
    }

    public final void addFragment(RetainedFragment fragment) {
        // Adding a fragment already in the list goes to throwIllegalState.
        if (added.contains(fragment)) WindowInsetsApplier.throwIllegalState("Fragment already added: " + fragment);
        added.add(fragment);
        fragment.added = true;
        fragment.removing = false;
        moveToState(fragment, curState);
    }

    public final void removeFragment(RetainedFragment fragment) {
        // Removing a fragment that is not added is a no-op.
        if (!added.remove(fragment)) return;
        fragment.added = false;
        fragment.removing = true;
        // The removing flag makes the final detach step also clear the fragment's manager
        // reference.
        moveToState(fragment, INITIALIZING);
    }

    public final void dispatchState(LifecycleState state) {
        int next;
        // CREATED arriving while at STARTED or above means the host is stopping. Fragments stop at
        // VIEW_CREATED instead of CREATED, so from RESUMED they get onPause and onStop but not
        // onDestroyView.
        if (state == LifecycleState.CREATED && curState >= STARTED) {
            stopped = true;
            next = VIEW_CREATED;
        } else {
            // Any move except DESTROYED clears both saved and stopped flags, allowing transactions
            // again.
            if (state != LifecycleState.DESTROYED) {
                stateSaved = false;
                stopped = false;
            }
            // DESTROYED and any unmapped state map to INITIALIZING, which takes fragments all the
            // way through onDetach.
            next = state == LifecycleState.RESUMED ? RESUMED : state == LifecycleState.STARTED ? STARTED
                    : state == LifecycleState.CREATED ? CREATED : INITIALIZING;
        }
        if (state == LifecycleState.DESTROYED) destroyed = true;
        curState = next;
        // Iterates over a copy because fragment callbacks may add or remove fragments.
        for (Object item : new ArrayList(added)) moveToState((RetainedFragment) item, next);
        // After teardown, queued work is flushed and host references dropped; later strict
        // enqueues then report the manager as destroyed.
        if (destroyed) {
            execPendingActions(true);
            host = null;
            hostCallback = null;
            backDispatcher = null;
            onBackPressedCallback = null;
        }
    }

    public final void moveToState(RetainedFragment f, int target) {
        // A fragment that is not added can only move down, to INITIALIZING.
        if (!f.added && target > INITIALIZING) target = INITIALIZING;
        // Each case performs the step out of the fragment's current level. For example, from
        // INITIALIZING to CREATED it runs onAttach, then onCreate with ON_CREATE, ending at level
        // 2.
        while (f.state < target) {
            switch (f.state) {
                case INITIALIZING:
                    f.host = hostCallback;
                    f.fragmentManager = this;
                    // called is cleared before each callback and passed to checkCalled with that
                    // callback's name afterwards.
                    f.called = false;
                    f.onAttach(host);
                    f.checkCalled("onAttach");
                    break;
                case ATTACHED:
                    f.called = false;
                    f.onCreate(f.savedFragmentState);
                    f.checkCalled("onCreate");
                    // Going up, the lifecycle event is dispatched after the fragment callback;
                    // going down, it is dispatched before.
                    f.lifecycle.handleLifecycleEvent(LifecycleEvent.ON_CREATE);
                    break;
                case CREATED:
                    f.layoutInflater = f.onGetLayoutInflater(f.savedFragmentState);
                    // Saved state is dropped once the inflater is obtained, so a later climb does
                    // not reuse it.
                    f.savedFragmentState = null;
                    break;
                case VIEW_CREATED:
                    f.called = false;
                    f.onStart();
                    f.checkCalled("onStart");
                    f.lifecycle.handleLifecycleEvent(LifecycleEvent.ON_START);
                    break;
                // Covers the step from STARTED to RESUMED.
                default:
                    f.called = false;
                    f.onResume();
                    f.checkCalled("onResume");
                    f.lifecycle.handleLifecycleEvent(LifecycleEvent.ON_RESUME);
                    break;
            }
            f.state++;
        }
        while (f.state > target) {
            switch (f.state) {
                case RESUMED:
                    f.lifecycle.handleLifecycleEvent(LifecycleEvent.ON_PAUSE);
                    f.called = false;
                    f.onPause();
                    f.checkCalled("onPause");
                    break;
                case STARTED:
                    f.lifecycle.handleLifecycleEvent(LifecycleEvent.ON_STOP);
                    f.called = false;
                    f.onStop();
                    f.checkCalled("onStop");
                    break;
                case VIEW_CREATED:
                    f.called = false;
                    f.onDestroyView();
                    f.checkCalled("onDestroyView");
                    break;
                case CREATED:
                    f.lifecycle.handleLifecycleEvent(LifecycleEvent.ON_DESTROY);
                    f.called = false;
                    f.onDestroy();
                    f.checkCalled("onDestroy");
                    break;
                // Covers the step from ATTACHED to INITIALIZING.
                default:
                    f.called = false;
                    f.onDetach();
                    f.checkCalled("onDetach");
                    f.host = null;
                    // Only removed fragments lose their manager reference; fragments torn down by
                    // host destruction keep it.
                    if (f.removing) f.fragmentManager = null;
                    break;
            }
            f.state--;
        }
    }
}
