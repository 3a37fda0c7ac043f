/*
 * Holds per-item view state for a list adapter: the bound view, a position and id that are -1
 * until set, flag bits, the owning adapter, and pending payloads.
 */
package unnamed;

import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ViewBaseBehavior {
    public static final List FULL_UPDATE_PAYLOADS = Collections.emptyList();

    public final View itemView;
    public int position = -1;
    public long itemId = -1;
    public int flags;
    public BaseListAdapter adapter;
    public ArrayList payloads;
    public List unmodifiedPayloads;

    public ViewBaseBehavior(View itemView) {
        // A null view is reported through throwIllegalArgument before any field is set.
        if (itemView == null) {
            WindowInsetsApplier.throwIllegalArgument("itemView may not be null");
        }
        this.itemView = itemView;
    }

    public final List getUnmodifiedPayloads() {
        // With bit 1024 set in flags, or with no pending payloads, the shared empty
        // FULL_UPDATE_PAYLOADS list is returned; otherwise unmodifiedPayloads is returned.
        if ((flags & 1024) != 0 || payloads == null || payloads.isEmpty()) return FULL_UPDATE_PAYLOADS;
        return unmodifiedPayloads;
    }
}
