/*
 * Forwards touches for either an action menu item view or an overflow button, picked by mode at
 * construction; each overridden method switches on mode and casts view back to the matching type.
 * For an item, forwarding starts by invoking the item and continues only while its popup, reached
 * through the view's popup callback, is showing. For the overflow button, forwarding opens and
 * closes the owner's overflow menu.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.view.menu.ActionMenuItemView;

public final class MenuItemForwardingListener extends TouchForwardingListener {
   // 0 forwards for an ActionMenuItemView, 1 for an OverflowButton
   public final byte mode;
   public final View view;

   public MenuItemForwardingListener(ActionMenuItemView view) {
      super(view);
      this.mode = (byte)0;
      this.view = view;
   }

   public MenuItemForwardingListener(OverflowButton button, OverflowButton source) {
      // source goes to the superclass, while all owner lookups go through button.
      super(source);
      this.mode = (byte)1;
      this.view = button;
   }

   @Override
   public final boolean onForwardingStarted() {
      switch(this.mode) {
         case 0:
            ActionMenuItemView item = (ActionMenuItemView)this.view;
            MenuItemInvoker invoker = item.itemInvoker;
            // Forwarding continues only if invoking the item opened a popup that is now showing; a
            // missing invoker or a refused item stops it.
            if (invoker != null && invoker.invokeItem(item.itemData)) {
               MenuPopup popup = this.getPopup();
               return popup != null && popup.isShowing();
            } else {
               return false;
            }
         default:
            ((OverflowButton)this.view).owner.showOverflowMenu();
            return true;
      }
   }

   @Override
   public final MenuPopup getPopup() {
      switch(this.mode) {
         case 0:
            AbstractMarker token = ((ActionMenuItemView)this.view).popupCallback;
            MenuPopup delegate = null;
            // Any missing link in the chain from callback to host activity to popup leaves the
            // result null.
            if (token != null) {
               MenuPopupBase popup = ((MenuPopupCallback)token).hostActivity.actionPopup;
               if (popup != null) {
                  delegate = popup.getMenuPopup();
               }
            }

            return delegate;
         default:
            MenuPopupBase popup = ((OverflowButton)this.view).owner.overflowPopup;
            return popup != null ? popup.getMenuPopup() : null;
      }
   }

   @Override
   public boolean onForwardingStopped() {
      switch(this.mode) {
         case 1:
            ExpandedActionView owner = ((OverflowButton)this.view).owner;
            // An open request is still pending, so keep forwarding
            if (owner.pendingOpen != null) {
               return false;
            } else {
               owner.hideOverflowMenu();
               return true;
            }
         default:
            return super.onForwardingStopped();
      }
   }
}
