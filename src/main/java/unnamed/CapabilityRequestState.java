/*
 * Keeps five capability switches in step with a DeviceProfile's flags. Turning on one of the first
 * three capabilities without its grant starts a permission request, or a settings screen for
 * location, and marks the switch pending. Every other change is written straight to the profile.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;

import com.dalbelix.app.MainActivity;
import com.dalbelix.app.R;
import com.google.android.material.materialswitch.MaterialSwitch;

/**
 * A switch's position here is the flag index used by the profile and by CapabilityStatus, so the
 * order matters.
 */
public final class CapabilityRequestState {
    public static final int[] switchIds = {
            R.id.capability_microphone, R.id.capability_camera, R.id.capability_location,
            R.id.capability_clipboard, R.id.capability_sensors
    };

    public final MainActivity activity;
    public final View root;
    public final DeviceProfile profile;
    /**
     * Index of the capability awaiting a grant or a return from settings, or -1 when none is
     * pending. While it is set, every switch is disabled.
     */
    public int pendingToggle = -1;
    public boolean pendingSecondStep;
    /**
     * Set while updateAccessViews changes switches itself, so that onSwitchChanged ignores those
     * echoes.
     */
    public boolean updatingViews;

    public CapabilityRequestState(MainActivity activity, View root, DeviceProfile profile) {
        this.activity = activity;
        this.root = root;
        this.profile = profile;
        for (int id : switchIds) {
            ((MaterialSwitch) root.findViewById(id)).setOnCheckedChangeListener(new CheckedChangeListener(this, (byte) 3));
        }
        updateAccessViews();
    }

    public final void onSwitchChanged(CompoundButton button, boolean checked) {
        if (this.updatingViews) {
            return;
        }
        int index = -1;
        for (int i = 0; i < switchIds.length; i++) {
            if (switchIds[i] == button.getId()) {
                index = i;
            }
        }
        // An id missing from the table leaves index at -1, and the change is ignored.
        if (index < 0) {
            return;
        }
        CapabilityStatus status = CapabilityStatus.detect(this.activity);
        // Example: location (2) needs location services on and grant 2. Clipboard (3), sensors
        // (4), or switching any capability off skip this check.
        if (checked && index <= 2 && !(index == 2 ? status.locationActive && status.isGranted(2) : status.isGranted(index))) {
            this.pendingToggle = index;
            if (index == 2 && !status.locationActive) {
                this.pendingSecondStep = true;
                try {
                    this.activity.startActivity(new Intent(StringDecoder.decode(new byte[]{}, "")));
                } catch (RuntimeException e) {
                    this.pendingToggle = -1;
                    this.pendingSecondStep = false;
                    this.activity.showToast(this.activity.getString(R.string.open_system_settings_failed));
                }
            } else {
                this.pendingSecondStep = false;
                this.activity.requestPermission(index);
            }
            // Redraws right away, so every switch is disabled while the request is pending.
            updateAccessViews();
            return;
        }
        this.pendingToggle = -1;
        this.pendingSecondStep = false;
        setChecked(index, checked);
    }

    public final void setChecked(int index, boolean checked) {
        this.profile.setFlag(index, checked);
        updateAccessViews();
    }

    public final void updateAccessViews() {
        CapabilityStatus status = CapabilityStatus.detect(this.activity);
        this.updatingViews = true;
        try {
            for (int i = 0; i < switchIds.length; i++) {
                MaterialSwitch toggle = this.root.findViewById(switchIds[i]);
                toggle.setChecked(this.profile.hasFlag(i));
                toggle.setEnabled(status.isAvailable(i) && this.pendingToggle < 0);
            }
        } finally {
            this.updatingViews = false;
        }
    }
}
