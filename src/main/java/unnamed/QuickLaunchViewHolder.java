/*
 * Binds one device profile to a quick-launch card. bind installs a horizontal list adapter,
 * toggles the empty label, and starts a background load only the first time a device's uniqueId
 * appears in owner.cache. updateCard reads the shared GuestRuntimeManager state (pending launch,
 * current runtime, preparing flag) to derive retry, starting, running and busy flags. From those
 * flags it sets the chips, button labels, enabled states, listeners and progress bar. bind calls
 * updateCard first, and updateCard alone refreshes the status without rebinding the list.
 */
package unnamed;

import android.os.Build;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.dalbelix.app.R;

import java.util.ArrayList;
import java.util.HashMap;

public final class QuickLaunchViewHolder extends ViewBaseBehavior {
    public final CacheOwner owner;

    public QuickLaunchViewHolder(CacheOwner owner, View root) {
        super(root);
        this.owner = owner;
        RecyclerView listView = root.findViewById(R.id.quick_launch_list);
        // Registered once per holder in the constructor; registering in bind would add another
        // listener on every rebind.
        listView.onItemTouchListeners.add(new QuickLaunchListener(listView));
    }

    public final void bind(DeviceProfile device) {
        updateCard(device);
        String uuid = device.uniqueId;
        View root = itemView;
        RecyclerView appsView = root.findViewById(R.id.quick_launch_list);
        HashMap map = owner.cache;
        appsView.setLayoutManager(new LinearLayoutManager(appsView.getContext(), RecyclerView.HORIZONTAL, false));
        appsView.setAdapter(new ItemStore(this, device));
        root.findViewById(R.id.quick_launch_empty).setVisibility(device.tags.isEmpty() ? View.VISIBLE : View.GONE);
        // An empty list is stored before the load starts, so a later bind of the same device, even
        // mid-load, does not queue a second load.
        if (!map.containsKey(uuid)) {
            map.put(uuid, new ArrayList<>());
            owner.activity.runInBackground(new ListCacheLoader(this, device), new ListCacheLoader(this, device));
        }
    }

    public final void updateCard(DeviceProfile device) {
        GuestRuntimeManager runtimeManager = GuestRuntimeManager.getInstance(owner.activity);
        PendingLaunch launch = runtimeManager.pendingLaunch;
        boolean retryPending = launch != null && launch.failed && device.uniqueId.equals(launch.uniqueId);
        boolean starting = launch != null && !launch.failed && device.uniqueId.equals(launch.uniqueId);
        boolean current = device.uniqueId.equals(runtimeManager.getCurrentRuntimeId());
        boolean running = current && runtimeManager.isGuestRunning();
        boolean stopping = runtimeManager.preparing;
        // Busy means a launch of this device is in progress, or this device is the current runtime
        // while the manager is preparing and any pending launch is also for it. Example: with
        // current runtime A, preparing true and a pending launch for B, A is not busy.
        boolean busy = starting || (current && stopping
                && (launch == null || device.uniqueId.equals(launch.uniqueId)));
        ((TextView) itemView.findViewById(R.id.name)).setText(device.displayName);
        ((Chip) itemView.findViewById(R.id.status_chip)).setText(busy
                ? (runtimeManager.isStopping() ? CompatUtils.primaryContext.getString(R.string.runtime_stopping, new Object[0]) : CompatUtils.primaryContext.getString(R.string.runtime_preparing, new Object[0]))
                : running ? CompatUtils.primaryContext.getString(R.string.runtime_running, new Object[0]) : CompatUtils.primaryContext.getString(R.string.runtime_stopped, new Object[0]));
        ProcessRecord active = running ? runtimeManager.activeLaunch : null;
        // A running runtime reports its own render mode. Otherwise, below API R mode 2 is forced,
        // and from R on the profile's layoutMode is used. Mode 1 shows the GPU label, 2 the CPU
        // label and anything else auto, so a stopped device on API 29 shows CPU.
        int renderMode = active == null ? Build.VERSION.SDK_INT < Build.VERSION_CODES.R ? 2 : device.layoutMode : active.renderMode;
        ((Chip) itemView.findViewById(R.id.rendering_chip)).setText(
                renderMode == 1 ? R.string.graphics_gpu : renderMode == 2
                        ? R.string.graphics_cpu : R.string.graphics_auto);
        // A preset of 0 shows explicit width and height; any other value is shown as the preset
        // itself.
        String resolution = device.resolutionPreset == 0
                ? CompatUtils.primaryContext.getString(R.string.resolution_dimensions, device.width, device.height)
                : CompatUtils.primaryContext.getString(R.string.resolution_preset, device.resolutionPreset);
        ((Chip) itemView.findViewById(R.id.resolution_chip)).setText(CompatUtils.primaryContext.getString(R.string.details_pair, resolution, CompatUtils.primaryContext.getString(device.orientation == 0 ? R.string.orientation_portrait : R.string.orientation_landscape, new Object[0])));
        ((Chip) itemView.findViewById(R.id.frame_rate_chip)).setText(CompatUtils.primaryContext.getString(R.string.frame_rate_value, active == null ? device.frameRate : active.frameRate));

        MaterialButton primary = itemView.findViewById(R.id.primary_action);
        // Retry takes precedence over enter, which takes precedence over start; the button stays
        // disabled while the manager is preparing.
        primary.setText(retryPending ? R.string.preparation_retry : running ? R.string.enter_system : R.string.start_system);
        primary.setEnabled(!stopping);
        primary.setOnClickListener(new QuickLaunchClickListener(this, device, (byte) 0x0));
        View stop = itemView.findViewById(R.id.stop_action);
        boolean runtimeActive = runtimeManager.isRuntimeActive(device.uniqueId);
        // While the current runtime is stopping and no longer counts as active, the stop button
        // stays visible but disabled.
        stop.setVisibility(runtimeActive || (current && runtimeManager.isStopping()) ? View.VISIBLE : View.GONE);
        stop.setEnabled(runtimeActive);
        stop.setOnClickListener(new StopClickListener(this, runtimeManager, device, (byte) 0x0));
        itemView.findViewById(R.id.files_action).setOnClickListener(new QuickLaunchClickListener(this, device, (byte) 0x1));
        itemView.findViewById(R.id.more_action).setOnClickListener(new QuickLaunchClickListener(this, device, (byte) 0x2));
        itemView.findViewById(R.id.view_all_apps).setOnClickListener(new QuickLaunchClickListener(this, device, (byte) 0x3));
        for (int id : new int[]{R.id.files_action, R.id.more_action, R.id.view_all_apps}) itemView.findViewById(id).setEnabled(!stopping);

        LinearProgressIndicator progress = itemView.findViewById(R.id.progress);
        TextView progressText = itemView.findViewById(R.id.progress_detail);
        progress.setVisibility(busy ? View.VISIBLE : View.GONE);
        progressText.setVisibility(starting || retryPending ? View.VISIBLE : View.GONE);
        RecyclerView apps = itemView.findViewById(R.id.quick_launch_list);
        for (int index = 0; index < apps.getChildCount(); index++) apps.getChildAt(index).setEnabled(!stopping);
        if (retryPending) {
            progressText.setText(R.string.preparation_retry_hint);
        } else if (starting) {
            PlaybackProgress state = launch.progress;
            // A percentage is shown only for an OPEN timeline with a positive duration; otherwise
            // the bar stays indeterminate.
            boolean determinate = state.timeline == LaunchMode.OPEN && state.duration > 0L;
            // The mode changes only when it differs from the one wanted, for example indeterminate
            // while a percentage is wanted, and the switch is made while the bar is hidden.
            if (progress.isIndeterminate() == determinate) {
                progress.setVisibility(View.INVISIBLE);
                progress.setIndeterminate(!determinate);
                progress.setVisibility(View.VISIBLE);
            }
            if (determinate) progress.setProgressCompat(state.progressPercent(), false);
            // Repair and update titles map to their own descriptions; any other status falls back
            // to the loading description.
            String stage = owner.activity.getString(launch.statusResId == R.string.preparation_repair_title
                    ? R.string.preparation_repair_description : launch.statusResId == R.string.preparation_update_title
                    ? R.string.preparation_update_description : R.string.preparation_loading_description);
            progressText.setText(determinate
                    ? owner.activity.getString(R.string.preparation_card_progress, stage, state.progressPercent())
                    : owner.activity.getString(R.string.preparation_card_local, stage));
        } else if (busy) {
            // Busy without a starting launch of this device, as when the current runtime is
            // preparing or stopping, has no percentage to show.
            progress.setIndeterminate(true);
        }
    }
}
