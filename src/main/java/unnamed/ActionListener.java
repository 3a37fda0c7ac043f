/*
 * A single listener whose kind byte picks the behavior inside each callback and whose owner is
 * cast to the host that callback expects: clicks for a VmEditorPage, and result, observer, menu
 * and task callbacks for MainActivity. onClick, onResult and onChanged switch on kind, each with a
 * catch-all default, while onMenuItemClick and accept ignore it. Kinds overlap between callbacks,
 * so one number means different actions depending on which interface the object was registered as.
 */
package unnamed;

import android.net.Uri;
import android.provider.DocumentsContract;
import android.view.MenuItem;
import android.view.View;

import com.dalbelix.app.MainActivity;
import com.dalbelix.app.R;

import java.util.Collections;

public final class ActionListener implements View.OnClickListener, PermissionResultCallback, ObserverCallback,
        MenuItem.OnMenuItemClickListener, ResultTask {
    /**
     * Selects the branch in onClick, onResult and onChanged; the same value means different things
     * in each.
     */
    public final byte kind;
    public final Object owner;

    public ActionListener(Object owner, byte kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        VmEditorPage page = (VmEditorPage) this.owner;
        // 0 asks to discard, 1 resets the device config and refills its fields, 2 saves, 3 toggles
        // the device section and any other value toggles the advanced section.
        switch (this.kind) {
            case 0:
                page.confirmDiscard();
                return;
            case 1:
                page.vmConfig.resetDevice();
                page.populateDeviceFields();
                return;
            case 2:
                page.save();
                return;
            case 3:
                // Passes true whenever the section is not VISIBLE, so INVISIBLE and GONE both
                // count as hidden and get shown.
                page.setDeviceFieldsVisible(page.rootView.findViewById(R.id.device_fields).getVisibility() != View.VISIBLE);
                return;
            default:
                page.setAdvancedVisible(page.rootView.findViewById(R.id.advanced_fields).getVisibility() != View.VISIBLE);
        }
    }

    @Override
    public final void onResult(Object result) {
        MainActivity activity = (MainActivity) this.owner;
        switch (this.kind) {
            // 0 and 4 copy the result in the background under savedTitle, passing this listener
            // along; a null result does nothing.
            case 0:
            case 4:
                if (result != null) {
                    activity.runInBackground(new FileCopyTask(activity, activity.savedTitle, result), this);
                }
                return;
            case 1:
            case 5:
                // 1 imports a folder and 5 a single item; startImport itself handles a null uri.
                startImport(activity, (Uri) result, this.kind == 1);
                return;
            case 2:
            case 3:
                // 2 and 3 pass the result on as a one-element list, and only 3 sets the flag.
                if (result != null) {
                    activity.onSharedFiles(Collections.singletonList(result), this.kind == 3);
                }
                return;
            case 6:
                // 6 asks the device check to refresh, then refreshes the current page if there is
                // one.
                DeviceCheckManager.getInstance(activity).requestRefresh();
                if (activity.currentPage != null) {
                    activity.currentPage.refresh();
                }
                return;
            default:
                // Any other kind finishes the shared request; an IllegalArgumentException from it
                // becomes a toast instead of propagating.
                try {
                    activity.sharedViewModel.finishRequest(result);
                } catch (IllegalArgumentException changed) {
                    activity.showToast(activity.getString(R.string.shared_identity_changed));
                }
        }
    }

    /**
     * Returns quietly unless both a uri and a pending vmId exist. For a folder, the tree uri is
     * turned into the document uri of the tree's root before install starts; if startInstall
     * refuses, a toast shows operation_pending and no status is set, otherwise the status message
     * is set for the preparing step.
     */
    public static void startImport(MainActivity activity, Uri uri, boolean folder) {
        String vmId = activity.pendingInstallFile;
        if (uri == null || vmId == null) {
            return;
        }
        LoadRequest request = activity.viewModel;
        if (!request.startInstall(vmId, folder ? DocumentsContract.buildDocumentUriUsingTree(uri, DocumentsContract.getTreeDocumentId(uri)) : uri, folder)) {
            activity.showToast(activity.getString(R.string.operation_pending));
            return;
        }
        request.statusMessage.setValue(activity.getString(R.string.package_transfer_preparing));
    }

    @Override
    public final void onChanged(Object value) {
        MainActivity activity = (MainActivity) this.owner;
        switch (this.kind) {
            // 10 refreshes the current page only when it is an ItemActionListener.
            case 10:
                if (activity.currentPage instanceof ItemActionListener) {
                    activity.currentPage.refresh();
                }
                return;
            case 11:
                activity.showResult();
                return;
            // Any other kind drives one dialog from the observed text: null dismisses and forgets
            // it, a first value builds and shows a non-cancelable dialog with a negative button,
            // and later values update its message in place.
            default: {
                AlertDialogHost dialog = activity.rationaleDialog;
                if (value == null) {
                    if (dialog != null) {
                        dialog.dismiss();
                        activity.rationaleDialog = null;
                    }
                } else if (dialog == null) {
                    DialogBuilder builder = new DialogBuilder(activity);
                    builder.setTitle(R.string.package_transfer_title);
                    builder.setMessage((CharSequence) value);
                    builder.setNegativeButton(R.string.package_transfer_stop, null);
                    builder.params.cancelable = false;
                    dialog = builder.create();
                    dialog.setOnShowListener(new DialogShowListener(activity));
                    activity.rationaleDialog = dialog;
                    dialog.show();
                } else {
                    dialog.alert.message = (CharSequence) value;
                    // The stored message is updated even when no message view exists yet; the
                    // visible text changes only when one does.
                    if (dialog.alert.messageView != null) {
                        dialog.alert.messageView.setText((CharSequence) value);
                    }
                }
            }
        }
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        MainActivity activity = (MainActivity) this.owner;
        // Opens one of two spaces depending on whether the settings item was chosen.
        activity.openSpace(item.getItemId() == R.id.settingsFragment ? StringDecoder.decode(new byte[]{}, "")
                : StringDecoder.decode(new byte[]{}, ""), null);
        return true;
    }

    @Override
    public final void accept(Object result) {
        // Ignores the result and reports the save with a toast.
        MainActivity activity = (MainActivity) this.owner;
        activity.showToast(activity.getString(R.string.file_saved));
    }
}
