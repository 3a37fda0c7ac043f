/*
 * Handles a dialog button click for one device profile. Unless the guest runtime is still
 * preparing, it starts the background service with an action, the profile's uniqueId, the given
 * operation and a null third string extra. It then asks the owner to refresh.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;

import com.dalbelix.app.MainActivity;
import com.dalbelix.app.R;
import com.dalbelix.app.runtime.DalbelixService;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final CacheOwner owner;
    public final DeviceProfile vm;
    public final String operation;

    public DialogClickListener(CacheOwner owner, DeviceProfile vm, String operation) {
        this.owner = owner;
        this.vm = vm;
        this.operation = operation;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        MainActivity activity = this.owner.activity;
        GuestRuntimeManager runtime = GuestRuntimeManager.getInstance(activity);
        // While the runtime prepares, the click only shows a toast; nothing is sent and the owner
        // is not refreshed.
        if (runtime.preparing) {
            activity.showToast(activity.getString(R.string.stop_before_clone));
            return;
        }
        DalbelixService.startServiceSafely(activity, new Intent(activity, DalbelixService.class)
                .setAction(StringDecoder.decode(new byte[]{}, ""))
                .putExtra(StringDecoder.decode(new byte[]{}, ""), this.vm.uniqueId)
                .putExtra(StringDecoder.decode(new byte[]{}, ""), this.operation)
                .putExtra(StringDecoder.decode(new byte[]{}, ""), (String) null));
        // The refresh runs right after the start request, not after the service has finished the
        // operation.
        this.owner.refresh();
    }
}
