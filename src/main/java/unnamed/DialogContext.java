/*
 * Keeps the state of one port-editing dialog for a device profile held in vmConfig, which must be
 * a DeviceProfile. refresh updates the port text views and enables the row only when the profile
 * is idle. validatePort checks a candidate port. showDialog builds the dialog only when none is
 * open. showDialog fills dialog, host and inputLayout, and a kind-4 DismissListener clears them,
 * so a non-null dialog marks an open one.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalbelix.app.MainActivity;
import com.dalbelix.app.R;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Objects;

public final class DialogContext {
    public int selectedIndex;
    public MainActivity hostActivity;
    public Object vmConfig;
    public View hdcPortRow;
    public TextView helpPortView;
    public TextView adbCommandView;
    public TextView shellCommandView;
    public AlertDialogHost dialog;
    public AlertDialogHost host;
    public TextInputLayout inputLayout;

    public final void refresh() {
        DeviceProfile profile = (DeviceProfile) this.vmConfig;
        GuestRuntimeManager runtime = GuestRuntimeManager.getInstance(this.hostActivity);
        // The profile counts as running only when a guest runs and the current runtime id equals
        // this profile's id; Objects.equals copes with a null current id.
        boolean running = runtime.isGuestRunning() && Objects.equals(profile.uniqueId, runtime.getCurrentRuntimeId());
        // The port row is disabled while the runtime prepares or while this profile's own guest
        // runs.
        this.hdcPortRow.setEnabled(!runtime.preparing && !running);
        this.helpPortView.setText(this.hostActivity.getString(R.string.hdc_port_value, profile.hdcPort));
        this.adbCommandView.setText(this.hostActivity.getString(R.string.hdc_adb_command_text, profile.hdcPort));
        this.shellCommandView.setText(this.hostActivity.getString(R.string.hdc_shell_command_text, profile.hdcPort));
    }

    /**
     * Returns null for an acceptable port, otherwise a message. The range check comes first, then
     * uniqueness. For example, a valid port already held by another profile returns the in-use
     * message naming that profile.
     */
    public final String validatePort(int port) {
        if (!CompatUtils.isValidPort(port)) {
            return this.hostActivity.getString(R.string.hdc_port_invalid);
        }
        DeviceProfile profile = (DeviceProfile) this.vmConfig;
        for (DeviceProfile other : VmManager.getInstance(this.hostActivity).listVms()) {
            // The profile itself is skipped by uniqueId, so saving its unchanged port passes.
            if (!other.uniqueId.equals(profile.uniqueId) && other.hdcPort == port) {
                return this.hostActivity.getString(R.string.hdc_port_in_use, other.displayName);
            }
        }
        return null;
    }

    public final void showDialog() {
        // Returning early keeps a second dialog from opening while one is shown.
        if (this.dialog != null) {
            return;
        }
        View content = this.hostActivity.getLayoutInflater().inflate(R.layout.dialog_hdc_port, null);
        this.inputLayout = content.findViewById(R.id.hdc_port_layout);
        EditText input = content.findViewById(R.id.hdc_port_input);
        input.setText(Integer.toString(((DeviceProfile) this.vmConfig).hdcPort));
        DialogBuilder builder = new DialogBuilder(this.hostActivity);
        builder.setTitle(R.string.hdc_port_title);
        builder.params.customView = content;
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.save_vm_settings, null);
        AlertDialogHost created = builder.create();
        this.dialog = created;
        this.host = created;
        // Listeners are attached before show, so the show listener receives the input field and
        // its layout.
        created.setOnShowListener(new DialogShowListener2(this, input, this.inputLayout, (byte) 0));
        // On dismissal, kind 4 clears dialog, host and inputLayout, which lets a later showDialog
        // build a new dialog.
        created.setOnDismissListener(new DismissListener(this, created, (byte) 4));
        created.show();
    }

    public final void showError(String message) {
        // Reuses an open dialog or opens one, then sets the error on its layout; the null check
        // covers a layout that was cleared.
        showDialog();
        if (this.inputLayout != null) {
            this.inputLayout.setError(message);
        }
    }
}
