/*
 * Reacts to a capability switch at bit position index in the owner's masks. Turning the switch on
 * clears the request bit, and then either opens settings, records a choice or sets the mask bit.
 * Turning it off clears the mask bit and sets the request bit. The guide views are refreshed
 * either way.
 */
package unnamed;

import android.content.Intent;
import android.widget.CompoundButton;

public final class PermissionSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final DialogOwner owner;
    public final int index;

    public PermissionSwitchListener(DialogOwner owner, int index, byte kind) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        DialogOwner owner = this.owner;
        // Changes made while the owner is updating its views come from code, not the user, so they
        // are ignored.
        if (owner.updatingViews) {
            return;
        }
        // For example, index 2 gives bit 4.
        int bit = 1 << this.index;
        if (checked) {
            owner.requestedMask &= ~bit;
            CapabilityStatus status = CapabilityStatus.detect(owner.hostActivity);
            // Index 2 with location inactive sends the user to a settings screen first and sets
            // awaitingFocus, so the result can be handled when focus returns.
            if (this.index == 2 && !status.locationActive) {
                owner.awaitingFocus = true;
                owner.startSettingsActivity(new Intent(StringDecoder.decode(new byte[]{}, "")), this.index);
            } else if (!status.isGranted(this.index)) {
                owner.recordChoice(this.index);
            } else {
                owner.setMaskBit(this.index, true);
            }
        } else {
            owner.setMaskBit(this.index, false);
            owner.requestedMask |= bit;
        }
        owner.updateGuideViews();
    }
}
