package unnamed;

import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.divider.MaterialDivider;

public final class EnvironmentSetupBinding {
    public final MaterialCardView root;
    public final VmManager header;
    public final VmManager content;
    public final TextView titleView;
    public final MaterialDivider divider;

    public EnvironmentSetupBinding(MaterialCardView root, VmManager header, VmManager content, TextView titleView, MaterialDivider divider) {
        this.root = root;
        this.header = header;
        this.content = content;
        this.titleView = titleView;
        this.divider = divider;
    }
}
