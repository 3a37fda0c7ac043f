/*
 * Holds a value with a version counter and delivers it to lifecycle-bound observers on the main
 * thread. setValue bumps the version and runs dispatchingValue over all wrappers. considerNotify
 * calls an observer only when its wrapper is active, should still be active, and has seen an older
 * version. postValue may be called from any thread: it stores the value under dataLock and posts
 * applyPending once per batch, so only the last value posted before that run is applied.
 */
package androidx.lifecycle;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import unnamed.ActivityEvent;
import unnamed.LifecycleBoundObserver;
import unnamed.LifecycleState;
import unnamed.ObserverCallback;
import unnamed.ObserverWrapper;

public class LiveData {
    /**
     * Sentinel distinguishing "no value" from a stored null.
     */
    public static final Object NOT_SET = new Object();
    public static Handler mainHandler;

    public final Object dataLock = new Object();
    public final LinkedHashMap observers = new LinkedHashMap();
    public int activeCount;
    public boolean changingActiveState;
    public volatile Object data;
    public volatile Object pendingData = NOT_SET;
    public int version;
    public boolean dispatching;
    public boolean dispatchInvalidated;

    public LiveData() {
        // Version -1 marks no value yet; the first setValue makes it 0.
        this.data = NOT_SET;
        this.version = -1;
    }

    public LiveData(Object value) {
        this.data = value;
        this.version = 0;
    }

    public static void assertMainThread(String method) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot invoke " + method + " on a background thread");
        }
    }

    public void onActive() {
    }

    public void onInactive() {
    }

    public final void considerNotify(ObserverWrapper wrapper) {
        if (!wrapper.active) return;
        // A wrapper whose lifecycle no longer allows delivery is deactivated here instead of being
        // notified.
        if (!wrapper.shouldBeActive()) {
            wrapper.activeStateChanged(false);
            return;
        }
        // Skips observers that already have this version; a wrapper at 3 with data at 3 gets no
        // call.
        if (wrapper.version >= version) return;
        wrapper.version = version;
        wrapper.observer.onChanged(data);
    }

    public final void dispatchingValue(ObserverWrapper initiator) {
        // A nested dispatch only sets dispatchInvalidated; the running loop stops its pass and
        // restarts over all observers.
        if (dispatching) {
            dispatchInvalidated = true;
            return;
        }
        dispatching = true;
        do {
            dispatchInvalidated = false;
            if (initiator != null) {
                considerNotify(initiator);
                initiator = null;
            } else {
                for (Object wrapper : new ArrayList(observers.values())) {
                    // Skips wrappers removed by an earlier observer during this pass.
                    if (!observers.containsValue(wrapper)) continue;
                    considerNotify((ObserverWrapper) wrapper);
                    if (dispatchInvalidated) break;
                }
            }
        } while (dispatchInvalidated);
        dispatching = false;
    }

    public final void observe(ActivityEvent owner, ObserverCallback observer) {
        assertMainThread("observe");
        LifecycleRegistry lifecycle = owner.getLifecycle();
        if (lifecycle.state == LifecycleState.DESTROYED) return;
        LifecycleBoundObserver wrapper = new LifecycleBoundObserver(this, owner, observer);
        // Wrappers are keyed by callback. The same callback with the same owner is ignored, and
        // with a different owner it throws.
        ObserverWrapper existing = (ObserverWrapper) observers.get(observer);
        if (existing != null && !existing.isAttachedTo(owner)) {
            throw new IllegalArgumentException("Cannot add the same observer with different lifecycles");
        }
        if (existing != null) return;
        observers.put(observer, wrapper);
        // Adding to the lifecycle syncs at once, which may activate the wrapper and deliver the
        // current value before this returns.
        lifecycle.addObserver(wrapper);
    }

    public final void removeObserver(ObserverCallback observer) {
        assertMainThread("removeObserver");
        ObserverWrapper removed = (ObserverWrapper) observers.remove(observer);
        if (removed == null) return;
        // The wrapper is detached from its lifecycle and then marked inactive.
        removed.detachObserver();
        removed.activeStateChanged(false);
    }

    public final Object getValue() {
        Object value = data;
        // Reports NOT_SET as null, so callers cannot tell an unset value from a stored null.
        return value != NOT_SET ? value : null;
    }

    public final void setValue(Object value) {
        assertMainThread("setValue");
        version++;
        data = value;
        dispatchingValue(null);
    }

    public final void postValue(Object value) {
        boolean post;
        synchronized (dataLock) {
            // Posts only when nothing is pending. postValue(a) then postValue(b) before the main
            // thread runs gives one post that applies b.
            post = pendingData == NOT_SET;
            pendingData = value;
        }
        if (!post) return;
        synchronized (LiveData.class) {
            // The shared main-thread handler is created lazily, under the class lock so only one
            // is made.
            if (mainHandler == null) mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(this::applyPending);
    }

    public final void applyPending() {
        Object newValue;
        synchronized (dataLock) {
            newValue = pendingData;
            // Reset to NOT_SET under the lock so the next postValue schedules a fresh post.
            pendingData = NOT_SET;
        }
        setValue(newValue);
    }
}
