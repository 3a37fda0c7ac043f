/*
 * Minimal fragment base that owns its lifecycle registry and links to a host and a manager. Each
 * lifecycle hook only sets called, and checkCalled verifies and then clears it, so a subclass
 * override that skips super makes the following checkCalled throw. Host and manager accessors
 * either return null when detached or throw OwnedException naming the fragment.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.FragmentManager;

public class RetainedFragment implements ActivityEvent {
    public final androidx.lifecycle.LifecycleRegistry lifecycle = new androidx.lifecycle.LifecycleRegistry(this);
    public Bundle arguments;
    public FragmentManager fragmentManager;
    public HostCallback host;
    public String tag;
    public int containerId;
    public int state;
    public boolean added;
    public boolean removing;
    public boolean called;
    public Bundle savedFragmentState;
    public LayoutInflater layoutInflater;

    @Override
    public final androidx.lifecycle.LifecycleRegistry getLifecycle() {
        return lifecycle;
    }

    public final HostActivity getHostActivity() {
        return host == null ? null : host.activity;
    }

    public final HostActivity requireHostActivity() {
        HostActivity activity = getHostActivity();
        if (activity == null) {
            throw new OwnedException(this, "Fragment " + this + " not attached to an activity.");
        }
        return activity;
    }

    public final Context requireHostContext() {
        return requireHostActivity();
    }

    public final FragmentManager getParentFragmentManager() {
        FragmentManager manager = fragmentManager;
        if (manager == null) {
            throw new OwnedException(this, "Fragment " + this + " not associated with a fragment manager.");
        }
        return manager;
    }

    public void onAttach(Context context) {
        called = true;
    }

    public void onCreate(Bundle savedInstanceState) {
        called = true;
    }

    /**
     * Needs an attached host; calling it before attachment throws from requireHostActivity.
     */
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        return requireHostActivity().getLayoutInflater();
    }

    public void onStart() {
        called = true;
    }

    public void onResume() {
        called = true;
    }

    public void onPause() {
        called = true;
    }

    public void onStop() {
        called = true;
    }

    public void onDestroyView() {
        called = true;
    }

    public void onDestroy() {
        called = true;
    }

    public void onDetach() {
        called = true;
    }

    /**
     * Unlike the other hooks, this does not set called, so a checkCalled that follows only this
     * hook throws.
     */
    public void onSaveInstanceState(Bundle outState) {
    }

    public final void checkCalled(String method) {
        if (!called) {
            throw new OwnedException(this, "Fragment " + this + " did not call through to super." + method + "()");
        }
        // Resetting the flag here lets the next hook be checked independently of this one.
        called = false;
    }

    @Override
    public String toString() {
        // A fragment with identity hash 1a2b and tag main prints RetainedFragment{1a2b tag=main};
        // subclasses print their own simple name, and the tag part is omitted when tag is null.
        return getClass().getSimpleName() + "{" + Integer.toHexString(System.identityHashCode(this)) + (tag != null ? " tag=" + tag : "") + "}";
    }
}
