/*
 * Starts the runtime service for a chosen vm id and app from MainActivity, refusing while the
 * registry is preparing or a guest is running. It records the pending target, filter and current
 * generation on the activity before starting DalbelixService, and clears the pending target and
 * filter again if the service could not be started.
 */
package unnamed;

import android.content.Intent;

import com.dalbelix.app.MainActivity;
import com.dalbelix.app.R;
import com.dalbelix.app.runtime.DalbelixService;

public final class ResultCallback {
    public final MainActivity activity;

    public ResultCallback(MainActivity activity) {
        this.activity = activity;
    }

    public final void accept(String vmId, String app) {
        MainActivity activity = this.activity;
        GuestRuntimeManager registry = GuestRuntimeManager.getInstance(activity);
        if (registry.preparing || registry.isGuestRunning()) {
            // Preparing takes precedence in the toast: busy-try-again, otherwise stop-first.
            activity.showToast(activity.getString(registry.preparing ? R.string.vm_busy_try_again : R.string.stop_first));
            return;
        }
        activity.pendingTarget = vmId;
        activity.pendingFilter = app;
        activity.lastOperationId = registry.generation.get();
        if (!DalbelixService.startServiceSafely(activity, new Intent(activity, DalbelixService.class)
                .setAction(StringDecoder.decode(new byte[]{}, ""))
                .putExtra(StringDecoder.decode(new byte[]{}, ""), vmId)
                .putExtra(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""))
                .putExtra(StringDecoder.decode(new byte[]{}, ""), (String) null))) {
            activity.pendingTarget = null;
            activity.pendingFilter = null;
        }
    }
}
