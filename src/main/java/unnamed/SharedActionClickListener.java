/*
 * Handles clicks for the shared-transfer controls of MainActivity, with the byte mode choosing
 * which action one instance runs. Paths that use the source and destination read them from the
 * holder's controller, and all three consult the activity's sharedViewModel. They open a choice
 * dialog, cancel through the model's CancellationSignal, or store a ShareRequest on the model and
 * start the picker launcher. Busy states are reported with an operation-pending toast.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.os.CancellationSignal;
import android.view.View;
import android.widget.TextView;

import com.dalbelix.app.MainActivity;
import com.dalbelix.app.R;

import java.util.ArrayList;

public final class SharedActionClickListener implements View.OnClickListener {
    /**
     * Fixed at construction, so one class serves several buttons, each with its own instance.
     */
    public final byte mode;
    public final MainActivity activity;
    public final ItemActionListener holder;

    public SharedActionClickListener(ItemActionListener holder, MainActivity activity, byte mode) {
        this.mode = mode;
        this.holder = holder;
        this.activity = activity;
    }

    // Mode 0 opens the shared-content chooser, mode 1 cancels the running transfer,
    // any other mode starts a share request through the picker.
    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0: {
                ItemActionListener itemActionListener = this.holder;
                MainActivity mainActivity = this.activity;
                // The controller's host is the source and its registration the destination, and
                // both are cast to String.
                String source = (String) itemActionListener.controller.host;
                String destination = (String) itemActionListener.controller.registration;
                // Nothing happens while the activity is closing or a dialog is already pending, so
                // repeated clicks do not stack dialogs.
                if (!mainActivity.isClosing() && mainActivity.pendingDialog == null) {
                    if (mainActivity.sharedViewModel.isRunning()) {
                        mainActivity.showToast(mainActivity.getString(R.string.operation_pending));
                    } else {
                        // Both values are stored on the activity before the dialog opens.
                        mainActivity.sharedIdentityId = source;
                        mainActivity.defaultIdentity = destination;
                        View dialogView = mainActivity.getLayoutInflater().inflate(R.layout.dialog_shared_choice, null);
                        ((TextView) dialogView.findViewById(R.id.shared_destination))
                                .setText(mainActivity.getString(R.string.shared_folder_path, destination));
                        DialogBuilder builder = new DialogBuilder(mainActivity);
                        builder.params.customView = dialogView;
                        builder.setNegativeButton(R.string.cancel, null);
                        AlertDialogHost dialog = builder.create();
                        // The two options differ in the final flag, false for files and true for a
                        // folder.
                        mainActivity.bindSettingOption(dialogView, R.id.shared_files_option, R.drawable.ic_shared_file,
                                R.string.shared_add_files, R.string.shared_add_files_summary, dialog, false);
                        mainActivity.bindSettingOption(dialogView, R.id.shared_folder_option, R.drawable.ic_action_folder,
                                R.string.shared_add_folder, R.string.shared_add_folder_summary, dialog, true);
                        // Recorded as pending before it is shown, and its dismiss listener gets
                        // the activity and this dialog.
                        mainActivity.pendingDialog = dialog;
                        dialog.setOnDismissListener(new DismissListener(mainActivity, dialog, (byte) 1));
                        dialog.show();
                    }
                }
                return;
            }
            case 1: {
                ItemActionListener itemActionListener = this.holder;
                CancellationSignal signal = this.activity.sharedViewModel.cancellationSignal;
                // The signal can be null, and the button is still disabled and the title still
                // changed to canceling.
                if (signal != null) {
                    signal.cancel();
                }
                // Disabling the button stops further cancel clicks on it.
                view.setEnabled(false);
                ((TextView) itemActionListener.rootView.findViewById(R.id.shared_transfer_title))
                        .setText(R.string.shared_canceling);
                return;
            }
            default: {
                ItemActionListener itemActionListener = this.holder;
                MainActivity mainActivity = this.activity;
                String source = (String) itemActionListener.controller.host;
                String destination = (String) itemActionListener.controller.registration;
                ArrayList items = itemActionListener.getSelectedItems();
                if (!mainActivity.isClosing()) {
                    SearchViewModel transferState = mainActivity.sharedViewModel;
                    // Needs no running transfer, no launch under way and at least one selected
                    // item, and an empty selection also gets the pending toast.
                    if (!transferState.isRunning() && !transferState.launching && !items.isEmpty()) {
                        // If either check throws, pendingRequest is left unchanged and the picker
                        // is not launched.
                        SourceValidator.validate(source);
                        SharedStorage.validatePath(destination);
                        // The request is stored on the model before the launch call is made.
                        transferState.pendingRequest = new ShareRequest(source, destination, items);
                        try {
                            mainActivity.registryLauncher.launch(null);
                        } catch (ActivityNotFoundException | SecurityException e) {
                            // If no activity can handle the picker, or launching is refused, the
                            // request is finished with null and the user is told.
                            mainActivity.sharedViewModel.finishRequest(null);
                            mainActivity.showToast(mainActivity.getString(R.string.package_picker_unavailable));
                        }
                    } else {
                        mainActivity.showToast(mainActivity.getString(R.string.operation_pending));
                    }
                }
                return;
            }
        }
    }
}
