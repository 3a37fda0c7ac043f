/*
 * Forwards a click to the launcher of the given ItemStore, cast to ItemActionListener: mode 0
 * reports the entry as selected, and any other mode reports a click with the view.
 */
package unnamed;

import android.view.View;

public final class ClickDispatcher implements View.OnClickListener {
   public final byte mode;
   public final ItemStore holder;
   public final CopyItem entry;

   public ClickDispatcher(ItemStore holder, CopyItem entry, byte mode) {
      this.mode = mode;
      this.holder = holder;
      this.entry = entry;
   }

   @Override
   public final void onClick(View view) {
      CopyItem entry = this.entry;
      ItemStore store = this.holder;
      switch(this.mode) {
      case 0:
         ((ItemActionListener)store.launcher).onItemSelected(entry);
         break;
      default:
         ((ItemActionListener)store.launcher).onItemClick(view, entry);
      }

   }
}
