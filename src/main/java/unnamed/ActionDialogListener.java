package unnamed;

import android.content.DialogInterface;

import com.dalbelix.app.MainActivity;
import com.dalbelix.app.R;

import java.util.Objects;

public final class ActionDialogListener implements DialogInterface.OnClickListener {
    public final byte action;
    public final DialogOwner owner;

    public ActionDialogListener(DialogOwner dialogOwner, byte b) {
        this.action = b;
        this.owner = dialogOwner;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        DialogOwner dialogOwner = this.owner;
        switch (this.action) {
            case 0:
                dialogOwner.dismissDialog();
                return;
            case 1:
                dialogOwner.onCancelled();
                return;
            case 2:
                dialogOwner.dismissDialog();
                dialogOwner.activity.openSpace(StringDecoder.decode(new byte[]{}, ""), null);
                return;
            case 3:
                dialogOwner.selectedIndex = -1;
                return;
            case 4:
                dialogOwner.dismissDialog();
                return;
            case 5:
                dialogOwner.checkBeforeStart();
                GuestRuntimeManager guestRuntimeManager = GuestRuntimeManager.getInstance(dialogOwner.activity);
                // Only proceed when no other space is being prepared or running.
                if (!guestRuntimeManager.preparing && (!guestRuntimeManager.isGuestRunning() || Objects.equals(dialogOwner.currentVmName, guestRuntimeManager.getCurrentRuntimeId()))) {
                    if (guestRuntimeManager.isGuestRunning()) {
                        dialogOwner.launchState = 2;
                        guestRuntimeManager.stopRuntime(null);
                    } else {
                        dialogOwner.launchState = 3;
                        dialogOwner.launchSpace();
                    }
                    return;
                }
                dialogOwner.dismissDialog();
                MainActivity mainActivity = dialogOwner.activity;
                mainActivity.showToast(mainActivity.getString(R.string.space_busy));
                return;
            case 6:
                dialogOwner.dismissDialog();
                return;
            default:
                dialogOwner.onCancelled();
                return;
        }
    }
}
