/*
 * On a dialog click, resets the owner's settings index to -1. It then asks the owner to start an
 * activity whose intent data is a package URI built from the host activity's package name, passing
 * this listener's index.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public final class CapabilityOpenListener implements DialogInterface.OnClickListener {
    public final DialogOwner owner;
    public final int index;

    public CapabilityOpenListener(DialogOwner owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        DialogOwner owner = this.owner;
        owner.settingsIndex = -1;
        owner.startSettingsActivity(new Intent(StringDecoder.decode(new byte[]{}, ""))
                .setData(Uri.fromParts(StringDecoder.decode(new byte[]{}, ""), owner.hostActivity.getPackageName(), null)), this.index);
    }
}
