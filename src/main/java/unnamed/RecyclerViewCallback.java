/*
 * Abstract callback whose subclasses act on the RecyclerView passed to onRecyclerViewUpdated.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

public abstract class RecyclerViewCallback {
    public abstract void onRecyclerViewUpdated(RecyclerView recyclerView);
}
