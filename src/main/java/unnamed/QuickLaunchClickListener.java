/*
 * Handles taps on a quick-launch row, choosing by kind: request the device's space, open a space
 * page, show the device's action menu, or request the space with an app's key. The activity is
 * fetched from the holder's owner at click time.
 */
package unnamed;

import android.view.View;

import com.dalbelix.app.MainActivity;
import com.dalbelix.app.R;

public final class QuickLaunchClickListener implements View.OnClickListener {
    public final byte kind;
    public final QuickLaunchViewHolder holder;
    public final DeviceProfile device;
    public final ServerConfig app;

    /**
     * This form leaves app null, so kind must be 0 to 3 here, because the default branch reads
     * app.key.
     */
    public QuickLaunchClickListener(QuickLaunchViewHolder holder, DeviceProfile device, byte kind) {
        this.kind = kind;
        this.holder = holder;
        this.device = device;
        this.app = null;
    }

    /**
     * Fixes kind at 4, which falls to the default branch and requests the device's space with this
     * app's key.
     */
    public QuickLaunchClickListener(QuickLaunchViewHolder holder, DeviceProfile device, ServerConfig app) {
        this.kind = 4;
        this.holder = holder;
        this.device = device;
        this.app = app;
    }

    @Override
    public final void onClick(View view) {
        MainActivity activity = holder.owner.activity;
        switch (kind) {
            case 0:
                activity.requestSpace(device.uniqueId, null);
                return;
            case 1:
                activity.openSpace(StringDecoder.decode(new byte[]{}, ""), device.uniqueId);
                return;
            case 2:
                // Builds a four-item popup anchored to the tapped view; items 1 to 4 (edit,
                // details, clone, delete) share one MenuItemClickListener.
                MenuBuilder menu = new MenuBuilder(activity);
                MenuItemClickListener listener = new MenuItemClickListener(holder.owner, device, (byte) 0);
                menu.add(0, 1, 0, R.string.vm_edit).setOnMenuItemClickListener(listener::onMenuItemClick);
                menu.add(0, 2, 0, R.string.vm_details).setOnMenuItemClickListener(listener::onMenuItemClick);
                menu.add(0, 3, 0, R.string.clone_vm).setOnMenuItemClickListener(listener::onMenuItemClick);
                menu.add(0, 4, 0, R.string.delete).setOnMenuItemClickListener(listener::onMenuItemClick);
                new MenuPopupBase(0, 0, menu, activity, view, false).tryShow();
                return;
            case 3:
                activity.openSpace(StringDecoder.decode(new byte[]{}, ""), device.uniqueId);
                return;
            default:
                activity.requestSpace(device.uniqueId, app.key);
        }
    }
}
