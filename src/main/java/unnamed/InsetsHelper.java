package unnamed;

public interface InsetsHelper {
    default void onSnapToItem(int inputDeviceId, int source, int axis) {
    }

    default void onScrollLimit(int inputDeviceId, int source, int axis, boolean isStart) {
    }

    default void onScrollProgress(int inputDeviceId, int source, int axis, int deltaInPixels) {
    }
}
