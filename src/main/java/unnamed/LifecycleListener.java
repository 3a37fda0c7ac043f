/*
 * Listener for activity resume, pause and destroy; pause and destroy also receive the owner.
 */
package unnamed;

public interface LifecycleListener {
    void onActivityResumed();

    void onActivityPaused(ActivityEvent owner);

    void onActivityDestroy(ActivityEvent owner);
}
