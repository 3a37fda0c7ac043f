/*
 * Holds a final reference to a HostActivity and nothing else.
 */
package unnamed;

public final class HostCallback {
    public final HostActivity activity;

    public HostCallback(HostActivity activity) {
        this.activity = activity;
    }
}
