package unnamed;

public interface ResultCallback {
    void onResult(ObserverHolder holder);
}
