/*
 * Runnable that performs one of two deferred guest checks, chosen by the constructor used: the
 * Context constructor sets kind 0 and the GuestRuntimeManager constructor sets kind 1. Kind 0
 * confirms that the power request recorded in HostPowerManager is still current, then either asks
 * the manager to start the guest again or clears the reboot-pending flag. Any other kind records
 * the guest's access time and hands any start error to the manager's handler. Both paths check
 * generation counters under a lock first, so a task that runs after its request or launch has been
 * replaced does nothing.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.dalbelix.app.hardware.power.HostPowerManager;

public final class CacheTask implements Runnable {
    public final byte kind;
    public final Object target;
    public final long token;
    public final String guestId;
    public final long serial;

    public CacheTask(Context context, long token, String guestId, long serial) {
        this.kind = 0;
        this.target = context;
        this.token = token;
        this.guestId = guestId;
        this.serial = serial;
    }

    /**
     * The argument order differs from the Context constructor: the generation comes first and is
     * stored as token, and the launch token comes second and is stored as serial.
     */
    public CacheTask(GuestRuntimeManager manager, long token, long serial, String guestId) {
        this.kind = 1;
        this.target = manager;
        this.token = token;
        this.serial = serial;
        this.guestId = guestId;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                // Re-issues the guest start if the power request is still current, else clears the pending flag
                Context context = (Context)this.target;
                long requestId = this.token;
                String name = this.guestId;
                long generation = this.serial;
                Object lock = HostPowerManager.lock;
                synchronized (lock) {
                    // A newer request replaces the context or the token, so a stale task stops
                    // here without touching the pending flag.
                    if (HostPowerManager.context != context || HostPowerManager.rebootToken != requestId) {
                        return;
                    }
                }

                GuestRuntimeManager manager = GuestRuntimeManager.getInstance(context);
                synchronized (manager) {
                    // The start is requested again only when the manager is not preparing, is
                    // still on the generation captured when the task was made, and is running this
                    // same guest; a null guest id would throw here.
                    if (!manager.preparing && manager.generation.get() == generation && manager.isGuestRunning()
                            && name.equals(manager.getCurrentRuntimeId())) {
                        manager.appendLog(StringDecoder.decode(new byte[]{}, "") + name
                                + StringDecoder.decode(new byte[]{}, "") + generation
                                + StringDecoder.decode(new byte[]{}, ""));
                        manager.requestStart(name, true, true);
                        return;
                    }
                }

                synchronized (lock) {
                    // The lock was released in between, so the token is checked again; only the
                    // request that set the flag may clear it.
                    if (HostPowerManager.rebootToken == requestId) {
                        HostPowerManager.rebootPending = false;
                    }
                }
                return;
            }
            default: {
                // Records the access time of the guest and posts any pending start error
                GuestRuntimeManager manager = (GuestRuntimeManager)this.target;
                long generation = this.token;
                long version = this.serial;
                String name = this.guestId;
                synchronized (manager) {
                    // This runs only for the launch the task was created for; a changed generation
                    // or launch token means a newer start has taken over.
                    if (manager.generation.get() == generation && manager.activeLaunch != null
                            && manager.activeLaunch.launchToken == version && manager.isGuestRunning()) {
                        try {
                            VmManager.getInstance(manager.appContext).updateTimestamp(name, System.currentTimeMillis());
                            manager.appendLog(StringDecoder.decode(new byte[]{}, "") + name
                                    + StringDecoder.decode(new byte[]{}, "") + version
                                    + StringDecoder.decode(new byte[]{}, ""));
                            String message = PortLockFiles.getStartErrorMessage(manager.appContext, name);
                            if (message != null) {
                                manager.mainHandler.post(new UpdateTask(manager, version, message, (byte) 2));
                            }
                        } catch (Exception e) {
                            // An Exception from the timestamp, log or error lookup is logged as a
                            // warning rather than thrown out of run.
                            Log.w(StringDecoder.decode(new byte[]{}, ""),
                                    StringDecoder.decode(new byte[]{}, ""), e);
                        }
                    }
                }

                return;
            }
        }
    }
}
