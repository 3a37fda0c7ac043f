/*
 * Keeps an enabled flag for a host activity that survives state saving, and registers a result
 * callback with that host. The constructor reads any previously saved flag from the activity's
 * state holder. It then registers a GateStateProvider that writes the flag back. Last, it
 * registers a GateResultCallback and keeps the returned PermissionHost handle.
 */
package unnamed;

import android.os.BaseBundle;

public final class LifecycleGate {

    public final Runnable callback;

    public boolean enabled;

    public final PermissionHost handle;

    public final HostActivity host;

    static {
        StringDecoder.decode(new byte[]{}, "");
        StringDecoder.decode(new byte[]{}, "");
    }

    public LifecycleGate(
            final HostActivity host,
            final Runnable callback
    ) {
        this.host = host;

        this.callback = callback;

        // Restore the saved flag, if any, and register to save it again later.
        final var lifecycleAware = host.appComponent;
        final BaseBundle byteArray = ((ActivityStateHolder) (
                lifecycleAware.registry
        )).consumeRestoredState(StringDecoder.decode(new byte[]{}, ""));

        // With no saved state, the flag keeps its default of false.
        if (byteArray != null) {
            this.enabled = byteArray.getBoolean(
                    StringDecoder.decode(new byte[]{}, "")
            );
        }

        ((ActivityStateHolder) (
                lifecycleAware.registry
        )).registerProvider(
                StringDecoder.decode(new byte[]{}, ""),
                new GateStateProvider(this, (byte) 0)
        );

        final var launcher = new ByteTagHolder((byte) 4);

        // The result callback receives this gate together with the host and the caller's runnable.
        this.handle = host.registerForResult(
                new GateResultCallback(
                        this,
                        host,
                        callback
                ),
                launcher
        );
    }
}
