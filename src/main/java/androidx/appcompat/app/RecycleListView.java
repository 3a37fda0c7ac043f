/*
 * A ListView subclass with only a context constructor.
 */
package androidx.appcompat.app;

import android.content.Context;
import android.widget.ListView;

public class RecycleListView extends ListView {
    public RecycleListView(Context context) {
        super(context);
    }
}
