package unnamed;

public abstract class ThrottledNotifier {
    public interface Listener {
        void publish(Object value);
    }

    public final Listener listener;
    public boolean pending;
    public long lastRunTime;

    public ThrottledNotifier(Listener listener) {
        this.listener = listener;
    }

    public abstract Object snapshot();
}
