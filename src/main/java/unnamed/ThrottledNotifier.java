/*
 * Abstract base holding a Listener, a pending flag and a last run time; subclasses supply
 * snapshot.
 */
package unnamed;

public abstract class ThrottledNotifier {
    public interface Listener {
        void publish(Object value);
    }

    public Listener listener;
    public boolean pending;
    public long lastRunTime;

    public abstract Object snapshot();
}
