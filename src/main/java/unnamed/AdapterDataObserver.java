/*
 * Keeps a ListPopupWindow in step with its adapter: a data change re-runs show only while the
 * popup is already showing, and invalidation dismisses it.
 */
package unnamed;

import android.database.DataSetObserver;

public final class AdapterDataObserver extends DataSetObserver {
    public final ListPopupWindow popup;

    public AdapterDataObserver(ListPopupWindow popup) {
        this.popup = popup;
    }

    @Override
    public final void onChanged() {
        if (popup.isShowing()) {
            popup.show();
        }
    }

    @Override
    public final void onInvalidated() {
        popup.dismiss();
    }
}
