package unnamed;

public interface ObserverCallback {
    void applyGroupInfo(Object value);
}
