/*
 * Callback with empty default success and failure hooks for subclasses to override.
 */
package unnamed;

public abstract class InitListener {
    public void onInitialized() {
    }

    public void onFailed() {
    }
}
