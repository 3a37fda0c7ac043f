/*
 * Clears the field that holds a dialog once that dialog is dismissed; kind chooses which owner and
 * field. Each case first checks identity against the dismissed dialog, so dismissing an older
 * dialog never clears a newer one's reference.
 */
package unnamed;

import android.content.DialogInterface;

import com.dalbelix.app.MainActivity;

public final class DismissListener implements DialogInterface.OnDismissListener {
    public final byte kind;
    public final Object owner;

    public DismissListener(Object owner, byte kind) {
        this(owner, null, kind);
    }

    public DismissListener(Object owner, Object dialog, byte kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onDismiss(DialogInterface dismissed) {
        switch (this.kind) {
            case 0: {
                MainActivity activity = (MainActivity) this.owner;
                if (activity.installChoiceDialog == dismissed) {
                    activity.installChoiceDialog = null;
                }
                return;
            }
            case 1: {
                // Kind 1 serves two owner types; any owner that is not a DialogOwner must be a
                // MainActivity, or the cast throws.
                if (this.owner instanceof DialogOwner dialogOwner) {
                    if (dialogOwner.settingsDialog == dismissed) {
                        dialogOwner.settingsDialog = null;
                    }
                } else {
                    MainActivity activity = (MainActivity) this.owner;
                    if (activity.pendingDialog == dismissed) {
                        activity.pendingDialog = null;
                    }
                }
                return;
            }
            case 4: {
                DialogContext context = (DialogContext) this.owner;
                if (context.dialog == dismissed) {
                    // Clearing all three fields lets DialogContext.showDialog build a fresh dialog
                    // and keeps showError away from a stale layout.
                    context.dialog = null;
                    context.host = null;
                    context.inputLayout = null;
                }
                return;
            }
            // Every kind other than 0, 1 and 4 expects a VmEditorPage owner.
            default: {
                VmEditorPage page = (VmEditorPage) this.owner;
                if (page.discardDialog == dismissed) {
                    page.discardDialog = null;
                }
            }
        }
    }
}
