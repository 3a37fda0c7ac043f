/*
 * Plain mutable holder for list indices, window bounds, grid size, scroll offset and two flags.
 */
package unnamed;

public final class ListViewState {
   public int firstIndex;
   public int lastIndex;
   public int anchorIndex;
   public int windowStart;
   public int windowEnd;
   public int rowCount;
   public int columnCount;
   public boolean isLocked;
   public int scrollOffset;
   public boolean isSelected;
}
