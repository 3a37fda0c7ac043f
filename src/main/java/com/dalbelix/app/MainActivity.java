/*
 * Hosts the app's main screen. openSpace swaps page objects into one content frame according to a
 * route string and a space id, and keeps a back stack of saved route, space and page states that
 * navigateBack replays. The activity also requests the microphone, camera and location
 * permissions, with a settings dialog when a request can no longer be shown. It formats install
 * errors for dialogs and turns runtime status changes and guest messages into page refreshes or
 * launches of DisplayActivity. Most of these paths share one set of fields: the current route and
 * space, the pending launch target and filter, and the broadcast controller. onCreate must build
 * the helpers and launchers before its first openSpace call. Runtime callbacks are registered only
 * between onStart and onStop.
 */
package com.dalbelix.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.OperationCanceledException;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.LiveData;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigationrail.NavigationRailView;
import com.dalbelix.app.apps.GuestControl;
import com.dalbelix.app.hardware.audio.HostAudioManager;
import com.dalbelix.app.hardware.camera.HostCameraManager;
import com.dalbelix.app.hardware.location.HostLocationManager;
import com.dalbelix.app.runtime.DalbelixService;
import com.dalbelix.app.update.UpdateUi;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import unnamed.ActionListener;
import unnamed.ActivityLifecycleObserver;
import unnamed.BootEventListener;
import unnamed.BuildInfo;
import unnamed.ByteTagHolder;
import unnamed.CacheOwner;
import unnamed.CameraDialogListener;
import unnamed.CapabilityStatus;
import unnamed.CapabilityRequestState;
import unnamed.ChannelAdapter;
import unnamed.ConfigHolder;
import unnamed.CopyException;
import unnamed.CreateDocumentContract;
import unnamed.DeviceProfile;
import unnamed.DialogBuilder;
import unnamed.DialogOwner;
import unnamed.DialogParams;
import unnamed.DialogValidator;
import unnamed.DismissListener;
import unnamed.GuestMessageListener;
import unnamed.GuestRuntimeManager;
import unnamed.FetchTask;
import unnamed.CompatUtils;
import unnamed.AlertDialogHost;
import unnamed.HostActivity;
import unnamed.ItemActionListener;
import unnamed.LayoutHolder;
import unnamed.LegacyInsetsController;
import unnamed.LifecycleState;
import unnamed.LoadRequest;
import unnamed.LoadResult;
import unnamed.LocalizedIOException;
import unnamed.DialogActionListener;
import unnamed.MicrophoneDialogListener;
import unnamed.OptionsPage;
import unnamed.PackagePickerClickListener;
import unnamed.PaddedView;
import unnamed.PageLifecycle;
import unnamed.PendingAction;
import unnamed.PendingLaunch;
import unnamed.PermissionCallback;
import unnamed.CancelListener;
import unnamed.PermissionHost;
import unnamed.PermissionRequester;
import unnamed.PrivacyPage;
import unnamed.QuickLaunchView;
import unnamed.ReloadTask;
import unnamed.ResultCallback;
import unnamed.ResultConsumer;
import unnamed.ResultTask;
import unnamed.SavedStateRestorer;
import unnamed.SearchViewModel;
import unnamed.SpacePage;
import unnamed.SpaceServiceController;
import unnamed.StringDecoder;
import unnamed.UriErrorException;
import unnamed.ViewCompatHelper;
import unnamed.ViewUtils;
import unnamed.VmEditorPage;
import unnamed.VmListObserver;
import unnamed.VmManager;
import unnamed.WindowInsetsApplier;
import unnamed.WindowInsetsControllerApi30;

/**
 * Registered as a guest-message and runtime listener in onStart and removed in onStop, so its
 * callbacks arrive only while the activity is started.
 */
public final class MainActivity extends HostActivity implements GuestMessageListener, BootEventListener {

    public static final int DEFAULT_MODE = 0;
    /**
     * One worker thread with a bounded queue of 32. At most 33 tasks are accepted at once, one
     * running and 32 waiting; the next submission is rejected, and runInBackground turns that into
     * a toast. onDestroy shuts the pool down, after which every submission is rejected too.
     */
    public final ThreadPoolExecutor backgroundExecutor =
            new ThreadPoolExecutor(1, 1, 0L, TimeUnit.SECONDS, new ArrayBlockingQueue<>(32));

    /**
     * The three permission helpers are built in onCreate, each with a tagged PermissionCallback,
     * and requestPermission picks one of them by kind: 0 is the microphone, 1 the camera, 2
     * location.
     */
    public SpaceServiceController microphonePermission;
    public SavedStateRestorer cameraPermission;
    public PermissionRequester locationPermission;
    /**
     * The result launchers are created in onCreate before the content view is set, each paired
     * with a tagged ActionListener that receives its result.
     */
    public PermissionHost audioPermissionLauncher;
    public PermissionHost cameraLauncher;
    public PermissionHost installerLauncher;
    public PermissionHost storageLauncher;
    public PermissionHost notificationLauncher;
    public PermissionHost installLauncher;
    public PermissionHost registryLauncher;

    /**
     * Clears the controller and the pending launch target before sending the service action, so
     * tryResumeInstall cannot later open a display for a target that belongs to the discarded
     * session. The action is sent with a null extra.
     */
    public final void resetSession() {
        broadcastController.reset();
        pendingFilter = null;
        pendingTarget = null;
        sendServiceAction(StringDecoder.decode(new byte[]{}, ""), null);
    }

    /**
     * Holds either the navigation rail or the bottom navigation bar, chosen once in onCreate from
     * the screen width; openSpace checks its menu items.
     */
    public PaddedView navigationView;
    /**
     * Each entry is a Bundle holding a route, a space id and the page's saved state. openSpace
     * pushes entries, navigateBack pops them, and the whole stack goes through the instance state
     * as a list.
     */
    public final ArrayDeque backStack = new ArrayDeque();
    public String currentRoute = StringDecoder.decode(new byte[]{}, "");
    /**
     * Set by navigateBack while it reopens a popped entry, so that openSpace does not push the
     * page being left back onto the stack.
     */
    public boolean replayingBackStack;
    /**
     * pendingTarget is a runtime id to open in DisplayActivity once that runtime is running;
     * pendingFilter is an optional extra for the same launch. Several paths clear both together,
     * so a stale launch cannot fire.
     */
    public String pendingFilter, pendingTarget;
    /**
     * True between onStart and onStop. checkPendingInstall and tryResumeInstall do nothing while
     * it is false.
     */
    public boolean visible;
    /**
     * tryResumeInstall compares this value with the runtime registry's generation counter to
     * decide whether to launch, keep waiting or drop the pending target.
     */
    public long lastOperationId;
    /**
     * Space id that the install choice dialog was opened for; it is kept across recreation through
     * the instance state.
     */
    public String pendingInstallFile;
    public String currentSpaceId;
    public DialogOwner broadcastController;
    public UpdateUi updateUi;

    /**
     * A null intent is ignored. A space id in the extras opens that space only when VmManager
     * knows it. The install choice dialog needs a second extra matching a fixed value plus a
     * non-null space id; the known-space check does not apply to it.
     */
    public final void handleIntent(Intent intent) {
        if (intent == null) return;
        String spaceId = intent.getStringExtra(StringDecoder.decode(new byte[]{}, ""));
        if (spaceId != null && VmManager.getInstance(this).getVm(spaceId) != null) openSpace(StringDecoder.decode(new byte[]{}, ""), spaceId);
        if (StringDecoder.decode(new byte[]{}, "").equals(intent.getStringExtra(StringDecoder.decode(new byte[]{}, "")))) {
            if (spaceId != null) {
                // The extra is removed before the dialog is shown, so this intent object no longer
                // requests the dialog if it is handled again.
                intent.removeExtra(StringDecoder.decode(new byte[]{}, ""));
                showInstallChoice(spaceId);
            }
        }
    }

    /**
     * The page whose view currently fills contentHost. openSpace closes it before replacing it,
     * and onDestroy closes it as well.
     */
    public PageLifecycle currentPage;

    /**
     * Acts only when the editor page is showing. If the page's pending toggle equals the
     * operation, the pending state is cleared to -1 and the toggle is checked when detection now
     * reports the capability granted. For example, operation 2 with pendingToggle 2 and access
     * granted calls setChecked(2, true); with pendingToggle 1 nothing changes. The access views
     * are refreshed in every editor case.
     */
    public final void cancelPendingOperation(int operation) {
        if (currentPage instanceof VmEditorPage vm) {
            CapabilityRequestState state = vm.upstreamState;
            if (state.pendingToggle == operation) {
                CapabilityStatus info = CapabilityStatus.detect(state.activity);
                int pending = state.pendingToggle;
                if (pending >= 0) {
                    state.pendingToggle = -1;
                    state.pendingSecondStep = false;
                    if (info.isGranted(pending)) {
                        state.setChecked(pending, true);
                    }
                }
            }
            state.updateAccessViews();
        }
    }

    public AlertDialogHost pendingDialog;

    /**
     * Returns at once while a choice dialog exists, so only one is open at a time. The target id
     * is stored first so the picker flow can read it later. The file row and the folder row differ
     * only in the folder flag passed to their click listeners.
     */
    public final void showInstallChoice(String spaceId) {
        if (installChoiceDialog != null) return;
        pendingInstallFile = spaceId;
        View view = getLayoutInflater().inflate(R.layout.dialog_install_choice, null);
        DialogBuilder builder = new DialogBuilder(this);
        builder.params.customView = view;
        builder.setNegativeButton(R.string.cancel, null);
        AlertDialogHost dialog = builder.create();
        bindPermissionOption(view, R.id.install_file_option, R.drawable.ic_share_package, R.string.package_choose_file, dialog, false);
        bindPermissionOption(view, R.id.install_folder_option, R.drawable.ic_action_folder, R.string.package_choose_folder, dialog, true);
        // The field is set before the dialog is shown, which makes the guard at the top block any
        // second call.
        installChoiceDialog = dialog;
        dialog.setOnDismissListener(new DismissListener(this, dialog, (byte) 0));
        dialog.show();
    }

    /**
     * Only a launch that is accepted, not failed, and seen while the activity is visible is
     * consumed. The registry field is cleared under the registry lock only if it still holds the
     * same launch id, so a newer launch stored in the meantime survives: with id 7 read here and
     * launch 8 stored since, the compare fails and launch 8 stays. No toast is shown if the launch
     * has already started.
     */
    public final void checkPendingInstall() {
        GuestRuntimeManager registry = GuestRuntimeManager.getInstance(this);
        PendingLaunch pending = registry.pendingLaunch;
        if (!visible || pending == null || !pending.accepted || pending.failed) return;
        long id = pending.launchId;
        synchronized (registry) {
            if (registry.pendingLaunch != null && registry.pendingLaunch.launchId == id && registry.pendingLaunch.accepted) {
                registry.pendingLaunch = null;
            }
        }
        if (pending.started) return;
        showToast(getString(R.string.preparation_ready));
    }

    /**
     * True for four fixed route strings. These routes need an existing space, which openSpace and
     * onCreate check before opening them.
     */
    public static boolean isRootRoute(String route) {
        return route.equals(StringDecoder.decode(new byte[]{}, "")) || route.equals(StringDecoder.decode(new byte[]{}, ""))
                || route.equals(StringDecoder.decode(new byte[]{}, "")) || route.equals(StringDecoder.decode(new byte[]{}, ""));
    }

    public AlertDialogHost installChoiceDialog;

    /**
     * Fills a choice row's icon and title and hides its summary. The click listener is tagged 0
     * and carries the dialog and the file/folder flag.
     */
    public final void bindPermissionOption(View view, int rowId, int icon, int title, AlertDialogHost dialog, boolean folder) {
        View row = view.findViewById(rowId);
        ((ImageView) row.findViewById(R.id.setting_icon)).setImageResource(icon);
        ((TextView) row.findViewById(R.id.setting_title)).setText(title);
        row.findViewById(R.id.setting_summary).setVisibility(View.GONE);
        row.setOnClickListener(new PackagePickerClickListener(this, dialog, folder, (byte) 0));
    }

    /**
     * Returns true only when an update UI exists and reports a newer update. In that case it runs
     * the update check, and callers treat true as a reason to abort their own navigation or
     * launch.
     */
    public final boolean dismissUpdateIfShown() {
        if (updateUi == null || !updateUi.hasNewerUpdate()) return false;
        updateUi.checkUpdateState();
        return true;
    }

    /**
     * Checks the error types in a fixed order: copy errors take their message id, URI install
     * errors are mapped by key, localized I/O errors are formatted with their arguments, and any
     * other exception is matched by substrings of its message. Only errors that fall through every
     * check are logged, and they get a generic help text.
     */
    public static String describeError(Exception error) {
        if (error instanceof CopyException copy) return HostApplication.hostContext().getString(copy.messageId);
        if (error instanceof UriErrorException cause) {
            String key = cause.message;
            int message;
            if (key.equals(StringDecoder.decode(new byte[]{}, ""))) message = R.string.install_error_versions;
            else if (key.equals(StringDecoder.decode(new byte[]{}, ""))) message = R.string.install_error_installer_permission;
            else if (key.equals(StringDecoder.decode(new byte[]{}, ""))) message = R.string.install_error_device_type;
            else if (key.equals(StringDecoder.decode(new byte[]{}, ""))) message = R.string.install_error_device;
            else if (key.equals(StringDecoder.decode(new byte[]{}, ""))) message = R.string.install_error_exists;
            else if (key.equals(StringDecoder.decode(new byte[]{}, ""))) message = R.string.install_error_account;
            else if (key.equals(StringDecoder.decode(new byte[]{}, ""))) message = R.string.install_error_package;
            else if (key.equals(StringDecoder.decode(new byte[]{}, ""))) message = R.string.install_error_connection;
            else if (key.equals(StringDecoder.decode(new byte[]{}, ""))) message = R.string.install_error_conflict;
            else if (key.equals(StringDecoder.decode(new byte[]{}, ""))) message = R.string.install_error_unsigned;
            else if (key.equals(StringDecoder.decode(new byte[]{}, ""))) message = R.string.install_error_busy;
            else if (key.equals(StringDecoder.decode(new byte[]{}, ""))) message = R.string.install_error_read;
            else if (key.equals(StringDecoder.decode(new byte[]{}, ""))) message = R.string.install_error_space;
            else if (key.equals(StringDecoder.decode(new byte[]{}, ""))) message = R.string.install_error_version;
            else if (key.equals(StringDecoder.decode(new byte[]{}, ""))) message = R.string.install_error_signature;
            else if (key.equals(StringDecoder.decode(new byte[]{}, ""))) message = R.string.install_error_system_permissions;
            else if (key.equals(StringDecoder.decode(new byte[]{}, ""))) message = R.string.install_error_permissions;
            else if (key.equals(StringDecoder.decode(new byte[]{}, ""))) message = R.string.install_error_app_type;
            else if (key.equals(StringDecoder.decode(new byte[]{}, ""))) message = R.string.install_error_modules;
            else if (key.equals(StringDecoder.decode(new byte[]{}, ""))) message = R.string.install_error_code_signature;
            else if (key.equals(StringDecoder.decode(new byte[]{}, ""))) message = R.string.install_error_signing;
            else if (key.equals(StringDecoder.decode(new byte[]{}, ""))) message = R.string.install_error_component_config;
            else message = R.string.install_error_unknown;
            // A key that matched nothing above has already fallen back to the unknown-error
            // message.
            String result = CompatUtils.primaryContext.getString(message, new Object[0]);
            // Optional parts are appended in a fixed order, each after a separator: the extracted
            // code, the raw detail (only for the unknown message), the error code and the inner
            // code.
            if (!cause.extractedCode.isEmpty()) result += StringDecoder.decode(new byte[]{}, "") + cause.extractedCode;
            // The raw message is added only when the key was not recognised. A known key already
            // has a specific text.
            if (message == R.string.install_error_unknown && !cause.rawMessage.isEmpty()) {
                result += StringDecoder.decode(new byte[]{}, "") + CompatUtils.primaryContext.getString(R.string.install_error_detail, new Object[]{cause.rawMessage});
            }
            // Zero means "no code", so a code of 0 is never shown. For example, errorCode -3 with
            // errorSubcode 0 appends the code line only.
            if (cause.errorCode != 0) result += StringDecoder.decode(new byte[]{}, "") + CompatUtils.primaryContext.getString(R.string.install_error_code, new Object[]{cause.errorCode});
            if (cause.errorSubcode != 0) result += StringDecoder.decode(new byte[]{}, "") + CompatUtils.primaryContext.getString(R.string.install_error_inner_code, new Object[]{cause.errorSubcode});
            return result;
        }
        // Localized errors carry their own string resource and format arguments.
        if (error instanceof LocalizedIOException localized) return CompatUtils.primaryContext.getString(localized.code, localized.args);
        // getMessage may be null, so each substring test is guarded before it runs.
        String detail = error.getMessage();
        if (detail != null && detail.contains(StringDecoder.decode(new byte[]{}, ""))) return CompatUtils.primaryContext.getString(R.string.start_first, new Object[0]);
        if (detail != null && (detail.contains(StringDecoder.decode(new byte[]{}, "")) || detail.contains(StringDecoder.decode(new byte[]{}, "")))) {
            return CompatUtils.primaryContext.getString(R.string.control_unavailable_help, new Object[0]);
        }
        Log.w(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), error);
        return CompatUtils.primaryContext.getString(R.string.operation_failed_help, new Object[0]);
    }

    public final void requestPermission(int kind) {
        if (kind == 0) {
            // Each permission kind follows the same order of checks. If the permission is already
            // granted, the feature is started and the callback runs. If it was requested before
            // and the system will not show a rationale, a settings dialog opens. Otherwise a
            // request is launched, unless one is already in flight.
            SpaceServiceController microphone = this.microphonePermission;
            Runnable onResult = (Runnable) microphone.onReady;
            HostActivity activity = (HostActivity) microphone.host;
            // The stored "requested before" flag is needed because
            // shouldShowRequestPermissionRationale returns false both before the first request and
            // after a permanent denial. Only when the flag is set does false mean a permanent
            // denial.
            if (HostAudioManager.hasRecordPermission(activity)) {
                microphone.startServiceIfNeeded();
                onResult.run();
                Toast.makeText(activity, CompatUtils.primaryContext.getString(R.string.microphone_granted, new Object[0]), Toast.LENGTH_SHORT).show();
            } else if (activity.getSharedPreferences(StringDecoder.decode(new byte[]{}, ""), Context.MODE_PRIVATE)
                    .getBoolean(StringDecoder.decode(new byte[]{}, ""), false)
                    && !activity.shouldShowRequestPermissionRationale(StringDecoder.decode(new byte[]{}, ""))) {
                // Permission was denied permanently: point the user to the system settings.
                DialogBuilder alert = new DialogBuilder(activity);
                DialogParams params = alert.params;
                params.title = CompatUtils.primaryContext.getString(R.string.microphone_permission, new Object[0]);
                params.message = CompatUtils.primaryContext.getString(R.string.microphone_permission_message, new Object[0]);
                String cancel = CompatUtils.primaryContext.getString(R.string.cancel, new Object[0]);
                MicrophoneDialogListener cancelListener = new MicrophoneDialogListener(microphone, (byte) 0);
                params.negativeButtonText = cancel;
                params.negativeButtonListener = cancelListener;
                String openSettings = CompatUtils.primaryContext.getString(R.string.open_settings, new Object[0]);
                MicrophoneDialogListener settingsListener = new MicrophoneDialogListener(microphone, (byte) 1);
                params.positiveButtonText = openSettings;
                params.positiveButtonListener = settingsListener;
                params.cancelListener = new CancelListener(microphone, (byte) 2);
                alert.show();
            } else if (!microphone.autoStartEnabled) {
                // The in-flight flag and the stored flag are both set before launching, so a
                // repeated call cannot start a second request, and the next call can tell a
                // permanent denial from a first request.
                microphone.autoStartEnabled = true;
                activity.getSharedPreferences(StringDecoder.decode(new byte[]{}, ""), Context.MODE_PRIVATE).edit()
                        .putBoolean(StringDecoder.decode(new byte[]{}, ""), true).apply();
                // Launching the request can throw, so the in-flight state is rolled back on
                // failure.
                try {
                    ((PermissionHost) microphone.registration).launch(StringDecoder.decode(new byte[]{}, ""));
                } catch (RuntimeException e) {
                    // Resetting the flag lets a later call try again. The callback still runs, so
                    // the caller is not left waiting for a result that will never come.
                    microphone.autoStartEnabled = false;
                    Log.w(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), e);
                    onResult.run();
                    Toast.makeText(activity, R.string.capability_permission_request_failed, Toast.LENGTH_SHORT).show();
                }
            }
        } else if (kind == 1) {
            // Same flow as the microphone branch, using the camera helper's activity, callback,
            // in-flight flag and launcher.
            SavedStateRestorer camera = cameraPermission;
            Runnable onResult = camera.onResult;
            HostActivity activity = camera.activity;
            // When the camera permission is already held, the runtime service is started through
            // the camera manager before the callback and the toast.
            if (HostCameraManager.isPermissionGranted(activity)) {
                HostCameraManager.startDalbelixService(activity);
                onResult.run();
                Toast.makeText(activity, CompatUtils.primaryContext.getString(R.string.camera_granted, new Object[0]), Toast.LENGTH_SHORT).show();
            } else if (activity.getSharedPreferences(StringDecoder.decode(new byte[]{}, ""), Context.MODE_PRIVATE)
                    .getBoolean(StringDecoder.decode(new byte[]{}, ""), false)
                    && !activity.shouldShowRequestPermissionRationale(StringDecoder.decode(new byte[]{}, ""))) {
                DialogBuilder alert = new DialogBuilder(activity);
                DialogParams params = alert.params;
                params.title = CompatUtils.primaryContext.getString(R.string.camera_permission, new Object[0]);
                params.message = CompatUtils.primaryContext.getString(R.string.camera_permission_message, new Object[0]);
                String cancel = CompatUtils.primaryContext.getString(R.string.cancel, new Object[0]);
                CameraDialogListener cancelListener = new CameraDialogListener(camera, (byte) 0);
                params.negativeButtonText = cancel;
                params.negativeButtonListener = cancelListener;
                String openSettings = CompatUtils.primaryContext.getString(R.string.open_settings, new Object[0]);
                CameraDialogListener settingsListener = new CameraDialogListener(camera, (byte) 1);
                params.positiveButtonText = openSettings;
                params.positiveButtonListener = settingsListener;
                params.cancelListener = new CancelListener(camera, (byte) 0);
                alert.show();
            } else if (!camera.requesting) {
                camera.requesting = true;
                activity.getSharedPreferences(StringDecoder.decode(new byte[]{}, ""), Context.MODE_PRIVATE).edit()
                        .putBoolean(StringDecoder.decode(new byte[]{}, ""), true).apply();
                try {
                    camera.launcher.launch(StringDecoder.decode(new byte[]{}, ""));
                } catch (RuntimeException e) {
                    camera.requesting = false;
                    Log.w(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), e);
                    onResult.run();
                    Toast.makeText(activity, R.string.capability_permission_request_failed, Toast.LENGTH_SHORT).show();
                }
            }
        } else if (kind == 2) {
            // For location the helper tracks the in-flight state and the request history itself,
            // and requestPermission on the helper launches the request.
            PermissionRequester location = locationPermission;
            Activity activity = location.context;
            if (!location.requested) {
                if (location.wasRequestedBefore()
                        && !activity.shouldShowRequestPermissionRationale(StringDecoder.decode(new byte[]{}, ""))) {
                    DialogBuilder alert = new DialogBuilder(activity);
                    DialogParams params = alert.params;
                    params.title = CompatUtils.primaryContext.getString(R.string.location_permission, new Object[0]);
                    params.message = CompatUtils.primaryContext.getString(R.string.location_permission_message, new Object[0]);
                    String cancel = CompatUtils.primaryContext.getString(R.string.cancel, new Object[0]);
                    DialogActionListener cancelListener = new DialogActionListener(location, (byte) 0);
                    params.negativeButtonText = cancel;
                    params.negativeButtonListener = cancelListener;
                    String openSettings = CompatUtils.primaryContext.getString(R.string.open_settings, new Object[0]);
                    DialogActionListener settingsListener = new DialogActionListener(location, (byte) 1);
                    params.positiveButtonText = openSettings;
                    params.positiveButtonListener = settingsListener;
                    params.cancelListener = new CancelListener(location, (byte) 1);
                    alert.show();
                    // The settings dialog replaces the request, so nothing is launched in this
                    // case.
                    return;
                }
                location.requestPermission();
            }
        }
    }

    /**
     * Normalizes the target first. An unknown space id falls back to a fixed route with no id. A
     * stale current space is replaced by the selected VM. A root route whose effective space has
     * no VM falls back as well. Only after that is the page being left pushed or the stack
     * cleared, the old page closed, the new one built, and its view swapped in.
     */
    public final void openSpace(String route, String spaceId) {
        VmManager vms = VmManager.getInstance(this);
        // Example: a space id for a deleted VM turns the call into the fixed fallback route with a
        // null id, so the checks below never see the dead id.
        if (spaceId != null && vms.getVm(spaceId) == null) {
            route = StringDecoder.decode(new byte[]{}, "");
            spaceId = null;
        }
        // The current space can disappear between calls, so it is re-derived from the selected VM;
        // the result is null when no VM is selected.
        if (vms.getVm(currentSpaceId) == null) {
            DeviceProfile vm = vms.getSelectedVm();
            currentSpaceId = vm == null ? null : vm.uniqueId;
        }
        // When no id is passed, the current space decides whether a root route can be shown.
        if (isRootRoute(route) && vms.getVm(spaceId == null ? currentSpaceId : spaceId) == null) {
            route = StringDecoder.decode(new byte[]{}, "");
            spaceId = null;
        }
        if (currentPage != null) {
            // While a popped entry is being replayed, nothing is pushed. Two specific routes clear
            // the whole stack, and reopening the current route pushes nothing.
            if (!replayingBackStack) {
                if (route.equals(StringDecoder.decode(new byte[]{}, "")) || route.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    backStack.clear();
                } else if (!route.equals(currentRoute)) {
                    // The entry stores the route and space being left, not the new ones, so
                    // navigateBack returns to them.
                    Bundle state = new Bundle();
                    state.putString(StringDecoder.decode(new byte[]{}, ""), currentRoute);
                    state.putString(StringDecoder.decode(new byte[]{}, ""), currentSpaceId);
                    Bundle pageState = new Bundle();
                    // The page state is captured before close is called on the page.
                    currentPage.onSaveState(pageState);
                    state.putBundle(StringDecoder.decode(new byte[]{}, ""), pageState);
                    backStack.addLast(state);
                }
            }
            currentPage.close();
        }
        // Only an explicit space id changes and persists the selection; null keeps the current
        // one.
        if (spaceId != null) {
            currentSpaceId = spaceId;
            vms.persistSelectedId(spaceId);
        }
        // The route is committed before the page is built, so the fallback branch below can still
        // overwrite it.
        currentRoute = route;
        boolean rootRoute = route.equals(StringDecoder.decode(new byte[]{}, "")) || route.equals(StringDecoder.decode(new byte[]{}, ""));
        // 600dp is the cutoff between the two layouts: at a width of 600 the rail is used, at 599
        // the bottom bar.
        boolean wideLayout = getResources().getConfiguration().screenWidthDp >= 600;
        // Both navigation views are hidden on every route other than the two root tabs.
        findViewById(R.id.navigation_rail).setVisibility(rootRoute && wideLayout ? View.VISIBLE : View.GONE);
        findViewById(R.id.bottom_navigation).setVisibility(rootRoute && !wideLayout ? View.VISIBLE : View.GONE);
        // Marks the matching tab in whichever navigation view onCreate chose, so the selection
        // follows programmatic navigation.
        if (rootRoute) {
            navigationView.getMenu().findItem(route.equals(StringDecoder.decode(new byte[]{}, "")) ? R.id.homeFragment : R.id.settingsFragment).setChecked(true);
        }
        // Each known route builds a new page bound to this activity. Only some of them receive the
        // current space id.
        if (route.equals(StringDecoder.decode(new byte[]{}, ""))) {
            currentPage = new VmEditorPage(this, null);
        } else if (route.equals(StringDecoder.decode(new byte[]{}, ""))) {
            currentPage = new VmEditorPage(this, currentSpaceId);
        } else if (route.equals(StringDecoder.decode(new byte[]{}, ""))) {
            currentPage = new SpacePage(this, currentSpaceId);
        } else if (route.equals(StringDecoder.decode(new byte[]{}, ""))) {
            currentPage = new PrivacyPage(this);
        } else if (route.equals(StringDecoder.decode(new byte[]{}, ""))) {
            currentPage = new ChannelAdapter(this, (byte) 5);
        } else if (route.equals(StringDecoder.decode(new byte[]{}, ""))) {
            currentPage = new QuickLaunchView(this, currentSpaceId);
        } else if (route.equals(StringDecoder.decode(new byte[]{}, ""))) {
            currentPage = new ItemActionListener(this, currentSpaceId);
        } else if (route.equals(StringDecoder.decode(new byte[]{}, ""))) {
            currentPage = new OptionsPage(this);
        } else {
            // An unrecognised route is rewritten to the fallback route, so the saved state and
            // later back-stack entries record a route that can be opened.
            currentRoute = StringDecoder.decode(new byte[]{}, "");
            currentPage = new CacheOwner(this);
        }
        // The old view is removed before the new page's view is added, then the page loads its
        // content through refresh.
        contentHost.removeAllViews();
        contentHost.addView(currentPage.getView());
        currentPage.refresh();
    }

    /**
     * Back handling goes in this order: a pending item action on the files page consumes it, and
     * the editor page always handles it itself through its discard check. Otherwise a back-stack
     * entry is replayed. With an empty stack, one of two fixed routes is opened depending on the
     * current route.
     */
    public final void navigateBack() {
        if (currentPage instanceof ItemActionListener files && files.dismissPending()) return;
        if (currentPage instanceof VmEditorPage vm) {
            vm.confirmDiscard();
            return;
        }
        if (!backStack.isEmpty()) {
            Bundle state = (Bundle) backStack.removeLast();
            // The flag is reset in finally, so an exception while reopening cannot leave later
            // navigation unable to push onto the stack.
            replayingBackStack = true;
            try {
                openSpace(
                        state.getString(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "")),
                        state.getString(StringDecoder.decode(new byte[]{}, ""))
                );
                // The saved page state is applied only after openSpace has built the new page,
                // because it must go to that new instance.
                Bundle pageState = state.getBundle(StringDecoder.decode(new byte[]{}, ""));
                if (pageState != null) currentPage.onRestoreState(pageState);
            } finally {
                replayingBackStack = false;
            }
            return;
        }
        // A null space id keeps the current space when falling back to a fixed route.
        boolean rootRoute = currentRoute.equals(StringDecoder.decode(new byte[]{}, "")) || currentRoute.equals(StringDecoder.decode(new byte[]{}, ""));
        String rootTarget = !rootRoute ? StringDecoder.decode(new byte[]{}, "") : StringDecoder.decode(new byte[]{}, "");
        openSpace(rootTarget, null);
    }

    /**
     * The background task and its main-thread follow-up are wrapped together in one runnable for
     * the single worker.
     */
    public final void runInBackground(ResultConsumer task, ResultTask main) {
        try {
            backgroundExecutor.execute(new DialogValidator(this, task, main, (byte) 3));
        } catch (RejectedExecutionException busy) {
            // Rejection means the queue is full or the executor has been shut down, and the user
            // is told an operation is already pending.
            showToast(CompatUtils.primaryContext.getString(R.string.operation_pending, new Object[0]));
        }
    }

    /**
     * Refused while the registry is preparing, or while a guest runs unless the action is the one
     * exempt value. The toast says whether to wait or to stop first. On success the pending state
     * is cleared and a fixed route is opened for the identity before the service is started with
     * three extras.
     */
    public final void startService(String identityId, String action, String cpu) {
        GuestRuntimeManager registry = GuestRuntimeManager.getInstance(this);
        if (registry.preparing || (registry.isGuestRunning() && !StringDecoder.decode(new byte[]{}, "").equals(action))) {
            showToast(CompatUtils.primaryContext.getString(registry.preparing ? R.string.vm_busy_try_again : R.string.stop_first, new Object[0]));
            return;
        }
        broadcastController.reset();
        pendingFilter = null;
        pendingTarget = null;
        openSpace(StringDecoder.decode(new byte[]{}, ""), identityId);
        DalbelixService.startServiceSafely(this, new Intent(this, DalbelixService.class)
                .setAction(StringDecoder.decode(new byte[]{}, ""))
                .putExtra(StringDecoder.decode(new byte[]{}, ""), identityId)
                .putExtra(StringDecoder.decode(new byte[]{}, ""), action)
                .putExtra(StringDecoder.decode(new byte[]{}, ""), cpu));
    }

    public final void sendServiceAction(String action, String extra) {
        // For this one action, a newer update takes precedence and the action is not sent.
        if (StringDecoder.decode(new byte[]{}, "").equals(action) && dismissUpdateIfShown()) return;
        if (!DalbelixService.startServiceSafely(this, new Intent(this, DalbelixService.class)
                .setAction(action)
                .putExtra(StringDecoder.decode(new byte[]{}, ""), extra)
                .putExtra(StringDecoder.decode(new byte[]{}, ""), (String) null))) {
            // If the service could not be started, no launch should stay waiting for it, so the
            // pending target is dropped.
            pendingFilter = null;
            pendingTarget = null;
        }
    }

    public final void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public String savedPath, savedTitle;
    public String pendingPackage;
    public String pendingFolder;

    /**
     * Shows an install result once. Nothing is consumed below the RESUMED state, so the result
     * stays in the LiveData. Once resumed, the install flags and the value are cleared before any
     * UI is shown, so the same result is not shown twice.
     */
    public final void showResult() {
        LoadResult result = (LoadResult) viewModel.installResult.getValue();
        if (result == null) return;
        String path = result.path;
        Exception error = result.error;
        if (lifecycle.state.compareTo(LifecycleState.RESUMED) < 0) return;
        LoadRequest request = this.viewModel;
        request.installing = false;
        request.installVmId = null;
        request.installResult.setValue(null);
        // A cancelled install is consumed silently.
        if (error instanceof OperationCanceledException) return;
        if (error != null) {
            // One specific error key switches the dialog title to the "no result" wording; every
            // other error uses the failure title.
            boolean wrongType = error instanceof UriErrorException cause && StringDecoder.decode(new byte[]{}, "").equals(cause.message);
            DialogBuilder builder = new DialogBuilder(this);
            builder.setTitle(wrongType ? R.string.package_install_no_result : R.string.package_install_failed);
            builder.params.message = describeError(error);
            builder.setPositiveButton(R.string.understood, null);
            builder.show();
            return;
        }
        // After a success, a DisplayActivity launch happens only if the runtime generation still
        // equals the result's id, the guest is running, and the running id equals the installed
        // path. For example, result id 4 with generation now 5 only refreshes the page.
        if (!result.silent) showToast(CompatUtils.primaryContext.getString(R.string.app_installed, new Object[0]));
        PageLifecycle page = currentPage;
        if (page != null) page.refresh();
        GuestRuntimeManager registry = GuestRuntimeManager.getInstance(this);
        if (registry.generation.get() != result.id || !registry.isGuestRunning() || !path.equals(registry.getCurrentRuntimeId())) return;
        Intent launch = new Intent(this, DisplayActivity.class).putExtra(StringDecoder.decode(new byte[]{}, ""), path);
        if (!dismissUpdateIfShown()) startActivity(launch);
    }

    public final void requestSpace(String folder, String app) {
        // A request is accepted only when no other request is active in the controller, nothing is
        // preparing and the space exists; otherwise a "busy" toast is shown.
        if (dismissUpdateIfShown()) return;
        DialogOwner controller = this.broadcastController;
        GuestRuntimeManager registry = GuestRuntimeManager.getInstance(controller.hostActivity);
        if (controller.vmName == null && !registry.preparing
                && VmManager.getInstance(controller.hostActivity).getVm(folder) != null) {
            // If the requested space is already running, its display opens directly with the app
            // extra, and the controller state is not touched.
            if (registry.isGuestRunning() && folder.equals(registry.getCurrentRuntimeId())) {
                controller.hostActivity.startActivity(new Intent(controller.hostActivity, DisplayActivity.class)
                        .putExtra(StringDecoder.decode(new byte[]{}, ""), folder)
                        .putExtra(StringDecoder.decode(new byte[]{}, ""), app));
                return;
            }
            // Otherwise the controller records the request and the currently running runtime, if
            // any.
            controller.vmName = folder;
            controller.selectedVmName = app;
            String runningId;
            if (registry.isGuestRunning()) {
                runningId = registry.getCurrentRuntimeId();
            } else {
                runningId = null;
            }
            controller.currentVmName = runningId;
            // Phase 3 when no guest is running, phase 1 when another guest has to be dealt with
            // first. Increasing the generation lets work tagged with the old value be told apart.
            controller.phase = runningId == null ? 3 : 1;
            controller.generation++;
            controller.evaluate();
            return;
        }
        MainActivity activity = controller.hostActivity;
        activity.showToast(activity.getString(R.string.space_busy));
    }

    public String sharedIdentityId, defaultIdentity = "";
    public SearchViewModel sharedViewModel;

    /**
     * Does nothing unless the activity is visible, a target is pending and no update takes over.
     * Worked cases with lastOperationId 10: generation 11 with the target running launches the
     * display; 12 drops the target; 11 while preparing keeps waiting; 11 with another runtime and
     * nothing preparing drops it; 10 keeps waiting.
     */
    public final void tryResumeInstall() {
        GuestRuntimeManager registry = GuestRuntimeManager.getInstance(this);
        if (!visible || pendingTarget == null || dismissUpdateIfShown()) return;
        if (registry.generation.get() == lastOperationId + 1 && registry.isGuestRunning() && pendingTarget.equals(registry.getCurrentRuntimeId())) {
            Intent launch = new Intent(this, DisplayActivity.class).putExtra(StringDecoder.decode(new byte[]{}, ""), pendingTarget);
            if (pendingFilter != null) launch.putExtra(StringDecoder.decode(new byte[]{}, ""), pendingFilter);
            pendingFilter = null;
            // The pending fields are cleared before startActivity, so a later status callback
            // cannot launch the same target again.
            pendingTarget = null;
            if (!dismissUpdateIfShown()) startActivity(launch);
        } else if (registry.generation.get() > lastOperationId + 1 || (!registry.preparing && registry.generation.get() != lastOperationId)) {
            pendingFilter = null;
            pendingTarget = null;
        }
    }

    public AlertDialogHost rationaleDialog;

    @Override
    public final void onStatusChanged(String spaceId, boolean success) {
        // Every runtime status change refreshes the page, checks the pending install, re-evaluates
        // the controller and tries to resume a pending launch, in that order.
        PageLifecycle page = currentPage;
        if (page != null) page.refresh();
        checkPendingInstall();
        broadcastController.evaluate();
        tryResumeInstall();
    }

    public FrameLayout contentHost;

    /**
     * Ignored when the list is null or empty or no shared identity is set. A false result from
     * startImport means an import is already running, and IllegalArgumentException is reported as
     * a changed identity.
     */
    public final void onSharedFiles(List files, boolean warnExisting) {
        if (files == null || files.isEmpty() || sharedIdentityId == null) return;
        try {
            if (!sharedViewModel.startImport(sharedIdentityId, defaultIdentity, files, warnExisting)) {
                showToast(getString(R.string.operation_pending));
            }
        } catch (IllegalArgumentException changed) {
            showToast(getString(R.string.shared_identity_changed));
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        // Order matters: the saved pending state is read first, the helpers and launchers are
        // registered before the layout is set, and the view models, observers, navigation and back
        // handling are all set up before the first openSpace builds a page.
        super.onCreate(bundle);
        Context app = getApplicationContext();
        // A failure to initialise the build info is logged and does not stop start-up.
        try { BuildInfo.init(app); } catch (IOException | RuntimeException error) {
            Log.e(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), error);
        }
        // The hardware volume keys control the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // The pending launch fields and the operation id are restored early, before any callback
        // could run tryResumeInstall.
        if (bundle != null) {
            pendingTarget = bundle.getString(StringDecoder.decode(new byte[]{}, ""));
            pendingFilter = bundle.getString(StringDecoder.decode(new byte[]{}, ""));
            lastOperationId = bundle.getLong(StringDecoder.decode(new byte[]{}, ""));
        }
        cameraPermission = new SavedStateRestorer(this, new PermissionCallback(this, (byte) 0));
        microphonePermission = new SpaceServiceController(this, new PermissionCallback(this, (byte) 1));
        locationPermission = new PermissionRequester(this, new PermissionCallback(this, (byte) 2));
        broadcastController = new DialogOwner(this, new ResultCallback(this));
        // Each launcher's ActionListener tag selects how its result is handled. The tag-6
        // registration is not stored in a field.
        audioPermissionLauncher = registerForResult(new ActionListener(this, (byte) 0), new ByteTagHolder((byte) 0));
        cameraLauncher = registerForResult(new ActionListener(this, (byte) 1), new ByteTagHolder((byte) 1));
        installerLauncher = registerForResult(new ActionListener(this, (byte) 2), new ByteTagHolder((byte) 2));
        storageLauncher = registerForResult(new ActionListener(this, (byte) 3), new ByteTagHolder((byte) 1));
        notificationLauncher = registerForResult(new ActionListener(this, (byte) 4), new CreateDocumentContract(StringDecoder.decode(new byte[]{}, "")));
        installLauncher = registerForResult(new ActionListener(this, (byte) 5), new ByteTagHolder((byte) 2));
        registerForResult(new ActionListener(this, (byte) 6), new ByteTagHolder((byte) 4));
        // setContentView runs after all launchers are registered and before any findViewById call.
        setContentView(R.layout.activity_main);
        updateUi = new UpdateUi(this, new ConfigHolder((byte) 14));
        // Both view models come from a ChannelAdapter built with tag 10.
        viewModel = (LoadRequest) new ChannelAdapter(this, (byte) 10).get(LoadRequest.class);
        sharedViewModel = (SearchViewModel) new ChannelAdapter(this, (byte) 10).get(SearchViewModel.class);
        // This launcher is registered by key directly on the result registry, with the activity as
        // its lifecycle owner.
        registryLauncher = resultRegistry.register(StringDecoder.decode(new byte[]{}, ""), this, new ByteTagHolder((byte) 1), new ActionListener(this, (byte) 9));
        // These LiveData observers are bound to the activity's lifecycle, so they receive values
        // only while the activity is at least started.
        sharedViewModel.results.observe(this, new ActionListener(this, (byte) 10));
        viewModel.installResult.observe(this, new ActionListener(this, (byte) 11));
        viewModel.statusMessage.observe(this, new ActionListener(this, (byte) 12));
        lifecycle.addObserver(new ActivityLifecycleObserver(this, (byte) 0));
        Window window = getWindow();
        View decor = getWindow().getDecorView();
        LayoutHolder insetsView = new LayoutHolder(decor);
        // The bar controller depends on the SDK level: one variant for API 35 and up, tagged
        // variants for API 30 to 34 and for older releases. Light bars are used unless night mode
        // is on.
        int sdk = Build.VERSION.SDK_INT;
        boolean lightBars = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) != Configuration.UI_MODE_NIGHT_YES;
        (sdk >= Build.VERSION_CODES.VANILLA_ICE_CREAM ? new WindowInsetsControllerApi30(window, insetsView, (byte) 1)
                : sdk >= Build.VERSION_CODES.R ? new LegacyInsetsController(window, insetsView, (byte) 1) : new LegacyInsetsController(window, insetsView, (byte) 0))
                .setAppearance(lightBars);
        contentHost = findViewById(R.id.nav_host_fragment);
        View root = findViewById(R.id.main_root);
        // Window insets are applied to the root view by an applier tagged 13.
        WindowInsetsApplier insetsApplier = new WindowInsetsApplier((byte) 13);
        WeakHashMap viewTags = ViewCompatHelper.viewMap;
        ViewUtils.setWindowInsetsListener(root, insetsApplier);
        // The same 600dp rule as in openSpace decides which navigation view is shown and receives
        // item selections.
        boolean wideLayout = getResources().getConfiguration().screenWidthDp >= 600;
        PaddedView bottomNavigation = (BottomNavigationView) findViewById(R.id.bottom_navigation);
        NavigationRailView navigationRail = findViewById(R.id.navigation_rail);
        bottomNavigation.setVisibility(wideLayout ? View.GONE : View.VISIBLE);
        navigationRail.setVisibility(wideLayout ? View.VISIBLE : View.GONE);
        navigationView = wideLayout ? navigationRail : bottomNavigation;
        navigationView.setOnItemSelectedListener(new ActionListener(this, (byte) 13));
        VmManager vms = VmManager.getInstance(this);
        DeviceProfile selectedVm = vms.getSelectedVm();
        // The selected VM gives the default space, which the saved state may then override.
        currentSpaceId = selectedVm == null ? null : selectedVm.uniqueId;
        if (bundle != null) {
            currentRoute = bundle.getString(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
            currentSpaceId = bundle.getString(StringDecoder.decode(new byte[]{}, ""), currentSpaceId);
            pendingInstallFile = bundle.getString(StringDecoder.decode(new byte[]{}, ""));
            pendingPackage = bundle.getString(StringDecoder.decode(new byte[]{}, ""));
            pendingFolder = bundle.getString(StringDecoder.decode(new byte[]{}, ""));
            sharedIdentityId = bundle.getString(StringDecoder.decode(new byte[]{}, ""));
            defaultIdentity = bundle.getString(StringDecoder.decode(new byte[]{}, ""), "");
            savedPath = bundle.getString(StringDecoder.decode(new byte[]{}, ""));
            savedTitle = bundle.getString(StringDecoder.decode(new byte[]{}, ""));
            ArrayList<Bundle> saved = bundle.getParcelableArrayList(StringDecoder.decode(new byte[]{}, ""));
            if (saved != null) backStack.addAll(saved);
        }
        // A restored space that no longer exists makes a root route fall back and empties the back
        // stack, and the space id is reset to the selected VM.
        if (vms.getVm(currentSpaceId) == null) {
            if (isRootRoute(currentRoute)) {
                currentRoute = StringDecoder.decode(new byte[]{}, "");
                backStack.clear();
            }
            currentSpaceId = selectedVm == null ? null : selectedVm.uniqueId;
        }
        ((LiveData) vms.liveData).observe(this, new VmListObserver(this, vms, (byte) 3));
        // Back presses are routed through a dispatcher callback owned by this activity.
        backDispatcher().addCallback(this, new PendingAction(this, (byte) 2));
        // The first page is built here, after the route and space have been checked.
        openSpace(currentRoute, currentSpaceId);
        // The saved page state is applied to the page built just above.
        if (bundle != null && bundle.getBundle(StringDecoder.decode(new byte[]{}, "")) != null) currentPage.onRestoreState(bundle.getBundle(StringDecoder.decode(new byte[]{}, "")));
        // The launch intent is handled only on a fresh start, so a recreated activity does not
        // reapply it.
        if (bundle == null) handleIntent(getIntent());
    }

    @Override
    public final void onDestroy() {
        // Open dialogs are dismissed so none outlives its window.
        if (rationaleDialog != null) rationaleDialog.dismiss();
        rationaleDialog = null;
        if (installChoiceDialog != null) installChoiceDialog.dismiss();
        installChoiceDialog = null;
        if (pendingDialog != null) pendingDialog.dismiss();
        pendingDialog = null;
        DialogOwner controller = this.broadcastController;
        // Marking the controller released and increasing its generation makes work started under
        // the old generation distinguishable.
        controller.released = true;
        controller.generation++;
        // Unregistering can throw; the failure is logged and the flag is cleared in any case.
        if (controller.receiverRegistered) {
            try {
                controller.hostActivity.unregisterReceiver(controller.statusReceiver);
            } catch (RuntimeException e) {
                Log.w(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), e);
            } finally {
                controller.receiverRegistered = false;
            }
        }
        // The controller's own dialog and its settings dialog are dismissed too.
        controller.dismissDialog();
        AlertDialogHost statusDialog = controller.settingsDialog;
        if (statusDialog != null) statusDialog.dismiss();
        if (currentPage != null) currentPage.close();
        // shutdownNow drops queued tasks and interrupts the running one; after this,
        // runInBackground only shows the pending toast.
        backgroundExecutor.shutdownNow();
        super.onDestroy();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest intent.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    public final void onPause() {
        // The controller is disabled while paused. If it is waiting on settings or on an intent
        // request, it notes that the user left, so onResume can process the return.
        DialogOwner controller = this.broadcastController;
        controller.enabled = false;
        if (controller.awaitingSettings || controller.intentRequestCode >= 0) {
            controller.leftForeground = true;
        }
        // Location updates are switched off while paused and on again in onResume.
        HostLocationManager.setCallback(locationPermission, false);
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        SpaceServiceController microphone = this.microphonePermission;
        // Permissions may have been granted in the system settings while the activity was away, so
        // the services are started again when they are now held.
        if (HostAudioManager.hasRecordPermission((HostActivity) microphone.host)) microphone.startServiceIfNeeded();
        HostCameraManager.startDalbelixService(cameraPermission.activity);
        HostLocationManager.setCallback(locationPermission, true);
        if (currentPage != null) currentPage.onResume();
        DialogOwner controller = this.broadcastController;
        HostActivity activity = controller.hostActivity;
        controller.enabled = true;
        // Back from settings with no fragment present under the given tag, the controller resets
        // to phase 3 and closes its dialog.
        if (controller.awaitingSettings && controller.leftForeground && activity.fragments()
                .findByTag(StringDecoder.decode(new byte[]{}, "")) == null) {
            controller.leftForeground = false;
            controller.awaitingSettings = false;
            controller.phase = 3;
            controller.dismissDialog();
        }
        // Deliver the outcome of a capability request that sent the user to another screen.
        int capability = controller.intentRequestCode;
        // A request's result is processed only after the user has left and returned. A resume
        // without leaving leaves the request pending.
        if (capability >= 0 && controller.leftForeground) {
            // The request code and the flag are cleared first, so the result is processed once.
            controller.intentRequestCode = -1;
            controller.leftForeground = false;
            CapabilityStatus info = CapabilityStatus.detect(activity);
            boolean available = info.locationActive;
            // The mask bit follows the capability's current grant state, whatever the user did
            // elsewhere.
            controller.setMaskBit(capability, info.isGranted(capability));
            // The choice is recorded only during an active space request, for capability 2, when
            // location is active but not usable.
            if (controller.vmName != null && capability == 2 && available && !info.isUsable(2)) {
                controller.recordChoice(capability);
            }
            if (capability == 2 && available) {
                controller.awaitingFocus = false;
            }
        }
        // Re-evaluating after all the state updates lets the controller move on, and the pending
        // checks then catch status changes missed while paused.
        controller.evaluate();
        checkPendingInstall();
        tryResumeInstall();
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        // The keys must match the ones onCreate reads, including the pending fields that are
        // restored before the helpers are built.
        bundle.putString(StringDecoder.decode(new byte[]{}, ""), currentRoute);
        bundle.putString(StringDecoder.decode(new byte[]{}, ""), currentSpaceId);
        bundle.putString(StringDecoder.decode(new byte[]{}, ""), pendingInstallFile);
        bundle.putString(StringDecoder.decode(new byte[]{}, ""), pendingPackage);
        bundle.putString(StringDecoder.decode(new byte[]{}, ""), pendingFolder);
        bundle.putString(StringDecoder.decode(new byte[]{}, ""), sharedIdentityId);
        bundle.putString(StringDecoder.decode(new byte[]{}, ""), defaultIdentity);
        bundle.putString(StringDecoder.decode(new byte[]{}, ""), savedPath);
        bundle.putString(StringDecoder.decode(new byte[]{}, ""), savedTitle);
        // The deque is copied into an ArrayList because the Bundle stores parcelable lists only in
        // that form.
        bundle.putParcelableArrayList(StringDecoder.decode(new byte[]{}, ""), new ArrayList<>(backStack));
        bundle.putString(StringDecoder.decode(new byte[]{}, ""), pendingTarget);
        bundle.putString(StringDecoder.decode(new byte[]{}, ""), pendingFilter);
        bundle.putLong(StringDecoder.decode(new byte[]{}, ""), lastOperationId);
        // A page bundle is always stored, even if empty, and onCreate applies it after building
        // the first page.
        Bundle pageState = new Bundle();
        if (currentPage != null) currentPage.onSaveState(pageState);
        bundle.putBundle(StringDecoder.decode(new byte[]{}, ""), pageState);
        super.onSaveInstanceState(bundle);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // visible is set first, so listener callbacks that arrive right after registration pass
        // the visibility checks.
        visible = true;
        GuestRuntimeManager registry = GuestRuntimeManager.getInstance(this);
        // addIfAbsent keeps a repeated start from registering the activity twice.
        registry.listeners.addIfAbsent(this);
        registry.scheduleTick();
        GuestControl.listeners.add(this);
    }

    @Override
    public final void onStop() {
        // Clearing visible first stops pending-launch handling during teardown.
        visible = false;
        GuestControl.listeners.remove(this);
        GuestRuntimeManager.getInstance(this).listeners.remove(this);
        super.onStop();
    }

    @Override
    public final void onGuestMessage(JSONObject payload) {
        // The message's action field selects one branch. A missing field gives an empty string
        // from optString.
        String action = payload.optString(StringDecoder.decode(new byte[]{}, ""));
        // The display is opened for the current runtime with a boolean extra, unless an update
        // takes over.
        if (action.equals(StringDecoder.decode(new byte[]{}, ""))) {
            Intent intent = new Intent(this, DisplayActivity.class)
                    .putExtra(StringDecoder.decode(new byte[]{}, ""), GuestRuntimeManager.getInstance(this).getCurrentRuntimeId())
                    .putExtra(StringDecoder.decode(new byte[]{}, ""), true);
            if (!dismissUpdateIfShown()) startActivity(intent);
        } else if (action.equals(StringDecoder.decode(new byte[]{}, ""))) {
            openSpace(StringDecoder.decode(new byte[]{}, ""), null);
        } else if (action.equals(StringDecoder.decode(new byte[]{}, ""))) {
            resetSession();
        } else if (action.equals(StringDecoder.decode(new byte[]{}, ""))) {
            showInstallChoice(GuestRuntimeManager.getInstance(this).getCurrentRuntimeId());
        } else if (action.equals(StringDecoder.decode(new byte[]{}, "")) && currentPage instanceof QuickLaunchView quickLaunch) {
            // The loading and closed flags stop overlapping reloads. loading is set before
            // submission, so the next message sees it.
            if (!quickLaunch.loading && !quickLaunch.closed) {
                quickLaunch.needsReload = true;
                quickLaunch.loading = true;
                quickLaunch.filterApps();
                quickLaunch.activity.runInBackground(new ReloadTask(quickLaunch, true), new ReloadTask(quickLaunch, true));
            }
        } else if (action.equals(StringDecoder.decode(new byte[]{}, "")) && GuestControl.connected && currentPage instanceof CacheOwner cards) {
            String runtimeId = GuestRuntimeManager.getInstance(this).getCurrentRuntimeId();
            MainActivity activity = cards.activity;
            // Without a running runtime nothing is fetched.
            if (runtimeId == null) return;
            GuestRuntimeManager registry = GuestRuntimeManager.getInstance(activity);
            // The generation captured here is passed to both parts of the fetch task, together
            // with the runtime id.
            long generation = registry.generation.get();
            activity.runInBackground(new FetchTask(cards, registry, generation, runtimeId),
                    new FetchTask(cards, registry, generation, runtimeId));
        } else if (currentPage != null) currentPage.refresh();
    }

    /**
     * Like bindPermissionOption, but it fills the summary instead of hiding it and tags its click
     * listener 1.
     */
    public final void bindSettingOption(View view, int rowId, int icon, int title, int summary, AlertDialogHost dialog, boolean folder) {
        View row = view.findViewById(rowId);
        ((ImageView) row.findViewById(R.id.setting_icon)).setImageResource(icon);
        ((TextView) row.findViewById(R.id.setting_title)).setText(title);
        ((TextView) row.findViewById(R.id.setting_summary)).setText(summary);
        row.setOnClickListener(new PackagePickerClickListener(this, dialog, folder, (byte) 1));
    }

    /**
     * Holds the install state. showResult reads its installResult value and clears it once
     * handled.
     */
    public LoadRequest viewModel;
}
