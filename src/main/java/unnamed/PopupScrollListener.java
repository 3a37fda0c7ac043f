package unnamed;

import android.widget.AbsListView;
import android.widget.PopupWindow;

public final class PopupScrollListener implements AbsListView.OnScrollListener {
  public final ListPopupWindow owner;

  public PopupScrollListener(ListPopupWindow listPopupWindow) {
    this.owner = listPopupWindow;
  }

   @Override
   public final void onScroll(AbsListView view, int i, int i2, int i3) {
   }

   @Override
   public final void onScrollStateChanged(AbsListView absListView, int i) {
    ListPopupWindow listPopupWindow = this.owner;
    PopupRunnable popupRunnable = listPopupWindow.hideRunnable;
    PopupWindow popupWindow = listPopupWindow.popup;
    if (i == 1) {
      if (popupWindow.getInputMethodMode() == 2) {
        return;
      }
      if (popupWindow.getContentView() != null) {
        listPopupWindow.handler.removeCallbacks(popupRunnable);
        popupRunnable.run();
      }
    }
   }
}
