/*
 * When the remote binder's process dies, it completes the owner's disconnect future with null and
 * then fails the owner with an IllegalStateException.
 */
package unnamed;

import android.os.IBinder;

public final class ServiceDeathRecipient implements IBinder.DeathRecipient {
    public final ServiceConnectionHandler owner;

    public ServiceDeathRecipient(ServiceConnectionHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void binderDied() {
        owner.owner.disconnectedFuture.complete(null);
        owner.owner.fail(new IllegalStateException(StringDecoder.decode(new byte[]{}, "")));
    }
}
