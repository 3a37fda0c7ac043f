/*
 * Builds a saved-state Bundle for one of three owner types, chosen by kind. Kind 2 writes a
 * DialogOwner's dialog flow state, and kind 3 writes a PermissionRequester's requested flag. Any
 * other kind writes a SpaceServiceController's auto-start flag. The owner must match its kind, or
 * the cast throws ClassCastException.
 */
package unnamed;

import android.os.Bundle;

public final class ChangeListener implements SavedStateProvider {
    public final byte kind;
    public final Object owner;

    public ChangeListener(Object owner, byte kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Bundle saveState() {
        Bundle state = new Bundle();
        // Restoring code must read each key with the same type, because a Bundle getter of the
        // wrong type returns its default.
        switch (this.kind) {
            // Fourteen entries: three names, six ints and five booleans.
            case 2: {
                DialogOwner dialogOwner = (DialogOwner) this.owner;
                state.putString(StringDecoder.decode(new byte[]{}, ""), dialogOwner.vmName);
                state.putString(StringDecoder.decode(new byte[]{}, ""), dialogOwner.selectedVmName);
                state.putString(StringDecoder.decode(new byte[]{}, ""), dialogOwner.currentVmName);
                state.putInt(StringDecoder.decode(new byte[]{}, ""), dialogOwner.phase);
                state.putInt(StringDecoder.decode(new byte[]{}, ""), dialogOwner.grantedMask);
                state.putInt(StringDecoder.decode(new byte[]{}, ""), dialogOwner.requestedMask);
                state.putBoolean(StringDecoder.decode(new byte[]{}, ""), dialogOwner.doNotShowAgain);
                state.putInt(StringDecoder.decode(new byte[]{}, ""), dialogOwner.requestType);
                state.putInt(StringDecoder.decode(new byte[]{}, ""), dialogOwner.intentRequestCode);
                state.putInt(StringDecoder.decode(new byte[]{}, ""), dialogOwner.settingsIndex);
                state.putBoolean(StringDecoder.decode(new byte[]{}, ""), dialogOwner.ignoreRequired);
                state.putBoolean(StringDecoder.decode(new byte[]{}, ""), dialogOwner.launchInProgress);
                state.putBoolean(StringDecoder.decode(new byte[]{}, ""), dialogOwner.awaitingFocus);
                state.putBoolean(StringDecoder.decode(new byte[]{}, ""), dialogOwner.awaitingSettings);
                return state;
            }
            case 3:
                state.putBoolean(StringDecoder.decode(new byte[]{}, ""), ((PermissionRequester) this.owner).requested);
                return state;
            default:
                state.putBoolean(StringDecoder.decode(new byte[]{}, ""), ((SpaceServiceController) this.owner).autoStartEnabled);
                return state;
        }
    }
}
