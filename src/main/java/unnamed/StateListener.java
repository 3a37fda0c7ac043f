package unnamed;

@FunctionalInterface
public interface StateListener {
    void onStateChanged(ColorResolver state);
}
