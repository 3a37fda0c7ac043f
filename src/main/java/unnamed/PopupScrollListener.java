/*
 * Scroll listener for a ListPopupWindow's list: when a touch scroll starts on a popup that uses
 * the input method and has content, it removes any pending post of the owner's hideRunnable from
 * the owner's handler and runs it at once.
 */
package unnamed;

import android.widget.AbsListView;
import android.widget.PopupWindow;

public final class PopupScrollListener implements AbsListView.OnScrollListener {
  public final ListPopupWindow owner;

  public PopupScrollListener(ListPopupWindow owner) {
    this.owner = owner;
  }

   @Override
   public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
   }

   @Override
   public final void onScrollStateChanged(AbsListView view, int scrollState) {
    ListPopupWindow listPopupWindow = this.owner;
    PopupRunnable popupRunnable = listPopupWindow.hideRunnable;
    PopupWindow popupWindow = listPopupWindow.popup;
    if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
      if (popupWindow.getInputMethodMode() == PopupWindow.INPUT_METHOD_NOT_NEEDED) {
        return;
      }
      if (popupWindow.getContentView() != null) {
        // Removing the queued callback first keeps the runnable from running a second time later
        // from the handler.
        listPopupWindow.handler.removeCallbacks(popupRunnable);
        popupRunnable.run();
      }
    }
   }
}
