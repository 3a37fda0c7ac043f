/*
 * Click handler with two roles, chosen by kind and by which onClick the platform calls. A view
 * click with kind 3 either refreshes the owning dialog or dismisses it. A view click of any other
 * kind shows a confirmation dialog whose positive button is a new kind-5 instance. When that
 * dialog button is pressed, the device identity of the editor page's VM config is reset and a
 * toast confirms it.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.View;

import com.dalbelix.app.MainActivity;
import com.dalbelix.app.R;

import java.util.Objects;

public final class PasswordClickListener implements View.OnClickListener, DialogInterface.OnClickListener {
    public final byte kind;
    public final Object owner;
    public final Object extra;

    public PasswordClickListener(Object owner, Object extra, byte kind) {
        this.kind = kind;
        this.owner = owner;
        this.extra = extra;
    }

    @Override
    public final void onClick(View view) {
        if (this.kind == 3) {
            DialogOwner dialogOwner = (DialogOwner) this.owner;
            // Objects.equals treats two nulls as equal, so a dialog with no VM name matches a null
            // extra and is refreshed rather than dismissed.
            if (Objects.equals(dialogOwner.vmName, this.extra)) {
                dialogOwner.refreshFromVm();
            } else {
                dialogOwner.dismissDialog();
            }
            return;
        }
        // For these kinds, extra must be the MainActivity, because it hosts the confirmation
        // dialog.
        MainActivity activity = (MainActivity) this.extra;
        DialogBuilder builder = new DialogBuilder(activity);
        builder.setTitle(R.string.reset_device_identity_title);
        builder.setMessage(R.string.reset_device_identity_message);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.reset_device_identity, new PasswordClickListener(this.owner, activity, (byte) 5));
        builder.show();
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // owner is cast to VmEditorPage here, so only instances created with a page as owner can
        // serve as dialog button listeners.
        VmEditorPage page = (VmEditorPage) this.owner;
        page.vmConfig.resetIdentity();
        page.activity.showToast(page.activity.getString(R.string.device_identity_reset));
    }
}
