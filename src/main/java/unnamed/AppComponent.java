/*
 * Pairs a lifecycle owner with its ActivityStateHolder and enforces call order. Attach is allowed
 * only while the owner is INITIALIZED, and restore only before the owner reaches STARTED,
 * attaching first if needed. Save simply delegates.
 */
package unnamed;

import android.os.Bundle;

public final class AppComponent {
    public final ActivityEvent owner;
    public final ActivityStateHolder registry = new ActivityStateHolder();

    public AppComponent(ActivityEvent owner) {
        this.owner = owner;
    }

    public final void performAttach() {
        androidx.lifecycle.LifecycleRegistry lifecycle = owner.getLifecycle();
        if (lifecycle.state != LifecycleState.INITIALIZED) {
            WindowInsetsApplier.throwIllegalState("Restarter must be created only during owner's initialization stage");
        }
        registry.performAttach(lifecycle);
    }

    public final void performRestore(Bundle savedState) {
        // The lazy attach lets callers skip performAttach, but it still fails if the owner has
        // already left INITIALIZED.
        if (!registry.attached) performAttach();
        androidx.lifecycle.LifecycleRegistry lifecycle = owner.getLifecycle();
        // STARTED or any later state is rejected, so restore must happen during creation.
        if (lifecycle.state.compareTo(LifecycleState.STARTED) >= 0) {
            WindowInsetsApplier.throwIllegalState("performRestore cannot be called when owner is " + lifecycle.state);
        }
        registry.performRestore(savedState);
    }

    public final void performSave(Bundle outBundle) {
        registry.performSave(outBundle);
    }
}
