/*
 * Runs one of three jobs for a GuestRuntimeManager, chosen by taskType. Type 0 sends the current
 * status text to the listeners. Type 1 releases the graphics host. Any other type removes stale
 * VMs and logs any failure.
 */
package unnamed;

import android.util.Log;

import java.util.concurrent.CopyOnWriteArrayList;

public final class TaskRunnable implements Runnable {
    public final GuestRuntimeManager owner;

    public TaskRunnable(GuestRuntimeManager owner, byte taskType) {
        this.taskType = taskType;
        this.owner = owner;
    }

    public final byte taskType;

    @Override
    public final void run() {
        switch (taskType) {
            case 0:
                String status;
                boolean preparing;
                // The status and the preparing flag are read together under the manager's lock.
                // Clearing refreshScheduled lets a later change schedule another notification.
                synchronized (owner) {
                    owner.refreshScheduled = false;
                    status = CompatUtils.primaryContext.getString(owner.runtimeStatus, new Object[0]);
                    preparing = owner.preparing;
                }
                // Listeners are called outside the lock, and the copy-on-write list is iterated
                // over a snapshot, so a listener may add or remove listeners safely.
                for (GuestMessageListener listener : (CopyOnWriteArrayList<GuestMessageListener>) owner.listeners) {
                    listener.onStatusChanged(status, preparing);
                }
                break;

            case 1:
                GpuServiceConnection graphicsBinding = owner.graphicsHost;
                // The field is cleared before close() is called, so no other code picks up a
                // binding that is being closed.
                owner.graphicsHost = null;
                owner.ready = false;
                if (graphicsBinding != null) {
                    graphicsBinding.close();
                }
                break;

            default:
                try {
                    VmManager.getInstance(owner.appContext).removeStaleVms();
                } catch (Exception e) {
                    Log.e(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), e);
                }
        }
    }
}
