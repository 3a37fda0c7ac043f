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
                    if (HostPowerManager.context != context || HostPowerManager.requestId != requestId) {
                        return;
                    }
                }

                GuestRuntimeManager manager = GuestRuntimeManager.getInstance(context);
                synchronized (manager) {
                    if (!manager.stopRequested && manager.generation.get() == generation && manager.isActive()
                            && name.equals(manager.currentGuestId())) {
                        manager.appendLog(StringDecoder.decode(new byte[]{}, "") + name
                                + StringDecoder.decode(new byte[]{}, "") + generation
                                + StringDecoder.decode(new byte[]{}, ""));
                        manager.startGuest(name, true, true);
                        return;
                    }
                }

                synchronized (lock) {
                    if (HostPowerManager.requestId == requestId) {
                        HostPowerManager.requestPending = false;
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
                    if (manager.generation.get() == generation && manager.session != null
                            && manager.session.version == version && manager.isActive()) {
                        try {
                            VmManager.getInstance(manager.context).updateTimestamp(name, System.currentTimeMillis());
                            manager.appendLog(StringDecoder.decode(new byte[]{}, "") + name
                                    + StringDecoder.decode(new byte[]{}, "") + version
                                    + StringDecoder.decode(new byte[]{}, ""));
                            String message = PortLockFiles.getStartErrorMessage(manager.context, name);
                            if (message != null) {
                                manager.handler.post(new UpdateTask(manager, version, message, (byte) 2));
                            }
                        } catch (Exception e) {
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
