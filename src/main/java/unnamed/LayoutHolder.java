package unnamed;

import android.view.View;

public final class LayoutHolder {
    public final View view;

    public LayoutHolder(View view) {
        this.view = view;
    }
}
