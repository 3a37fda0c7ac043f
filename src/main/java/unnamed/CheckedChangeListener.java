/*
 * Routes a switch change by kind. Kind 1 records a DialogOwner's do-not-show-again choice, unless
 * the owner is updating its own views. Kind 2 stores the value in a VmEditorPage's config flag.
 * Any other kind forwards to CapabilityRequestState.onSwitchChanged.
 */
package unnamed;

import android.widget.CompoundButton;

public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final byte kind;
    public final Object owner;

    public CheckedChangeListener(Object owner, byte kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        switch (this.kind) {
            case 1: {
                DialogOwner dialogOwner = (DialogOwner) this.owner;
                if (!dialogOwner.updatingViews) {
                    dialogOwner.doNotShowAgain = checked;
                }
                return;
            }
            case 2:
                ((VmEditorPage) this.owner).vmConfig.enabledFlag = checked;
                return;
            default:
                ((CapabilityRequestState) this.owner).onSwitchChanged(button, checked);
        }
    }
}
