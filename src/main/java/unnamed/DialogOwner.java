/*
 * Runs the steps before a guest VM starts and hands the chosen VM names to a callback at the end.
 * The steps are an optional switch confirmation, a check that no guest is running, an asynchronous
 * device check, a launch-check dialog listing blocking or warning items, and a capability guide
 * with one permission switch per row. All progress lives in the public fields, keyed by phase.
 * evaluate() reads the phase and shows that phase's dialog, and it is called again after async
 * results and user actions through listeners built with this object and a byte tag. reset() clears
 * everything and bumps generation. refreshFromVm() saves the VM's capability settings, then either
 * opens the guide or calls complete().
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.BaseBundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.dalbelix.app.MainActivity;
import com.dalbelix.app.R;

import java.util.List;

public final class DialogOwner {
    static {
        // Runs the decoder once when the class is loaded and discards its result.
        StringDecoder.decode(new byte[]{}, "");
    }

    public final MainActivity hostActivity;
    public final ResultCallback resultCallback;
    public final PermissionHost permissionHost;

    /**
     * 0 is idle (set by reset), 1 confirms a VM switch, 2 checks that no guest is running, 3 runs
     * the device check, 4 shows the launch-check result and 5 shows the capability guide.
     */
    public int phase;
    /**
     * Incremented on every reset and copied into each device-check request together with the VM
     * name current at dispatch.
     */
    public int generation;
    public boolean enabled;
    public boolean released;
    public boolean launchInProgress;
    public boolean ignoreRequired;
    public boolean pendingRequest;
    public boolean awaitingFocus;
    public boolean updatingViews;
    /**
     * Set only when receiver registration in the constructor succeeded.
     */
    public boolean receiverRegistered;
    public boolean awaitingSettings;
    public boolean leftForeground;

    public String vmName;
    public String selectedVmName;
    public String currentVmName;
    /**
     * Bit i belongs to guide row i. Bits 0 to 4 (0x1f) are persisted to the VM's flags, while bits
     * 5 and 6 (0x60) come only from the live capability status.
     */
    public int grantedMask;
    /**
     * Mirrors the VM's inverseFlags and is written back unchanged by saveVmConfig.
     */
    public int requestedMask;
    public boolean doNotShowAgain;
    /**
     * Holds -1 while no permission request is in flight, otherwise the row key passed to
     * recordChoice.
     */
    public int requestType = -1;
    /**
     * Holds -1 unless a settings activity was launched through startSettingsActivity.
     */
    public int intentRequestCode = -1;
    /**
     * Index into CapabilityStatus.impactStringIds. A value of 0 or more makes phase 5 show the
     * separate settings dialog.
     */
    public int settingsIndex = -1;

    public AlertDialogHost activeDialog;   // current dialog (any phase)
    public AlertDialogHost settingsDialog; // separate settings dialog
    public Callback preflightResult;
    public View guideView;

    public final ConnectivityReceiver statusReceiver =
            new ConnectivityReceiver(this, (byte) 3);

    /**
     * Parallel to guideStatusIds: entry i is the switch for row i, which matches bit i of
     * grantedMask, across seven rows in all.
     */
    public static final int[] guideSwitchIds = {
            R.id.guide_microphone, R.id.guide_camera, R.id.guide_location,
            R.id.guide_clipboard, R.id.guide_sensors, R.id.guide_notifications,
            R.id.guide_local_network
    };
    public static final int[] guideStatusIds = {
            R.id.guide_microphone_status, R.id.guide_camera_status, R.id.guide_location_status,
            R.id.guide_clipboard_status, R.id.guide_sensors_status, R.id.guide_notifications_status,
            R.id.guide_local_network_status
    };

    public DialogOwner(MainActivity activity, ResultCallback callback) {
        this.hostActivity = activity;
        this.resultCallback = callback;

        AppComponent appComponent = activity.appComponent;
        // Restores the flow's state only when the registry holds saved state. Otherwise every
        // field keeps its default, so the flow starts idle.
        BaseBundle savedState = appComponent.registry.consumeRestoredState(
                StringDecoder.decode(new byte[]{}, ""));
        if (savedState != null) {
            vmName = savedState.getString(
                    StringDecoder.decode(new byte[]{}, ""));
            selectedVmName = savedState.getString(
                    StringDecoder.decode(new byte[]{}, ""));
            currentVmName = savedState.getString(
                    StringDecoder.decode(new byte[]{}, ""));
            phase = savedState.getInt(
                    StringDecoder.decode(new byte[]{}, ""));
            if (phase == 4) phase = 3; // a restored launch-check dialog restarts from the device check
            grantedMask = savedState.getInt(
                    StringDecoder.decode(new byte[]{}, ""));
            requestedMask = savedState.getInt(
                    StringDecoder.decode(new byte[]{}, ""));
            doNotShowAgain = savedState.getBoolean(
                    StringDecoder.decode(new byte[]{}, ""));
            // These three reads default to -1 so that a missing key means no request, no intent
            // and no settings dialog.
            requestType = savedState.getInt(
                    StringDecoder.decode(new byte[]{}, "")
                    , -1);
            intentRequestCode = savedState.getInt(
                    StringDecoder.decode(new byte[]{}, "")
                    , -1);
            settingsIndex = savedState.getInt(
                    StringDecoder.decode(new byte[]{}, "")
                    , -1);
            ignoreRequired = savedState.getBoolean(
                    StringDecoder.decode(new byte[]{}, ""));
            launchInProgress = savedState.getBoolean(
                    StringDecoder.decode(new byte[]{}, ""));
            awaitingFocus = savedState.getBoolean(
                    StringDecoder.decode(new byte[]{}, ""));
            awaitingSettings = savedState.getBoolean(
                    StringDecoder.decode(new byte[]{}, ""));
        }
        // Registers a listener under a key in the same registry the state was restored from.
        appComponent.registry.registerProvider(
                StringDecoder.decode(new byte[]{}, ""),
                new ChangeListener(this, (byte) 2));

        ByteTagHolder spec = new ByteTagHolder((byte) 3);
        // The launcher that recordChoice uses for runtime permission requests. Its results arrive
        // in a PermissionResultListener bound to this object.
        permissionHost =
                activity.registerForResult(
                        new PermissionResultListener(this), spec);

        try {
            // A failure here is only logged, which leaves receiverRegistered false, and
            // construction continues.
            ColorResolver.registerReceiver(activity, statusReceiver,
                    new IntentFilter(StringDecoder.decode(new byte[]{}, "")));
            receiverRegistered = true;
        } catch (RuntimeException e) {
            Log.w(StringDecoder.decode(new byte[]{}, ""),
                    StringDecoder.decode(new byte[]{}, ""), e);
        }

        activity.fragments().registerListener(
                StringDecoder.decode(new byte[]{}, ""), activity,
                new PermissionResultListener(this));
    }

    public final void onWindowFocus() {
        // Acts only while the capability guide is on screen.
        if (guideView == null || phase != 5) return;

        // Syncs the location row (bit 2) only when a focus event was awaited and no permission
        // request or settings intent is pending. If location is active but not granted, it starts
        // a location permission request through recordChoice(2).
        if (awaitingFocus && requestType < 0 && intentRequestCode < 0) {
            Dialog dialog = activeDialog;
            if (dialog != null && dialog.getWindow().getDecorView().hasWindowFocus()) {
                CapabilityStatus status = CapabilityStatus.detect(hostActivity);
                if (status.locationActive) {
                    awaitingFocus = false;
                    setMaskBit(2, status.isGranted(2));
                    if (!status.isGranted(2)) {
                        recordChoice(2);
                    }
                }
            }
        }
        // Runs even when the sync above was skipped, so the switches always reflect the current
        // status.
        updateGuideViews();
    }

    public final void startSettingsActivity(Intent intent, int requestCode) {
        MainActivity activity = hostActivity;
        // Stored before launching so updateGuideViews disables the switches and the continue
        // button while the activity is open.
        this.intentRequestCode = requestCode;
        launchInProgress = false;
        try {
            activity.startActivity(intent);
        } catch (RuntimeException e) {
            // Restores -1 on failure so the guide controls become usable again.
            this.intentRequestCode = -1;
            Log.w(StringDecoder.decode(new byte[]{}, ""),
                    StringDecoder.decode(new byte[]{}, ""), e);
            activity.showToast(activity.getString(R.string.capability_request_failed));
        }
    }

    public final void evaluate() {
        // Does nothing when the flow is off, released or has no target VM.
        if (!enabled || released || vmName == null) return;

        VmManager vmManager = VmManager.getInstance(hostActivity);
        DeviceProfile vm = vmManager.getVm(vmName);
        // The target VM no longer exists, so the whole flow is abandoned.
        if (vm == null) {
            reset();
            return;
        }

        // Stops the flow here while required items are being ignored.
        if (ignoreRequired) return;

        if (phase == 2) {
            GuestRuntimeManager vmRuntimeManager = GuestRuntimeManager.getInstance(hostActivity);
            // While the runtime is preparing, evaluate returns without a change and must be called
            // again later.
            if (vmRuntimeManager.preparing) return;
            // A running guest, or a runtime status whose resource entry name differs from the
            // expected one, ends the flow with a toast. Otherwise the flow falls through to phase
            // 3 in the same call.
            if (vmRuntimeManager.isGuestRunning() || !StringDecoder.decode(new byte[]{}, "")
                    .equals(vmRuntimeManager.appContext.getResources()
                    .getResourceEntryName(vmRuntimeManager.runtimeStatus))) {
                hostActivity.showToast(hostActivity.getString(R.string.stop_first));
                reset();
                return;
            }
            phase = 3;
        }

        if (phase == 3) {

            // pendingRequest keeps repeated evaluate calls from dispatching more than one device
            // check. The generation and VM name are captured now so the request carries the values
            // current at dispatch.
            if (!pendingRequest) {
                pendingRequest = true;
                int activeGeneration = generation;
                String activeVmName = vmName;
                DeviceCheckManager checkManager = DeviceCheckManager.getInstance(hostActivity);
                CheckRequest cb = new CheckRequest(this, activeGeneration, activeVmName);
                checkManager.executor.execute(new DispatchRunnable(checkManager, cb, (byte) 4));
            }
            return;
        }

        // Shown only when no dialog is up, so repeated evaluate calls do not stack dialogs. If the
        // current VM is not found, a generic label stands in for its name.
        if (phase == 1 && activeDialog == null) {
            Context context = hostActivity;
            VmManager manager = VmManager.getInstance(context);
            DeviceProfile current = manager.getVm(currentVmName);
            DeviceProfile target = manager.getVm(vmName);
            String currentName =
                    current == null ? context.getString(R.string.current_vm) : current.displayName;
            DialogBuilder builder =
                    new DialogBuilder(context);
            builder.setTitle(R.string.switch_vm);
            builder.params.message =
                    context.getString(R.string.switch_vm_message, currentName, target.displayName);
            builder.setNegativeButton(R.string.cancel,
                    new ActionDialogListener(this, (byte) 4));
            builder.setPositiveButton(R.string.switch_action,
                    new ActionDialogListener(this, (byte) 5));
            showDialog(builder);
            return;
        }

        if (phase == 4 && activeDialog == null) {
            Context context = hostActivity;
            // No check result yet, so the flow returns to phase 3 and the recursive call
            // dispatches the device check.
            if (preflightResult == null) {
                phase = 3;
                evaluate();
                return;
            }
            // With no blocking and no warning items, the flow skips the dialog and goes straight
            // to refreshFromVm.
            if (((List) preflightResult.blockingItems).isEmpty()
                    && ((List) preflightResult.warningItems).isEmpty()) {
                refreshFromVm();
                return;
            }
            // Blocking items take precedence. With 1 blocking item and 3 warnings, only the
            // blocking one is listed, under the blocked title.
            boolean blocked =
                    !((List) preflightResult.blockingItems).isEmpty();
            List<CheckItem> items = blocked
                    ? (List<CheckItem>) preflightResult.blockingItems
                    : (List<CheckItem>) preflightResult.warningItems;
            DialogBuilder builder =
                    new DialogBuilder(context);
            builder.setTitle(
                    blocked ? R.string.launch_check_blocked_title : R.string.launch_check_warning_title);
            SpannableStringBuilder message = new SpannableStringBuilder();
            // Joins the items with a separator. Each blocking item is colored with the error color
            // and made bold across its whole text.
            for (CheckItem item : items) {
                if (message.length() > 0) {
                    message.append(StringDecoder.decode(new byte[]{}, ""));
                }
                int itemStart = message.length();
                message.append(context.getString(
                        R.string.environment_warning_item,
                        context.getString(item.labelRes),
                        context.getString(item.detailRes, item.detailArg)));
                if (ColorResolver.isBlocking(item)) {
                    message.setSpan(
                            new ForegroundColorSpan(context.getColor(R.color.dalbelix_error)),
                            itemStart,
                            message.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    message.setSpan(
                            new StyleSpan(Typeface.BOLD),
                            itemStart,
                            message.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            builder.params.message = message;
            builder.setNegativeButton(R.string.cancel_vm_start,
                    new ActionDialogListener(this, (byte) 6));
            // Warnings offer continue. When blocked, the first item's action opens settings unless
            // that action is NONE or the item has the overridable id, in which case a plain OK is
            // offered.
            if (!blocked) {
                builder.setPositiveButton(R.string.continue_start,
                        new ActionDialogListener(this, (byte) 7));
            } else {
                CheckItem first = items.get(0);
                if (first.action != CheckAction.NONE
                        && !StringDecoder.decode(
                        new byte[]{},
                        "").equals(first.id)) {
                    builder.setPositiveButton(R.string.open_required_settings,
                            new OpenSettingsListener(this, first, (byte) 0));
                } else {
                    builder.setPositiveButton(android.R.string.ok,
                            new ActionDialogListener(this, (byte) 0));
                }
            }
            // "start anyway" is offered only when every blocking item carries the overridable key
            boolean canStartAnyway = blocked;
            // For example, blocking items [a, b] that both have the overridable id allow starting
            // anyway, while [a, c] with c having another id turns the neutral button into view all
            // checks.
            if (blocked) {
                for (CheckItem item : (List<CheckItem>) preflightResult.blockingItems) {
                    if (!StringDecoder.decode(
                            new byte[]{},
                            "").equals(item.id)) {
                        canStartAnyway = false;
                        break;
                    }
                }
            }
            DialogParams params = builder.params;
            if (canStartAnyway) {
                ActionDialogListener listener = new ActionDialogListener(this, (byte) 1);
                params.neutralButtonText = params.context.getText(R.string.start_anyway);
                params.neutralButtonListener = listener;
            } else {
                ActionDialogListener listener = new ActionDialogListener(this, (byte) 2);
                params.neutralButtonText = params.context.getText(R.string.view_all_checks);
                params.neutralButtonListener = listener;
            }
            showDialog(builder);
            return;
        }

        if (phase == 5) {

            // Builds the guide only once per dialog, and each switch listener gets its row index
            // i.
            if (activeDialog == null) {
                MainActivity activity = hostActivity;
                guideView = activity.getLayoutInflater().inflate(R.layout.dialog_capability_guide, null);
                for (int i = 0; i < guideSwitchIds.length; i++) {
                    MaterialSwitch cb = guideView.findViewById(guideSwitchIds[i]);
                    cb.setOnCheckedChangeListener(new PermissionSwitchListener(this, i, (byte) 1));
                }
                MaterialCheckBox dontShow = guideView.findViewById(R.id.guide_do_not_show_again);
                dontShow.setChecked(doNotShowAgain);
                dontShow.setOnCheckedChangeListener(
                        new CheckedChangeListener(this, (byte) 1));
                TextView guideTitle = guideView.findViewById(R.id.guide_title);
                guideTitle.setText(activity.getString(R.string.capability_guide_title,
                        VmManager.getInstance(activity).getVm(vmName).displayName));

                DialogBuilder builder = new DialogBuilder(activity);
                builder.params.customView = guideView;
                showDialog(builder);
                // Attached after showDialog, because activeDialog is only assigned there.
                activeDialog.getWindow().getDecorView().getViewTreeObserver()
                        .addOnWindowFocusChangeListener(new WindowFocusListener(this, (byte) 0));
                guideView.findViewById(R.id.guide_cancel)
                        .setOnClickListener(new ClickActionListener(this, (byte) 0));
                guideView.findViewById(R.id.guide_continue)
                        .setOnClickListener(new ClickActionListener(this, (byte) 1));
            }
            // Runs on every evaluate in phase 5, not only when the guide is first built.
            onWindowFocus();

            int index = settingsIndex;
            // The settings dialog appears on top of the guide while settingsIndex is set. It is
            // not re-created while one is already showing, and it has its own cancel and dismiss
            // listeners.
            if (index >= 0 && settingsDialog == null) {
                Context context = hostActivity;
                DialogBuilder builder =
                        new DialogBuilder(context);
                builder.setTitle(R.string.capability_settings_title);
                builder.params.message = context.getString(R.string.capability_settings_message,
                        context.getString(CapabilityStatus.impactStringIds[index]));
                builder.setNegativeButton(R.string.cancel,
                        new ActionDialogListener(this, (byte) 3));
                builder.setPositiveButton(R.string.open_settings,
                        new CapabilityOpenListener(this, index));
                settingsDialog = builder.create();
                settingsDialog.setOnCancelListener(
                        new DialogCancelListener(this, (byte) 1));
                settingsDialog.setOnDismissListener(
                        new DismissListener(this, (byte) 1));
                settingsDialog.setCanceledOnTouchOutside(false);
                settingsDialog.show();
            }
        }
    }

    public final void complete() {
        GuestRuntimeManager vmRuntimeManager = GuestRuntimeManager.getInstance(hostActivity);
        // A disabled flow, or a guest that started meanwhile, ends the flow with a busy toast
        // instead of a result.
        if (!enabled || vmRuntimeManager.preparing || vmRuntimeManager.isGuestRunning()) {
            reset();
            hostActivity.showToast(hostActivity.getString(R.string.space_busy));
            return;
        }
        // The names are read before reset, which clears them, and then handed to the callback.
        String selected = vmName;
        String pickerVm = selectedVmName;
        reset();
        resultCallback.accept(selected, pickerVm);
    }

    public final void reset() {
        // Bumping generation lets results carrying the old value be told apart from the current
        // run.
        generation++;
        vmName = null;
        selectedVmName = null;
        currentVmName = null;
        phase = 0;
        requestType = -1;
        intentRequestCode = -1;
        settingsIndex = -1;
        ignoreRequired = false;
        launchInProgress = false;
        awaitingFocus = false;
        awaitingSettings = false;
        pendingRequest = false;
        dismissDialog();
        // The settings dialog is dismissed but the field keeps its reference.
        if (settingsDialog != null) settingsDialog.dismiss();
    }

    public final void showDialog(DialogBuilder builder) {
        // Every main dialog gets the same cancel listener, and touches outside the dialog do not
        // close it.
        DialogCancelListener listener = new DialogCancelListener(this, (byte) 0);
        builder.params.cancelListener = listener;
        activeDialog = builder.create();
        activeDialog.setCanceledOnTouchOutside(false);
        activeDialog.show();
    }

    public final void dismissDialog() {
        if (activeDialog != null) activeDialog.dismiss();
        activeDialog = null;
        guideView = null;
    }

    public final void refreshFromVm() {
        // Dismisses the launch-check dialog before the capability decision.
        dismissDialog();
        MainActivity activity = hostActivity;
        DeviceProfile vm = VmManager.getInstance(activity).getVm(vmName);
        if (vm == null) {
            reset();
            return;
        }
        CapabilityStatus status = CapabilityStatus.detect(activity);
        // The VM's flags become the effective mask minus inverseFlags, kept to bits 0 to 4.
        // grantedMask then adds bits 5 and 6 from the effective mask. Example: effective 0x65 and
        // inverseFlags 0x04 give flags 0x01 and grantedMask 0x61.
        grantedMask = (vm.flags = status.getEffectiveMask() & ~vm.inverseFlags & 0x1f)
                | status.getEffectiveMask() & 0x60;
        requestedMask = vm.inverseFlags;
        doNotShowAgain = vm.skipCapabilityGuide;
        // On failure saveVmConfig has already reset the flow.
        if (!saveVmConfig()) return;
        int available = status.availableMask;
        // Missing means available but not granted.
        int missing = ~status.grantedMask & available;
        boolean missingDirectAccess = (missing & 0x60) != 0;
        // Opens the guide unless it is skipped for this VM, when a row among 0 to 2 that is
        // missing and not in inverseFlags exists, or when row 5 or 6 is missing. Example: only
        // location missing (0x04) with inverseFlags 0 opens the guide, while inverseFlags 0x04
        // goes straight to complete.
        if (!vm.skipCapabilityGuide && ((missing & ~vm.inverseFlags & 7) != 0 || missingDirectAccess)) {
            phase = 5;
            evaluate();
            return;
        }
        complete();
    }

    public final void setMaskBit(int bit, boolean enabled) {
        if (enabled) {
            grantedMask |= (1 << bit);
        } else {
            grantedMask &= ~(1 << bit);
        }
    }

    public final void recordChoice(int key) {

        // Ignored while a request is pending or when the flow has no VM.
        if (requestType >= 0) return;
        if (vmName == null) return;

        // The bit is cleared before asking, so the row stays off until the permission result sets
        // it.
        setMaskBit(key, false);
        requestType = key;
        // Keys 0, 1, 2 and 6 each map to their own preference key, and every other key shares one.
        // The flag is written as true before the request is launched.
        String perm =
                key == 0
                        ? StringDecoder.decode(new byte[]{}, "")
                        : key == 1
                        ? StringDecoder.decode(new byte[]{}, "")
                        : key == 2
                        ? StringDecoder.decode(new byte[]{}, "")
                        : key == 6
                        ? StringDecoder.decode(new byte[]{}, "")
                        : StringDecoder.decode(new byte[]{}, "");
        String shared =
                StringDecoder.decode(new byte[]{}, "");
        hostActivity.getSharedPreferences(shared, Context.MODE_PRIVATE)
                .edit().putBoolean(perm, true).apply();

        try {
            permissionHost.launch(CapabilityStatus.permissionsFor(key));
        } catch (RuntimeException e) {
            // Clears the pending request on failure so the switches re-enable.
            requestType = -1;
            Log.w(
                    StringDecoder.decode(new byte[]{}, ""),
                    StringDecoder.decode(new byte[]{}, ""), e);
            hostActivity.showToast(hostActivity.getString(R.string.capability_request_failed));
        }
        // Refreshes so the switches and the continue button are disabled while the request is
        // pending.
        updateGuideViews();
    }

    public final boolean saveVmConfig() {
        MainActivity activity = hostActivity;
        try {
            VmManager manager = VmManager.getInstance(activity);
            DeviceProfile vm = manager.getVm(vmName);
            // A VM removed meanwhile resets the flow and reports failure.
            if (vm == null) {
                reset();
                return false;
            }
            // Only bits 0 to 4 are persisted, and the VM is saved only when a stored value
            // actually differs.
            int newFlags = grantedMask & 0x1f;
            if (vm.flags != newFlags
                    || vm.inverseFlags != requestedMask
                    || vm.skipCapabilityGuide != doNotShowAgain) {
                vm.flags = newFlags;
                vm.inverseFlags = requestedMask;
                vm.skipCapabilityGuide = doNotShowAgain;
                manager.saveVm(vm);
            }
            return true;
        } catch (Exception e) {
            Log.e(
                    StringDecoder.decode(new byte[]{}, ""),
                    StringDecoder.decode(new byte[]{}, ""), e);
            activity.showToast(MainActivity.describeError(e));
            reset();
            return false;
        }
    }

    public final void updateGuideViews() {
        if (guideView == null || phase != 5) return;
        MainActivity activity = hostActivity;
        CapabilityStatus status = CapabilityStatus.detect(activity);
        // Stays true only while the switches are set from code in the loop below.
        updatingViews = true;
        for (int i = 0; i < guideSwitchIds.length; i++) {
            MaterialSwitch cb = guideView.findViewById(guideSwitchIds[i]);
            TextView statusView = guideView.findViewById(guideStatusIds[i]);

            // A row shows as on only when the stored choice and the live status both have the bit
            // set.
            boolean effective = (grantedMask & status.getEffectiveMask() & (1 << i)) != 0;
            cb.setChecked(effective);
            // A switch can be changed only when its capability is available and no permission
            // request or settings intent is pending.
            cb.setEnabled(status.isAvailable(i)
                    && requestType < 0
                    && intentRequestCode < 0);
            statusView.setText(status.describe(activity, i, effective));
            int colorAttr =
                    effective ? R.attr.colorOnSurfaceVariant : R.attr.colorError;
            statusView.setTextColor(FeatureFlags.resolveColorStateList(
                    statusView.getContext(),
                    CompatUtils.getRequiredThemeValue(statusView, colorAttr)));
            // Rows 5 and 6 are hidden when unavailable, while other unavailable rows stay visible
            // but disabled.
            boolean selectable = ((1 << i) & 0x60) != 0;
            if (selectable) {
                cb.setVisibility(status.isAvailable(i) ? View.VISIBLE : View.GONE);
                statusView.setVisibility(status.isAvailable(i) ? View.VISIBLE : View.GONE);
            }
        }
        updatingViews = false;
        // The continue button is disabled under the same pending conditions as the switches.
        guideView.findViewById(R.id.guide_continue).setEnabled(requestType < 0 && intentRequestCode < 0);
    }

}
