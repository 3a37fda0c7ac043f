/*
 * Builds and drives one device's detail page. The constructor inflates the layout and routes all
 * seven action buttons to onClick. refresh redraws the title, status, details and button states
 * from the device manager and the runtime. close marks the page closed and dismisses any repair
 * dialog, after which refresh does nothing.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.google.android.material.appbar.MaterialToolbar;
import com.dalbelix.app.MainActivity;
import com.dalbelix.app.R;

public final class SpacePage implements PageLifecycle, View.OnClickListener {
    public final MainActivity activity;
    public final String vmId;
    public final View rootView;
    public AlertDialogHost repairDialog;
    public boolean closed;

    public SpacePage(MainActivity activity, String vmId) {
        this.activity = activity;
        this.vmId = vmId;
        // attachToRoot is false, so the content host only supplies layout parameters and the view
        // is not added to it here.
        rootView = activity.getLayoutInflater().inflate(R.layout.fragment_space, activity.contentHost, false);
        MaterialToolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new MainActivityClickListener(activity, (byte) 0));
        for (int id : new int[]{R.id.space_start, R.id.space_stop, R.id.space_install, R.id.space_apps,
                R.id.space_files, R.id.space_edit, R.id.space_repair}) {
            rootView.findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public final void onClick(View view) {
        int id = view.getId();
        GuestRuntimeManager runtime = GuestRuntimeManager.getInstance(activity);
        if (id == R.id.space_start) {
            activity.requestSpace(vmId, null);
        } else if (id == R.id.space_stop) {
            activity.sendServiceAction(StringDecoder.decode(new byte[]{}, ""), vmId);
        } else if (id == R.id.space_install) {
            activity.showInstallChoice(vmId);
        } else if (id == R.id.space_apps) {
            activity.openSpace(StringDecoder.decode(new byte[]{}, ""), vmId);
        } else if (id == R.id.space_files) {
            activity.openSpace(StringDecoder.decode(new byte[]{}, ""), vmId);
        } else if (id == R.id.space_edit) {
            activity.openSpace(StringDecoder.decode(new byte[]{}, ""), vmId);
        } else if (id == R.id.space_repair) {
            // A tap while the dialog is already showing is ignored, so only one repair dialog is
            // open at a time.
            if (repairDialog != null && repairDialog.isShowing()) {
                return;
            }
            // Repair is refused while the runtime is preparing or a guest is running, checked
            // without regard to which device is current.
            if (runtime.preparing || runtime.isGuestRunning()) {
                activity.showToast(activity.getString(R.string.stop_first));
                return;
            }
            DialogBuilder builder = new DialogBuilder(activity);
            builder.setTitle(R.string.vm_repair);
            builder.params.message = activity.getString(R.string.vm_repair_message);
            builder.setPositiveButton(R.string.vm_repair, new ActionClickListener(new ActivityActionState(activity, vmId), (byte) 0));
            builder.setNegativeButton(R.string.cancel, null);
            repairDialog = builder.create();
            repairDialog.show();
        }
    }

    @Override
    public final View getView() {
        return rootView;
    }

    @Override
    public final void refresh() {
        if (closed) {
            return;
        }
        DeviceProfile vm = VmManager.getInstance(activity).getVm(vmId);
        if (vm == null) {
            return;
        }
        GuestRuntimeManager runtime = GuestRuntimeManager.getInstance(activity);
        // Running counts only when this device is the runtime's current one, while busy reflects
        // the runtime as a whole.
        boolean current = vmId.equals(runtime.getCurrentRuntimeId());
        boolean running = current && runtime.isGuestRunning();
        // The status shows stopping or preparing only when the runtime is busy and this device is
        // current; otherwise it shows running or stopped, so while another device is preparing,
        // this page reads stopped.
        boolean busy = runtime.preparing;
        ((MaterialToolbar) rootView.findViewById(R.id.toolbar)).setTitle(vm.displayName);
        ((TextView) rootView.findViewById(R.id.space_status)).setText(busy && current
                ? (runtime.isStopping() ? R.string.runtime_stopping : R.string.runtime_preparing)
                : running ? R.string.runtime_running : R.string.runtime_stopped);
        // A preset of 0 shows width and height, and any other preset value is shown as a number.
        // Layout mode 1 reads GPU, 2 reads CPU, and any other value reads auto.
        String resolution = vm.resolutionPreset == 0
                ? activity.getString(R.string.resolution_dimensions, vm.width, vm.height)
                : activity.getString(R.string.resolution_preset, vm.resolutionPreset);
        ((TextView) rootView.findViewById(R.id.space_details)).setText(activity.getString(R.string.space_details_text,
                resolution, vm.densityDpi, activity.getString(R.string.frame_rate_value, vm.frameRate),
                activity.getString(vm.layoutMode == 1 ? R.string.graphics_gpu : vm.layoutMode == 2 ? R.string.graphics_cpu : R.string.graphics_auto)));
        ((TextView) rootView.findViewById(R.id.space_start)).setText(running ? R.string.enter_system : R.string.start_system);
        // Start stays enabled while the device is running, relabeled to enter the system, but is
        // disabled while busy. Install needs a running, idle device, and repair needs a stopped,
        // idle one.
        rootView.findViewById(R.id.space_start).setEnabled(!busy);
        // Stop follows isRuntimeActive for this id rather than the running flag computed above.
        rootView.findViewById(R.id.space_stop).setEnabled(runtime.isRuntimeActive(vmId));
        rootView.findViewById(R.id.space_install).setEnabled(running && !busy);
        rootView.findViewById(R.id.space_repair).setEnabled(!busy && !running);
    }

    @Override
    public final void close() {
        // Setting closed first makes any later refresh a no-op.
        closed = true;
        if (repairDialog != null) {
            repairDialog.dismiss();
        }
    }
}
