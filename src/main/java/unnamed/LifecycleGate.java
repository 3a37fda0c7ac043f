package unnamed;

import android.os.BaseBundle;

public final class LifecycleGate {

    public final Runnable callback;

    public boolean enabled;

    public final ResultLauncher handle;

    public final ResultHost host;

    static {
        StringCipher.decode(new byte[]{}, "");
        StringCipher.decode(new byte[]{}, "");
    }

    public LifecycleGate(
            final ResultHost host,
            final Runnable callback
    ) {
        this.host = host;

        this.callback = callback;

        // Restore the saved flag, if any, and register to save it again later.
        final var lifecycleAware = host.savedStateController;
        final BaseBundle byteArray = ((StateRegistry) (
                lifecycleAware.registry
        )).consumeRestoredState(StringCipher.decode(new byte[]{}, ""));

        if (byteArray != null) {
            this.enabled = byteArray.getBoolean(
                    StringCipher.decode(new byte[]{}, "")
            );
        }

        ((StateRegistry) (
                lifecycleAware.registry
        )).registerProvider(
                StringCipher.decode(new byte[]{}, ""),
                new GateStateProvider(this, (byte) 0)
        );

        final var launcher = new ResultContract((byte) 4);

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
