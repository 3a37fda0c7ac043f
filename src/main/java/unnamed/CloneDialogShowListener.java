/*
 * Validates a clone request before starting it. Once the dialog is shown, the positive button uses
 * this listener, so a failed check returns without dismissing. A valid name dismisses the dialog
 * and starts the service with the source VM's id and the new name.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.dalbelix.app.MainActivity;
import com.dalbelix.app.R;
import com.dalbelix.app.runtime.DalbelixService;
import com.google.android.material.textfield.TextInputLayout;

public final class CloneDialogShowListener implements DialogInterface.OnShowListener, View.OnClickListener {
    public final AlertDialogHost dialog;
    public final CacheOwner owner;
    public final DeviceProfile vm;
    public final EditText nameInput;
    public final TextInputLayout nameLayout;

    public CloneDialogShowListener(AlertDialogHost dialog, CacheOwner owner, DeviceProfile vm, EditText nameInput, TextInputLayout nameLayout) {
        this.dialog = dialog;
        this.owner = owner;
        this.vm = vm;
        this.nameInput = nameInput;
        this.nameLayout = nameLayout;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(this);
    }

    @Override
    public final void onClick(View view) {
        MainActivity activity = this.owner.activity;
        String name = this.nameInput.getText().toString().trim();
        // Length counts code points after trimming, so 40 emoji pass even though each takes two
        // chars, while 41 fail.
        if (name.isEmpty() || name.codePointCount(0, name.length()) > 40) {
            this.nameLayout.setError(activity.getString(R.string.invalid_vm_name));
            return;
        }
        // Checked after the format rule, so each click shows one error.
        if (this.owner.nameExists(name)) {
            this.nameLayout.setError(activity.getString(R.string.clone_name_exists));
            return;
        }
        GuestRuntimeManager runtime = GuestRuntimeManager.getInstance(activity);
        // Cloning is refused while a guest runs or is still preparing. This is shown as a toast,
        // not a field error.
        if (runtime.preparing || runtime.isGuestRunning()) {
            activity.showToast(activity.getString(R.string.stop_before_clone));
            return;
        }
        // Clears any earlier field error before closing.
        this.nameLayout.setError(null);
        this.dialog.dismiss();
        DalbelixService.startServiceSafely(activity, new Intent(activity, DalbelixService.class)
                .setAction(StringDecoder.decode(new byte[]{}, ""))
                .putExtra(StringDecoder.decode(new byte[]{}, ""), this.vm.uniqueId)
                .putExtra(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""))
                .putExtra(StringDecoder.decode(new byte[]{}, ""), name));
    }
}
