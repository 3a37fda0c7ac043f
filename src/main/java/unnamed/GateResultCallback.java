/*
 * Permission-result callback that clears the gate's enabled flag and then runs the stored
 * callback, so the gate is already off when that callback executes.
 */
package unnamed;

public final class GateResultCallback implements PermissionResultCallback {
    public final LifecycleGate gate;
    public final Runnable callback;

    public GateResultCallback(LifecycleGate gate, HostActivity host, Runnable callback) {
        this.gate = gate;
        this.callback = callback;
    }

    @Override
    public final void onResult(Object result) {
        gate.enabled = false;
        callback.run();
    }
}
