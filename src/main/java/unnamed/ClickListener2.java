/*
 * Routes a click to one of four behaviours chosen by kind, which the constructor fixes along with
 * the target object that each branch casts to its own type. Kind 0 finishes a toolbar host, 1
 * relays a dialog button press, 2 activates a navigation menu item, and any other value collapses
 * a toolbar's expanded action view.
 */
package unnamed;

import android.os.Message;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

public final class ClickListener2 implements View.OnClickListener {

    /**
     * Selects the onClick branch; target must be of the type that branch casts to, or the cast
     * throws ClassCastException.
     */
    public final byte kind;
    public final Object target;

    public ClickListener2(Object target, byte kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                ((ToolbarHost) this.target).finish();
                break;
            case 1:
                AlertDialogController target = (AlertDialogController) this.target;
                Message message;
                // Only the message registered for the clicked button is sent, and it is sent as a
                // copy from Message.obtain, so the stored template itself is never sent and serves
                // later clicks; a button with no message sends nothing here.
                if (view == target.negativeButton && (message = target.negativeMessage) != null) {
                    message = Message.obtain(message);
                } else if (view == target.positiveButton && (message = target.positiveMessage) != null) {
                    message = Message.obtain(message);
                } else {
                    message = view == target.neutralButton ? target.neutralMessage : null;
                    if (message != null) {
                        message = Message.obtain(message);
                    }
                }
                if (message != null) {
                    message.sendToTarget();
                }
                // Sent after any button message, whichever button was pressed, as message 1
                // carrying the dialog interface.
                target.dialogHandler.obtainMessage(1, target.dialogInterface).sendToTarget();
                break;
            case 2:
                MenuItemImpl itemData = ((BaseNavMenuView) view).getItemData();
                NavigationMenu navigationMenu = (NavigationMenu) this.target;
                NavigationBarPresenter presenter = navigationMenu.presenter;
                boolean performItemAction = navigationMenu.flatMenuItems.menu.performItemAction(itemData, presenter, 0);

                // The item becomes the checked one only if it is checkable and either no action
                // was performed for it or it ended up checked; a performed action that left it
                // unchecked keeps the current selection.
                if (itemData != null && itemData.isCheckable() && (!performItemAction || itemData.isChecked())) {
                    navigationMenu.setCheckedItem(itemData);
                }
                break;
            default:
                // Any kind other than 0, 1 or 2 lands here; with no expanded-menu state or no
                // expanded item there is nothing to collapse.
                ToolbarMenuState menuState = ((Toolbar) this.target).expandedMenuPresenter;
                MenuItemImpl expandedItem = null;
                if (menuState != null) {
                    expandedItem = menuState.expandedItem;
                }

                if (expandedItem != null) {
                    expandedItem.collapseActionView();
                }
        }
    }
}
