/*
 * Anything that can hand out its LifecycleRegistry, so callers can read or move its lifecycle
 * state.
 */
package unnamed;

public interface ActivityEvent {
    androidx.lifecycle.LifecycleRegistry getLifecycle();
}
