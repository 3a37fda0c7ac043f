/*
 * Mutable record of a RecyclerView, an item position, its top and bottom edges, and a selection
 * flag.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

public final class RecyclerItemState {
  public RecyclerView recyclerView;
  public int position;
  public int top;
  public int bottom;
  public boolean isSelected;
}
