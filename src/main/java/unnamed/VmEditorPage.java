/*
 * Runs a screen that creates or edits one virtual machine profile. The constructor loads a stored
 * DeviceProfile, or makes a default one. It then inflates the layout, fills every control from
 * that profile, wires the listeners and records a text snapshot of the starting state. Edits stay
 * in the views, and in the shared vmConfig object that helper objects may change, until save()
 * copies vmConfig, applies the validated field values and hands the copy to VmManager.
 * confirmDiscard compares a fresh snapshot with the stored one to decide whether leaving needs a
 * confirmation. onSaveState and onRestoreState carry field text, toggle choices, pending
 * capability requests and section visibility through a Bundle.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.textfield.TextInputLayout;
import com.dalbelix.app.MainActivity;
import com.dalbelix.app.R;

import org.json.JSONObject;

/**
 * The host drives the page through getView, onResume, refresh, onSaveState, onRestoreState and
 * close.
 */
public final class VmEditorPage implements PageLifecycle, RefreshTarget {
    /**
     * Set when the discard confirmation is built. confirmDiscard returns early while it is
     * non-null, so a second dialog is not stacked on top of one already shown.
     */
    public AlertDialogHost discardDialog;
    public final MainActivity activity;
    /**
     * True when no VM id was passed. It picks the create or edit texts and addVm or updateVm, and
     * it makes confirmDiscard ask even when nothing changed.
     */
    public final boolean isNew;
    /**
     * The profile under edit, shared by reference with hdcHelper, frameRateSettings and
     * upstreamState, which may change it directly. save() works on a copy of it.
     */
    public final DeviceProfile vmConfig;
    public final View rootView;
    public final MaterialButton saveButton;
    public final FrameRateSettings frameRateSettings;
    public final DialogContext hdcHelper;
    public final CapabilityRequestState upstreamState;
    /**
     * Taken at the very end of construction, after every control holds its initial value, so
     * confirmDiscard sees a difference only after a real edit.
     */
    public final String savedSnapshot;

    public VmEditorPage(final MainActivity activity, final String editedVmId) {
        this.activity = activity;
        this.isNew = editedVmId == null;
        try {
            // A new page gets a fresh default profile, and an edit page looks up the stored one.
            // Any failure is wrapped, so construction fails instead of yielding a page with no
            // profile.
            vmConfig = isNew ? VmManager.getInstance(activity).createDefaultVm(activity)
                    : VmManager.getInstance(activity).getVm(editedVmId);
        } catch (Exception e) {
            throw new IllegalStateException(StringDecoder.decode(new byte[]{}, ""), e);
        }
        // getVm can yield null for an id it does not know, and the page is not built in that case.
        if (vmConfig == null) {
            WindowInsetsApplier.throwIllegalState(StringDecoder.decode(new byte[]{}, ""));
            throw null;
        }
        // The layout takes its layout parameters from contentHost but is not attached to it. The
        // host attaches it through getView.
        rootView = activity.getLayoutInflater().inflate(R.layout.fragment_vm_editor, activity.contentHost, false);

        MaterialToolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(isNew ? R.string.create_new_vm : R.string.vm_settings);
        ((TextView) rootView.findViewById(R.id.intro)).setText(isNew
                ? R.string.create_vm_settings_summary : R.string.vm_settings_summary);
        toolbar.setNavigationOnClickListener(new ActionListener(this, (byte) 0));
        // The menu must be inflated before findItem, because the save button is the action view of
        // a menu item and does not exist until then.
        toolbar.inflateMenu(R.menu.vm_editor);
        saveButton = (MaterialButton) toolbar.getMenu().findItem(R.id.save_vm).getActionView();
        saveButton.setText(isNew ? R.string.create_vm : R.string.save_vm_settings);
        saveButton.setOnClickListener(new ActionListener(this, (byte) 2));
        toolbar.setOnMenuItemClickListener(new ActionHandler(this, (byte) 12));

        // All fields are filled before the snapshot at the end of the constructor. Filling them
        // later would make an untouched page look changed.
        setFieldText(R.id.name, vmConfig.displayName);
        populateDeviceFields();
        setFieldText(R.id.custom_width, Integer.toString(vmConfig.width));
        setFieldText(R.id.custom_height, Integer.toString(vmConfig.height));
        setFieldText(R.id.custom_density, Integer.toString(vmConfig.densityDpi));
        MaterialButtonToggleGroup resolutionGroup = rootView.findViewById(R.id.resolution_group);
        // Each preset of 480, 540, 720 or 1080 selects its own button. Any other value, such as 0
        // or 600, selects the custom button.
        resolutionGroup.setCheckedStateForView(vmConfig.resolutionPreset == 480 ? R.id.resolution_480
                : vmConfig.resolutionPreset == 540 ? R.id.resolution_540
                : vmConfig.resolutionPreset == 720 ? R.id.resolution_720
                : vmConfig.resolutionPreset == 1080 ? R.id.resolution_1080 : R.id.resolution_custom, true);
        // The listener is added after the initial check, so setting the starting state does not
        // fire it.
        resolutionGroup.onButtonCheckedListeners.add(new ToggleListener(this, (byte) 0));
        // The custom width, height and density fields are shown only for preset 0, the value
        // save() writes when the custom button is checked.
        rootView.findViewById(R.id.custom_resolution_fields).setVisibility(
                vmConfig.resolutionPreset == 0 ? View.VISIBLE : View.GONE);
        ((MaterialButtonToggleGroup) rootView.findViewById(R.id.orientation_group)).setCheckedStateForView(vmConfig.orientation == 0
                ? R.id.orientation_portrait : R.id.orientation_landscape, true);
        MaterialButtonToggleGroup orientationGroup = rootView.findViewById(R.id.orientation_group);
        orientationGroup.onButtonCheckedListeners.add(new ToggleListener(this, (byte) 1));

        // FrameRateSettings manages its own controls on rootView from vmConfig and is given a
        // callback runnable. It supplies the frame rate and graphics mode that save() and
        // buildSnapshot read.
        frameRateSettings = new FrameRateSettings(rootView, vmConfig, isNew, new DispatchRunnable2(this, (byte) 25));
        hdcHelper = new DialogContext();
        // All view references and vmConfig are assigned before the click listener and refresh()
        // run against this helper.
        hdcHelper.selectedIndex = -1;
        hdcHelper.hostActivity = activity;
        hdcHelper.vmConfig = vmConfig;
        View hdcPortRow = rootView.findViewById(R.id.hdc_port_row);
        hdcHelper.hdcPortRow = hdcPortRow;
        hdcHelper.helpPortView = rootView.findViewById(R.id.hdc_help_port);
        hdcHelper.adbCommandView = rootView.findViewById(R.id.hdc_adb_command);
        hdcHelper.shellCommandView = rootView.findViewById(R.id.hdc_shell_command);
        hdcPortRow.setOnClickListener(new ButtonClickListener(hdcHelper, (byte) 3));
        hdcHelper.refresh();
        MaterialSwitch upstreamAppsSwitch = rootView.findViewById(R.id.allow_upstream_system_apps);
        // The switch shows enabledFlag before its listener is attached, so the initial state
        // triggers no change callback.
        upstreamAppsSwitch.setChecked(vmConfig.enabledFlag);
        upstreamAppsSwitch.setOnCheckedChangeListener(new CheckedChangeListener(this, (byte) 2));
        upstreamState = new CapabilityRequestState(activity, rootView, vmConfig);
        rootView.findViewById(R.id.edit_device_profile).setOnClickListener(new ActionListener(this, (byte) 3));
        rootView.findViewById(R.id.show_advanced_profile).setOnClickListener(new ActionListener(this, (byte) 4));
        rootView.findViewById(R.id.restore_device_profile).setOnClickListener(new ActionListener(this, (byte) 1));
        rootView.findViewById(R.id.reset_device_identity).setOnClickListener(
                new PasswordClickListener(this, activity, (byte) 4));
        // One watcher instance is shared by the brand and model fields. Those are the two values
        // shown in device_summary.
        FieldTextWatcher brandModelWatcher = new FieldTextWatcher(this, (byte) 3);
        ((EditText) rootView.findViewById(R.id.device_brand)).addTextChangedListener(brandModelWatcher);
        ((EditText) rootView.findViewById(R.id.device_model)).addTextChangedListener(brandModelWatcher);
        // Tinting reads the checked button ids, so it runs after every toggle group has its
        // initial selection.
        tintToggleGroups();
        savedSnapshot = buildSnapshot();
        frameRateSettings.updateHints();
    }

    // Marks the checked button of each toggle group with a stroke and a check icon.
    public final void tintToggleGroups() {
        // Runs at construction and again after a restore, so the marks follow whichever button
        // each group has checked.
        for (int groupId : new int[]{
            R.id.resolution_group, R.id.orientation_group, R.id.graphics_group
        }) {
            MaterialButtonToggleGroup group = rootView.findViewById(groupId);
            int tint = activity.getColor(R.color.dalbelix_primary);
            for (int i = 0; i < group.getChildCount(); i++) {
                MaterialButton button = (MaterialButton) group.getChildAt(i);
                // When a group has nothing checked, getCheckedButtonId returns View.NO_ID, which
                // matches no child, and every button is left unmarked.
                boolean selected = button.getId() == group.getCheckedButtonId();
                button.setStrokeColor(ColorStateList.valueOf(tint));
                button.setIconTint(ColorStateList.valueOf(tint));
                Resources res = activity.getResources();
                // A 2 dp stroke is converted to pixels. At a density of 2.75, round(5.5) gives 6
                // px. Unselected buttons get width 0, and icon resource 0 removes the check icon.
                button.setStrokeWidth(selected ? Math.round(2 * res.getDisplayMetrics().density) : 0);
                button.setIconResource(selected ? R.drawable.ic_check : 0);
            }
        }
    }

    /**
     * fieldId must name an EditText inside rootView, or the cast fails.
     */
    public final void setFieldText(int fieldId, String value) {
        ((EditText) rootView.findViewById(fieldId)).setText(value);
    }

    /**
     * The text is trimmed, so validation and snapshots ignore leading and trailing spaces. Adding
     * only spaces therefore does not count as a change.
     */
    public final String getFieldText(int fieldId) {
        return ((EditText) rootView.findViewById(fieldId)).getText().toString().trim();
    }

    /**
     * Walks up from the field to the nearest TextInputLayout ancestor, which may be several levels
     * up. It returns null once the parent is no longer a View, at the top of the hierarchy.
     */
    public final TextInputLayout findInputLayout(int fieldId) {
        ViewParent parent = rootView.findViewById(fieldId).getParent();
        while (parent instanceof View && !(parent instanceof TextInputLayout)) {
            parent = parent.getParent();
        }
        return parent instanceof TextInputLayout ? (TextInputLayout) parent : null;
    }

    /**
     * Returns the value only if it parses and lies within min..max inclusive, and, when even is
     * set, has its lowest bit clear. For example, with 320..2560 and even set, "1081" fails as odd
     * and "2600" fails on range. Empty or non-numeric text throws and is treated as invalid.
     * Success clears the field's error, and failure shows a range message and returns null.
     */
    public final Integer parseIntField(int fieldId, int min, int max, boolean even) {
        Integer parsed = null;
        try {
            int value = Integer.parseInt(getFieldText(fieldId));
            if (value >= min && value <= max && (!even || (value & 1) == 0)) parsed = value;
        } catch (NumberFormatException ignored) {
        }
        if (parsed != null) {
            TextInputLayout inputLayout = findInputLayout(fieldId);
            if (inputLayout != null) inputLayout.setError(null);
            return parsed;
        }
        // The message is formatted with min and max, and the even variant is used when evenness
        // was required.
        showFieldError(fieldId, CompatUtils.primaryContext.getString(even ? R.string.even_range : R.string.integer_range,
                min, max));
        return null;
    }

    /**
     * The identity fields sit in a collapsible section, and product and codename sit in a further
     * advanced subsection. Both are expanded first, so the error and the focus land on a visible
     * field.
     */
    public final void showFieldError(int fieldId, String message) {
        if (fieldId == R.id.device_manufacturer || fieldId == R.id.device_brand
                || fieldId == R.id.device_model || fieldId == R.id.device_product
                || fieldId == R.id.device_codename) {
            setDeviceFieldsVisible(true);
            if (fieldId == R.id.device_product || fieldId == R.id.device_codename) setAdvancedVisible(true);
        }
        TextInputLayout inputLayout = findInputLayout(fieldId);
        if (inputLayout != null) inputLayout.setError(message);
        // Focus is requested after expanding, because a view that is GONE cannot take focus.
        rootView.findViewById(fieldId).requestFocus();
    }

    @Override
    public final View getView() {
        return rootView;
    }

    @Override
    public final void refresh() {
        GuestRuntimeManager manager = GuestRuntimeManager.getInstance(activity);
        if (hdcHelper != null) hdcHelper.refresh();
        // The save button stays disabled while the runtime manager is preparing. save() checks the
        // same flag again, since the state can change between refreshes.
        saveButton.setEnabled(!manager.preparing);
        upstreamState.updateAccessViews();
    }

    @Override
    public final void onResume() {
        CapabilityRequestState controller = upstreamState;
        MainActivity host = controller.activity;
        // A pendingToggle of 0 or more marks a capability toggle the user asked for before the
        // page was paused.
        if (controller.pendingToggle >= 0) {
            CapabilityStatus access = CapabilityStatus.detect(host);
            // A pending second step is requested before the toggle itself is applied.
            if (controller.pendingSecondStep && access.locationActive && !access.isGranted(2)) {
                // The flag is cleared before the request. On the next resume the else branch then
                // runs and applies the still-pending toggle.
                controller.pendingSecondStep = false;
                host.requestPermission(2);
            } else {
                int pending = controller.pendingToggle;
                if (pending >= 0) {
                    // The pending state is cleared whatever the outcome. The toggle is checked
                    // only if the capability is now granted, so a denied request leaves it
                    // unchecked.
                    controller.pendingToggle = -1;
                    controller.pendingSecondStep = false;
                    if (access.isGranted(pending)) {
                        controller.setChecked(pending, true);
                    }
                }
            }
        }
        // Runs on every resume, whether or not a request was pending.
        refresh();
    }

    @Override
    public final void onSaveState(Bundle outState) {
        try {
            // The whole profile is saved as JSON, so a restore can check that it belongs to the
            // same VM and recover values that helpers changed directly on vmConfig.
            outState.putString(StringDecoder.decode(new byte[]{}, ""), vmConfig.toJson().toString());
            for (int fieldId : new int[]{
                R.id.name, R.id.device_manufacturer, R.id.device_brand,
                R.id.device_model, R.id.device_product, R.id.device_codename,
                R.id.custom_width, R.id.custom_height, R.id.custom_density
            }) {
                // Each field gets its own key, a fixed prefix followed by the field's resource id.
                outState.putString(StringDecoder.decode(new byte[]{}, "") + fieldId, getFieldText(fieldId));
            }
            outState.putInt(StringDecoder.decode(new byte[]{}, ""),
                    ((MaterialButtonToggleGroup) rootView.findViewById(R.id.resolution_group)).getCheckedButtonId());
            outState.putInt(StringDecoder.decode(new byte[]{}, ""),
                    ((MaterialButtonToggleGroup) rootView.findViewById(R.id.orientation_group)).getCheckedButtonId());
            // The frame-rate helper writes its own entries into the same Bundle.
            frameRateSettings.saveState(outState);
            CapabilityRequestState controller = upstreamState;
            outState.putInt(StringDecoder.decode(new byte[]{}, ""), controller.pendingToggle);
            outState.putBoolean(StringDecoder.decode(new byte[]{}, ""), controller.pendingSecondStep);
            outState.putBoolean(StringDecoder.decode(new byte[]{}, ""),
                    rootView.findViewById(R.id.device_fields).getVisibility() == View.VISIBLE);
            outState.putBoolean(StringDecoder.decode(new byte[]{}, ""),
                    rootView.findViewById(R.id.advanced_fields).getVisibility() == View.VISIBLE);
        } catch (Exception e) {
            Log.e(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), e);
        }
    }

    @Override
    public final void onRestoreState(Bundle savedState) {
        View view = rootView;
        DeviceProfile settings = vmConfig;
        try {
            String json = savedState.getString(StringDecoder.decode(new byte[]{}, ""));
            // Nothing is restored when the Bundle has no profile JSON.
            if (json == null) return;
            DeviceProfile parsed = DeviceProfile.fromJson(new JSONObject(json));
            // A saved state from a different VM is ignored. Only the listed members of the parsed
            // profile are copied into the live vmConfig, and the rest keep their loaded values.
            if (!parsed.uniqueId.equals(settings.uniqueId)) return;
            settings.token = parsed.token;
            settings.sessionId = parsed.sessionId;
            for (int fieldId : new int[]{
                R.id.name, R.id.device_manufacturer, R.id.device_brand,
                R.id.device_model, R.id.device_product, R.id.device_codename,
                R.id.custom_width, R.id.custom_height, R.id.custom_density
            }) {
                String key = StringDecoder.decode(new byte[]{}, "") + fieldId;
                // Fields whose key is missing keep the text set by the constructor.
                if (savedState.containsKey(key)) setFieldText(fieldId, savedState.getString(key));
            }
            ((MaterialButtonToggleGroup) view.findViewById(R.id.resolution_group))
                    .setCheckedStateForView(savedState.getInt(StringDecoder.decode(new byte[]{}, "")), true);
            ((MaterialButtonToggleGroup) view.findViewById(R.id.orientation_group))
                    .setCheckedStateForView(savedState.getInt(StringDecoder.decode(new byte[]{}, "")), true);
            frameRateSettings.restoreState(savedState);
            // Tinting comes after both toggle groups and the frame-rate controls are restored,
            // since it reads their checked ids.
            tintToggleGroups();
            settings.flags = parsed.flags;
            settings.inverseFlags = parsed.inverseFlags;
            settings.skipCapabilityGuide = parsed.skipCapabilityGuide;
            CapabilityRequestState controller = upstreamState;
            // savedSnapshot is not rebuilt here, so restored edits still count as unsaved changes
            // in confirmDiscard.
            int restoredToggle = -1;
            int storedToggle = savedState.getInt(StringDecoder.decode(new byte[]{}, ""), -1);
            // Only stored values 0 to 2 are accepted as a pending toggle. Anything else, such as 5
            // or the default -1, leaves no request pending.
            if (storedToggle >= 0 && storedToggle < 3) {
                restoredToggle = storedToggle;
            }
            controller.pendingToggle = restoredToggle;
            // The second step is kept only for toggle 2, the case in which onResume goes on to
            // request permission 2.
            controller.pendingSecondStep = restoredToggle == 2
                    && savedState.getBoolean(StringDecoder.decode(new byte[]{}, ""));
            // The access views are refreshed after the pending state is set, so they reflect it.
            controller.updateAccessViews();
            settings.hdcPort = parsed.hdcPort;
            settings.enabledFlag = parsed.enabledFlag;
            ((MaterialSwitch) view.findViewById(R.id.allow_upstream_system_apps)).setChecked(settings.enabledFlag);
            hdcHelper.refresh();
            // Section visibility is restored last. A missing key reads as false and collapses the
            // section.
            setDeviceFieldsVisible(savedState.getBoolean(StringDecoder.decode(new byte[]{}, "")));
            setAdvancedVisible(savedState.getBoolean(StringDecoder.decode(new byte[]{}, "")));
        } catch (Exception e) {
            Log.e(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), e);
        }
    }

    public final void confirmDiscard() {
        MainActivity host = activity;
        boolean creating = isNew;
        // A new VM always asks before leaving. An existing one asks only if the current snapshot
        // differs from the one taken at construction.
        if (creating || !savedSnapshot.equals(buildSnapshot())) {
            if (discardDialog != null) return;
            DialogBuilder builder = new DialogBuilder(host);
            builder.setTitle(creating ? R.string.discard_new_vm_title : R.string.discard_vm_changes_title);
            int messageId = creating ? R.string.discard_new_vm_message : R.string.discard_vm_changes_message;
            DialogParams params = builder.params;
            params.message = params.context.getText(messageId);
            // Continue editing has no listener, so it only dismisses the dialog.
            builder.setPositiveButton(R.string.continue_editing, null);
            builder.setNegativeButton(R.string.exit_without_saving, new ActionClickListener(this, (byte) 3));
            discardDialog = builder.create();
            discardDialog.setOnDismissListener(new DismissListener(this, (byte) 3));
            discardDialog.show();
        } else {
            // With nothing to lose, the page navigates away at once, passing a null id.
            host.openSpace(StringDecoder.decode(new byte[]{}, ""), null);
        }
    }

    @Override
    public final void close() {
        // Both the discard dialog and the helper's dialog are dismissed, so neither stays on
        // screen after the page closes.
        if (discardDialog != null) discardDialog.dismiss();
        AlertDialogHost hdcDialog = hdcHelper.dialog;
        if (hdcDialog != null) hdcDialog.dismiss();
    }

    /**
     * Copies the five identity strings into their fields and formats brand and model into the
     * summary line.
     */
    public final void populateDeviceFields() {
        DeviceProfile profile = vmConfig;
        setFieldText(R.id.device_manufacturer, profile.manufacturer);
        setFieldText(R.id.device_brand, profile.brand);
        setFieldText(R.id.device_model, profile.model);
        setFieldText(R.id.device_product, profile.product);
        setFieldText(R.id.device_codename, profile.device);
        ((TextView) rootView.findViewById(R.id.device_summary))
                .setText(CompatUtils.primaryContext.getString(R.string.details_pair, profile.brand, profile.model));
    }

    /**
     * The section's visibility and its button label are switched together, so the label always
     * names the action the next click will take.
     */
    public final void setDeviceFieldsVisible(boolean visible) {
        rootView.findViewById(R.id.device_fields).setVisibility(visible ? View.VISIBLE : View.GONE);
        ((MaterialButton) rootView.findViewById(R.id.edit_device_profile)).setText(visible
                ? R.string.device_profile_collapse : R.string.device_profile_edit);
    }

    public final void setAdvancedVisible(boolean visible) {
        rootView.findViewById(R.id.advanced_fields).setVisibility(visible ? View.VISIBLE : View.GONE);
        ((MaterialButton) rootView.findViewById(R.id.show_advanced_profile)).setText(visible
                ? R.string.device_profile_advanced_collapse : R.string.device_profile_advanced);
    }

    public final void save() {
        GuestRuntimeManager runtimeManager = GuestRuntimeManager.getInstance(activity);
        // Saving is refused with a toast while the runtime manager is preparing.
        if (runtimeManager.preparing) {
            activity.showToast(activity.getString(R.string.vm_busy_try_again));
            return;
        }
        try {
            // Validation fills a copy, so a failed check returns without touching vmConfig. The
            // first failing check shows its error and returns.
            DeviceProfile candidate = vmConfig.copy();
            candidate.displayName = getFieldText(R.id.name);
            if (!validateName(candidate.displayName)) return;
            candidate.manufacturer = getFieldText(R.id.device_manufacturer);
            candidate.brand = getFieldText(R.id.device_brand);
            candidate.model = getFieldText(R.id.device_model);
            candidate.product = getFieldText(R.id.device_product);
            candidate.device = getFieldText(R.id.device_codename);
            for (int fieldId : new int[]{
                R.id.device_manufacturer, R.id.device_brand,
                R.id.device_model, R.id.device_product, R.id.device_codename
            }) {
                String value = getFieldText(fieldId);
                // Each identity field must be non-empty, at most 90 UTF-16 chars long and must not
                // match the rejected pattern. The first bad field is shown and focused.
                if (value.isEmpty() || value.length() > 90
                        || value.matches(StringDecoder.decode(new byte[]{}, "")))
                    { showFieldError(fieldId, CompatUtils.primaryContext.getString(R.string.invalid_profile, new Object[0])); return; }
            }
            int resolutionId = ((MaterialButtonToggleGroup) rootView.findViewById(R.id.resolution_group))
                    .getCheckedButtonId();
            // The checked button maps back to a preset. The custom button, or no button at all,
            // gives 0.
            candidate.resolutionPreset = resolutionId == R.id.resolution_480 ? 480
                    : resolutionId == R.id.resolution_540 ? 540
                    : resolutionId == R.id.resolution_720 ? 720
                    : resolutionId == R.id.resolution_1080 ? 1080 : 0;
            int orientationId = ((MaterialButtonToggleGroup) rootView.findViewById(R.id.orientation_group))
                    .getCheckedButtonId();
            // Portrait gives 0. Landscape, or nothing checked, gives 1.
            candidate.orientation = orientationId == R.id.orientation_portrait ? 0 : 1;
            candidate.frameRate = frameRateSettings.getSelectedFrameRate();
            candidate.layoutMode = frameRateSettings.getSelectedGraphicsMode();
            // Custom dimensions are read only for preset 0. Otherwise the candidate keeps the
            // width, height and density copied from vmConfig.
            if (candidate.resolutionPreset == 0) {
                Integer width = parseIntField(R.id.custom_width, 320, 2560, true);
                Integer height = parseIntField(R.id.custom_height, 320, 2560, true);
                Integer density = parseIntField(R.id.custom_density, 120, 640, false);
                if (width == null || height == null || density == null) return;
                // Total pixels may not exceed 4194304 (2048 × 2048). For example, 2560 × 1600 =
                // 4096000 passes, while 2560 × 2560 = 6553600 is rejected and reported on the
                // width field.
                if (width.longValue() * height > 4194304L) {
                    showFieldError(R.id.custom_width,
                            CompatUtils.primaryContext.getString(R.string.resolution_too_high, new Object[0]));
                    return;
                }
                candidate.width = width;
                candidate.height = height;
                candidate.densityDpi = density;
            }
            // From here on, any exception, including one from validate, ends in the error dialog
            // below instead of a save.
            candidate.validate();
            // The port is read from the helper's vmConfig, the same object as this page's
            // vmConfig. The candidate copied that value at the start.
            String fixError = hdcHelper.validatePort(((DeviceProfile) hdcHelper.vmConfig).hdcPort);
            if (fixError != null) { hdcHelper.showError(fixError); return; }
            boolean creating = isNew;
            MainActivity host = activity;
            // A new VM is added and an existing one is updated. The page then shows a toast and
            // navigates, passing the saved VM's uniqueId.
            if (creating) VmManager.getInstance(host).addVm(candidate);
            else VmManager.getInstance(host).updateVm(candidate);
            host.showToast(isNew ? host.getString(R.string.vm_created)
                    : CompatUtils.primaryContext.getString(R.string.settings_saved, new Object[0]));
            host.openSpace(StringDecoder.decode(new byte[]{}, ""), candidate.uniqueId);
        } catch (Exception e) {
            // The failure is logged and explained in a dialog. The page stays open so the user can
            // retry.
            Log.e(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), e);
            DialogBuilder errorDialog = new DialogBuilder(activity);
            errorDialog.params.title =
                    CompatUtils.primaryContext.getString(R.string.save_incomplete, new Object[0]);
            errorDialog.params.message = MainActivity.describeError(e);
            errorDialog.setNeutralButton(CompatUtils.primaryContext.getString(R.string.understood, new Object[0]), null);
            errorDialog.show();
        }
    }

    /**
     * A name must be non-empty, have at most 40 code points and not match the rejected pattern. A
     * character outside the BMP counts as one code point here, while the device fields count
     * UTF-16 chars.
     */
    public final boolean validateName(String name) {
        if (name.isEmpty() || name.codePointCount(0, name.length()) > 40
                || name.matches(StringDecoder.decode(new byte[]{}, "")))
            { showFieldError(R.id.name, CompatUtils.primaryContext.getString(R.string.invalid_vm_name, new Object[0])); return false; }
        for (DeviceProfile other : VmManager.getInstance(activity).listVms()) {
            // When editing, the VM's own entry is skipped, so keeping the name passes but taking
            // another VM's exact, case-sensitive name fails. A new VM is compared against every
            // listed VM.
            if ((!other.uniqueId.equals(vmConfig.uniqueId) || isNew) && other.displayName.equals(name))
                { showFieldError(R.id.name, activity.getString(R.string.clone_name_exists)); return false; }
        }
        // On success, any earlier error on the name field is cleared.
        TextInputLayout inputLayout = findInputLayout(R.id.name);
        if (inputLayout != null) inputLayout.setError(null);
        return true;
    }

    // Fingerprint of the editable state, compared to detect unsaved changes.
    public final String buildSnapshot() {
        // Starts with token and sessionId, which onRestoreState also copies. Field texts are
        // joined with '\0', so the pairs "ab","c" and "a","bc" give different results. Scalar
        // values follow, joined with '|', and they include values that helpers change directly on
        // vmConfig.
        StringBuilder snapshot = new StringBuilder(vmConfig.token).append(vmConfig.sessionId);
        for (int fieldId : new int[]{
            R.id.name, R.id.device_manufacturer, R.id.device_brand,
            R.id.device_model, R.id.device_product, R.id.device_codename,
            R.id.custom_width, R.id.custom_height, R.id.custom_density
        }) {
            snapshot.append('\0').append(getFieldText(fieldId));
        }
        return snapshot.append('|').append(vmConfig.flags)
                .append('|').append(vmConfig.inverseFlags)
                .append('|').append(vmConfig.skipCapabilityGuide)
                .append('|').append(vmConfig.hdcPort)
                .append('|').append(vmConfig.enabledFlag)
                .append('|').append(((MaterialButtonToggleGroup) rootView.findViewById(R.id.resolution_group))
                        .getCheckedButtonId())
                .append('|').append(((MaterialButtonToggleGroup) rootView.findViewById(R.id.orientation_group))
                        .getCheckedButtonId())
                .append('|').append(frameRateSettings.getSelectedGraphicsMode())
                .append('|').append(frameRateSettings.getSelectedFrameRate())
                .toString();
    }
}
