/*
 * Click handler for a quick-launch card's stop control: if the device's runtime is active, it
 * disables the clicked view, sends a service action for the device's unique id through
 * MainActivity, and refreshes the card.
 */
package unnamed;

import android.view.View;

import com.dalbelix.app.MainActivity;

public final class StopClickListener implements View.OnClickListener {
    public final QuickLaunchViewHolder holder;
    public final GuestRuntimeManager runtime;
    public final DeviceProfile device;

    public StopClickListener(QuickLaunchViewHolder holder, GuestRuntimeManager runtime, DeviceProfile device, byte kind) {
        this.holder = holder;
        this.runtime = runtime;
        this.device = device;
    }

    @Override
    public final void onClick(View view) {
        MainActivity activity = holder.owner.activity;
        // An inactive runtime leaves the view enabled and sends nothing.
        if (!runtime.isRuntimeActive(device.uniqueId)) {
            return;
        }
        // Disabled before sending, so further taps on this view are ignored until something
        // re-enables it.
        view.setEnabled(false);
        activity.sendServiceAction(StringDecoder.decode(new byte[]{}, ""), device.uniqueId);
        holder.updateCard(device);
    }
}
