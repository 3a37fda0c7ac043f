/*
 * Connects a graphics-mode toggle group and a frame-rate chip group so that the chosen rate never
 * exceeds what the display and the mode allow. The constructor sets the initial selections from a
 * DeviceProfile before it registers the listeners. updateHints then lowers the chip if it is too
 * high, enables only the rates that fit and writes both hint texts. saveState and restoreState
 * carry the selections, the hidden flag and any remembered higher rate across a Bundle. The
 * restoring flag is true while the code itself changes the selection.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.dalbelix.app.R;

public final class FrameRateSettings {
    /**
     * Parallel to DisplayConfig.refreshRates, so index i joins a chip id to its rate; both loops
     * below assume four entries.
     */
    public static final int[] frameRateIds = {R.id.frame_rate_30, R.id.frame_rate_60, R.id.frame_rate_90, R.id.frame_rate_120};
    public boolean frameRateHidden;
    public final ChipGroup frameRateGroup;
    public final MaterialButtonToggleGroup graphicsGroup;
    public final View root;
    /**
     * Holds the higher rate that was requested before updateHints lowered the chip; 0 means
     * nothing was lowered.
     */
    public int adjustedFrameRate;
    /**
     * True while restoreState or selectFrameRateChip changes the checked views, as opposed to the
     * user changing them.
     */
    public boolean restoring;

    public FrameRateSettings(View root, DeviceProfile profile, boolean visible, DispatchRunnable2 onUpdate) {
        this.root = root;
        MaterialButtonToggleGroup group = (MaterialButtonToggleGroup) root.findViewById(R.id.graphics_group);
        this.graphicsGroup = group;
        this.frameRateGroup = (ChipGroup) root.findViewById(R.id.frame_rate_group);
        this.frameRateHidden = !visible;
        int mode = profile.layoutMode;
        int sdk = Build.VERSION.SDK_INT;
        // Below Android R only CPU mode (2) is offered, so the profile's mode is overridden and
        // the other two buttons are disabled just below.
        if (sdk < Build.VERSION_CODES.R) {
            mode = 2;
        }
        group.setCheckedStateForView(mode == 1 ? R.id.graphics_gpu : mode == 2 ? R.id.graphics_cpu : R.id.graphics_auto, true);
        root.findViewById(R.id.graphics_gpu).setEnabled(sdk >= Build.VERSION_CODES.R);
        root.findViewById(R.id.graphics_auto).setEnabled(sdk >= Build.VERSION_CODES.R);
        selectFrameRateChip(profile.frameRate);
        // The listeners are added only after the initial selections are made, so those selections
        // do not reach onUpdate.
        group.onButtonCheckedListeners.add(new ImeAnimationCallback(this, visible, root, onUpdate));
        this.frameRateGroup.setOnCheckedStateChangeListener(new ActionHandler(this, (byte) 3));
    }

    public final void restoreState(Bundle bundle) {
        // Without a saved mode key, nothing is restored and the hints are left as they are.
        if (!bundle.containsKey(StringDecoder.decode(new byte[]{}, ""))) {
            return;
        }
        this.restoring = true;
        try {
            int mode = bundle.getInt(StringDecoder.decode(new byte[]{}, ""));
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                mode = 2;
            }
            this.graphicsGroup.setCheckedStateForView(mode == 1 ? R.id.graphics_gpu : mode == 2 ? R.id.graphics_cpu : R.id.graphics_auto, true);
            // Falls back to 60 when no frame rate was saved.
            selectFrameRateChip(bundle.getInt(StringDecoder.decode(new byte[]{}, ""), 60));
            this.frameRateHidden = bundle.getBoolean(StringDecoder.decode(new byte[]{}, ""));
            this.adjustedFrameRate = bundle.getInt(StringDecoder.decode(new byte[]{}, ""));
        } finally {
            this.restoring = false;
        }
        // Runs after restoring has been reset, so that its own chip change happens as a normal
        // update.
        updateHints();
    }

    public final int getSelectedGraphicsMode() {
        int checkedId = this.graphicsGroup.getCheckedButtonId();
        // Maps the checked button to 1 for GPU, 2 for CPU and 0 for anything else, such as auto;
        // below R the result is always 2.
        int id = checkedId == R.id.graphics_gpu ? 1 : checkedId == R.id.graphics_cpu ? 2 : 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return id;
        }
        return 2;
    }

    public final void updateHints() {
        String hint;
        View root = this.root;
        Context context = root.getContext();
        int refreshRate = DisplayConfig.pickRefreshRate(context);
        boolean cpuMode = getSelectedGraphicsMode() == 2;
        if (cpuMode) {
            // In CPU mode the usable rate is capped at 60. For example, a display rate of 90
            // becomes 60.
            refreshRate = Math.min(refreshRate, 60);
        }
        // With a 60 cap and 120 selected, adjustedFrameRate becomes 120 and the chip whose rate is
        // 60 is checked, if there is one.
        if (getSelectedFrameRate() > refreshRate) {
            this.adjustedFrameRate = Math.max(this.adjustedFrameRate, getSelectedFrameRate());
            selectFrameRateChip(refreshRate);
        }
        // The remembered rate is cleared once the cap can hold it again, for example after the
        // user switches back to a mode with a 120 cap.
        if (this.adjustedFrameRate <= refreshRate) {
            this.adjustedFrameRate = 0;
        }
        // Chips whose rate is above the cap are disabled, so they cannot be picked again.
        for (int i = 0; i < 4; i++) {
            root.findViewById(frameRateIds[i]).setEnabled(DisplayConfig.refreshRates[i] <= refreshRate);
        }
        // On R and later the hint depends on the mode: auto gets the short hint, CPU the software
        // hint and GPU the hardware hint. Below R the legacy CPU text is always shown.
        int hintRes = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? getSelectedGraphicsMode() == 0 ? R.string.graphics_rendering_hint_short : cpuMode ? R.string.graphics_software_hint : R.string.graphics_hardware_hint : R.string.graphics_legacy_cpu;
        ((TextView) root.findViewById(R.id.graphics_hint)).setText(hintRes);
        // The second argument is the cap limited to 30 in CPU mode or 60 otherwise. For example, a
        // cap of 60 in CPU mode gives 60 and 30.
        String limitText = context.getString(cpuMode ? R.string.frame_rate_cpu_limit : R.string.frame_rate_host_limit, Integer.valueOf(refreshRate), Integer.valueOf(Math.min(refreshRate, getSelectedGraphicsMode() == 2 ? 30 : 60)));
        if (this.adjustedFrameRate > 0) {
            hint = limitText + StringDecoder.decode(new byte[]{}, "")
                    + context.getString(R.string.frame_rate_adjusted, Integer.valueOf(this.adjustedFrameRate), Integer.valueOf(getSelectedFrameRate()));
        } else {
            hint = limitText;
        }
        ((TextView) root.findViewById(R.id.frame_rate_hint)).setText(hint);
    }

    public final void selectFrameRateChip(int rate) {
        // Saves the earlier flag, so that a call made from restoreState does not clear restoring
        // before restoreState finishes.
        boolean wasRestoring = this.restoring;
        this.restoring = true;
        try {
            int i = 0;
            while (true) {
                int[] ids = frameRateIds;
                if (i >= 4) {
                    return;
                }
                // A rate that matches no entry leaves the selection unchanged. The loop does not
                // stop at a match, so every matching entry is checked.
                if (DisplayConfig.refreshRates[i] == rate) {
                    ChipGroup chipGroup = this.frameRateGroup;
                    int id = ids[i];
                    ChipSelectionState chipSelectionState = chipGroup.checkableGroup;
                    Chip chip = (Chip) chipSelectionState.chips.get(id);
                    if (chip != null) {
                        // Listeners are notified only when check reports that the selection
                        // actually changed.
                        if (chipSelectionState.check(chip)) {
                            chipSelectionState.notifyCheckedChanged();
                        }
                    }
                }
                i++;
            }
        } finally {
            this.restoring = wasRestoring;
        }
    }

    public final int getSelectedFrameRate() {
        for (int i = 0; i < 4; i++) {
            if (this.frameRateGroup.getCheckedChipId() == frameRateIds[i]) {
                return DisplayConfig.refreshRates[i];
            }
        }
        // Reached only when the checked chip id is none of the four; 0 is returned only if this
        // call returns.
        WindowInsetsApplier.throwIllegalState(StringDecoder.decode(new byte[]{}, ""));
        return 0;
    }

    public final void saveState(Bundle bundle) {
        bundle.putInt(StringDecoder.decode(new byte[]{}, ""), getSelectedGraphicsMode());
        bundle.putInt(StringDecoder.decode(new byte[]{}, ""), getSelectedFrameRate());
        bundle.putBoolean(StringDecoder.decode(new byte[]{}, ""), this.frameRateHidden);
        bundle.putInt(StringDecoder.decode(new byte[]{}, ""), this.adjustedFrameRate);
    }
}
