/*
 * Groups the views of one setup card: the card root, two step sections held as VmManager objects,
 * a sequence hint text and a divider. The constructor sets each field once.
 */
package unnamed;

import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.divider.MaterialDivider;

public final class EnvironmentSetupBinding {
    public final MaterialCardView root;
    public final VmManager childStep;
    public final VmManager developerStep;
    public final TextView sequenceHint;
    public final MaterialDivider divider;

    public EnvironmentSetupBinding(MaterialCardView root, VmManager childStep, VmManager developerStep, TextView sequenceHint, MaterialDivider divider) {
        this.root = root;
        this.childStep = childStep;
        this.developerStep = developerStep;
        this.sequenceHint = sequenceHint;
        this.divider = divider;
    }
}
