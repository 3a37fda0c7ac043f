package unnamed;

import android.view.View;

public abstract class ListenerTarget {
    public final View endIconView;

    public ListenerTarget(View endIconView) {
        this.endIconView = endIconView;
    }
}
