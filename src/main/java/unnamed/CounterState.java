/*
 * prepare runs start and then stop, so listeners get onEnter followed by onExit.
 */
package unnamed;

public final class CounterState extends Coordinator {
    public boolean started;
    public int activeCount;

    @Override
    public final void prepare() {
        start();
        stop();
    }
}
