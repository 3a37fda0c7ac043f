/*
 * Turns the update state of the activity's ForegroundRefresher into prompts: a required dialog
 * that cannot be dismissed, an optional dialog, or short toasts. The constructor registers the
 * lifecycle observer, the state observer checkTask and the window-focus listener, but only when
 * the activity's package matches the expected one. Otherwise manager stays null and the methods
 * return early, apart from closeDialog. checkUpdateState is the decision point and runs on every
 * resume. The fields dialog, pendingUpdate and isRequired describe the open dialog:
 * showUpdateDialog sets them together and closeDialog clears them together.
 */
package com.dalbelix.app.update;

import android.app.Activity;
import android.content.Context;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import com.dalbelix.app.R;

import unnamed.ActionHandler;
import unnamed.ActivityEvent;
import unnamed.AlertDialogHost;
import unnamed.AsyncResult;
import unnamed.DialogBuilder;
import unnamed.DialogParams;
import unnamed.DialogShowListener4;
import unnamed.ForegroundRefresher;
import unnamed.HostActivity;
import unnamed.LifecycleListener;
import unnamed.OnDismissListener;
import unnamed.OnLaterClickListener;
import unnamed.SettingsRecord;
import unnamed.StringDecoder;
import unnamed.WindowFocusListener;

/** Shows update dialogs and toasts for the hosting activity, based on the update state of its ForegroundRefresher. */
public final class UpdateUi implements LifecycleListener {

    public final HostActivity activity;
    public final ForegroundRefresher manager;
    public final Runnable onUpdateReady;
    public final ActionHandler checkTask;

    public final WindowFocusListener dismissDialog;
    /**
     * Non-null only while a dialog from showUpdateDialog is open, alongside pendingUpdate (the
     * record it shows) and isRequired.
     */
    public AlertDialogHost dialog;
    public SettingsRecord pendingUpdate;
    public boolean isRequired;
    public boolean wasDeferred;
    /**
     * The last computed hasNewerUpdate value, kept so onUpdateReady fires only when it changes
     * from false to true.
     */
    public boolean updateAvailable;
    /**
     * checkUpdateState does nothing unless this is true, so prompts appear only between resume and
     * pause.
     */
    public boolean isResumed;

    public UpdateUi(HostActivity activity, Runnable onUpdateReady) {
        this.checkTask = new ActionHandler(this, (byte) 11);
        this.dismissDialog = new WindowFocusListener(this, (byte) 1);
        this.activity = activity;
        this.onUpdateReady = onUpdateReady;

        ForegroundRefresher.assertMainThread();
        // When the package name does not match, no listeners are registered and every later method
        // sees a null manager.
        ForegroundRefresher updateManager = ForegroundRefresher.expectedPackageName.equals(activity.getPackageName()) ? ForegroundRefresher.getInstance(activity) : null;
        this.manager = updateManager;
        if (updateManager == null) {
            return;
        }

        activity.lifecycle.addObserver(this);

        updateManager.stateHolder.observe(activity, checkTask);

        activity.getWindow().getDecorView().getViewTreeObserver()
                .addOnWindowFocusChangeListener(dismissDialog);
    }

    /**
     * Recomputes what to show from the refresher's current state, doing nothing without a manager,
     * while not resumed, or once the activity is finishing or destroyed.
     */
    public final void checkUpdateState() {
        ForegroundRefresher refresher = manager;
        if (refresher == null) {
            return;
        }
        short currentVersion = refresher.versionCode;
        boolean isMainPackage = refresher.isMainPackage;
        if (!isResumed) {
            return;
        }
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        AsyncResult result = refresher.currentState();
        boolean hasNewerUpdate = false;
        if (isMainPackage) {
            SettingsRecord latest = refresher.currentState().record;
            // A flagged record with a version above versionCode counts as required and is shown
            // with a dialog that cannot be dismissed.
            hasNewerUpdate = latest.flag && latest.version > currentVersion;
        }
        // With versionCode 10, the first state flagged at version 12 runs onUpdateReady, and later
        // calls with that same state do not.
        if (hasNewerUpdate && !updateAvailable) {
            onUpdateReady.run();
        }
        updateAvailable = hasNewerUpdate;
        // An open dialog is replaced when its required/optional kind no longer matches or it shows
        // a different record than the current one.
        if (dialog != null && (hasNewerUpdate != isRequired || !result.record.sameAs(pendingUpdate))) {
            closeDialog();
        }
        if (hasNewerUpdate) {
            long timestamp = result.timestamp;
            ForegroundRefresher.assertMainThread();
            // A required result that answers the pending request uses up its timestamp here, so
            // that request never produces a toast.
            if (timestamp != 0L && timestamp == refresher.pendingRequestTime) {
                refresher.pendingRequestTime = 0L;
            }
            // At most one dialog is open, so an identical dialog that is already showing is kept.
            if (dialog == null) {
                showUpdateDialog(result.record, true);
            }
            return;
        }

        // Feedback for a finished check, only while the window has focus
        if (!result.running && activity.hasWindowFocus()) {
            long timestamp = result.timestamp;
            ForegroundRefresher.assertMainThread();
            boolean isFresh = false;
            if (timestamp != 0L && timestamp == refresher.pendingRequestTime) {
                // A result answering the pending request is reported once
                refresher.pendingRequestTime = 0L;
                isFresh = true;
            }
            // For example, with versionCode 10, a fresh failed check shows the failure toast, and
            // a fresh check returning version 10 shows "none available".
            if (isFresh && result.failed) {
                Toast.makeText(activity, R.string.update_check_failed, Toast.LENGTH_SHORT).show();
            } else if (isFresh && (!isMainPackage || result.record.version <= currentVersion)) {
                Toast.makeText(activity, R.string.update_none_available, Toast.LENGTH_SHORT).show();
            } else if (!result.failed && isMainPackage && result.record.version > currentVersion) {
                if (!isFresh) {
                    ForegroundRefresher.assertMainThread();
                    // An optional update is offered unasked only once per version
                    if (result.record.version == refresher.lastOfferedVersion) {
                        return;
                    }
                }
                if (dialog == null) {
                    showUpdateDialog(result.record, false);
                }
            }
        }
    }

    /**
     * The fields are cleared before dismiss(), so any callback triggered by the dismissal already
     * sees no open dialog; with no dialog open, nothing is dismissed.
     */
    public final void closeDialog() {
        AlertDialogHost currentDialog = dialog;
        dialog = null;
        pendingUpdate = null;
        if (currentDialog != null) {
            currentDialog.dismiss();
        }
    }

    /**
     * Closes the dialog even without a manager, then unregisters all three listeners. A
     * ViewTreeObserver that is no longer alive throws on removal, hence the isAlive check.
     */
    @Override
    public final void onActivityDestroy(ActivityEvent activityEvent) {
        closeDialog();
        ForegroundRefresher refresher = manager;
        if (refresher == null) {
            return;
        }
        refresher.stateHolder.removeObserver(checkTask);
        ViewTreeObserver observer = activity.getWindow().getDecorView().getViewTreeObserver();
        if (observer.isAlive()) {
            observer.removeOnWindowFocusChangeListener(dismissDialog);
        }
        activity.lifecycle.removeObserver(this);
    }

    /**
     * The dialog is closed on pause, and the next resume recomputes the state and may open it
     * again.
     */
    @Override
    public final void onActivityPaused(ActivityEvent activityEvent) {
        isResumed = false;
        closeDialog();
    }

    @Override
    public final void onActivityResumed() {
        isResumed = true;
        wasDeferred = false;
        checkUpdateState();
    }

    /**
     * Applies the same required-update rule as checkUpdateState, giving false without a manager or
     * outside the main package.
     */
    public final boolean hasNewerUpdate() {
        ForegroundRefresher refresher = manager;
        if (refresher != null && refresher.isMainPackage) {
            SettingsRecord latest = refresher.currentState().record;
            return latest.flag && latest.version > refresher.versionCode;
        }
        return false;
    }

    /**
     * Builds the body text and appends the release notes section when the record has a non-empty
     * title. A required dialog is not cancelable, ignores outside touches and offers exit instead
     * of later.
     */
    public final void showUpdateDialog(SettingsRecord record, boolean isRequiredUpdate) {
        int messageResId = isRequiredUpdate ? R.string.update_required_body : R.string.update_available_body;
        Context context = activity;

        String message = context.getString(messageResId);
        if (!record.title.isEmpty()) {
            message += StringDecoder.decode(new byte[]{91, 62}, "Q4HxkmwmFVlc1ziw") + context.getString(R.string.update_release_notes) + StringDecoder.decode(new byte[]{92}, "VWa9qsd3gFu3a0NV") + record.title;
        }

        DialogBuilder builder = new DialogBuilder(context);
        DialogParams params = builder.params;
        builder.setTitle(isRequiredUpdate ? R.string.update_required_title : R.string.update_available_title);
        params.message = message;
        builder.setPositiveButton(R.string.update_download, null);
        builder.setNeutralButton(isRequiredUpdate ? R.string.update_exit : R.string.update_later, new OnLaterClickListener(this, isRequiredUpdate));
        params.cancelable = !isRequiredUpdate;

        AlertDialogHost localDialog = builder.create();
        dialog = localDialog;
        pendingUpdate = record;
        isRequired = isRequiredUpdate;
        localDialog.setCanceledOnTouchOutside(!isRequiredUpdate);
        localDialog.setOnDismissListener(new OnDismissListener(this, localDialog, (byte) 1));
        localDialog.setOnShowListener(new DialogShowListener4(this, localDialog, record, isRequiredUpdate));
        localDialog.show();
        ForegroundRefresher refresher = manager;
        ForegroundRefresher.assertMainThread();
        // Remembering the offered version stops an unrequested optional dialog from reappearing
        // for that version.
        refresher.lastOfferedVersion = record.version;
    }

}
