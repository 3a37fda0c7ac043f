/*
 * Callback interface that receives a lifecycle event together with the owner it came from.
 */
package unnamed;

public interface LifecycleEventObserver {
    void onStateChanged(ActivityEvent source, LifecycleEvent event);
}
