/*
 * Lifecycle states in ascending order, so ordinal comparisons rank them. upEvent and downEvent
 * give the event that moves one step up or down from a state.
 */
package unnamed;

public enum LifecycleState {
    DESTROYED,
    INITIALIZED,
    CREATED,
    STARTED,
    RESUMED;

    public final LifecycleEvent upEvent() {
        switch (this) {
            case INITIALIZED: return LifecycleEvent.ON_CREATE;
            case CREATED: return LifecycleEvent.ON_START;
            case STARTED: return LifecycleEvent.ON_RESUME;
            // RESUMED and DESTROYED have no step up, so they return null.
            default: return null;
        }
    }

    public final LifecycleEvent downEvent() {
        switch (this) {
            case RESUMED: return LifecycleEvent.ON_PAUSE;
            case STARTED: return LifecycleEvent.ON_STOP;
            case CREATED: return LifecycleEvent.ON_DESTROY;
            // INITIALIZED and DESTROYED have no step down, so they return null.
            default: return null;
        }
    }
}
