/*
 * Connects a sub-menu to its dialog. List clicks run the matching item, the back key closes the
 * menu, other keys go to shortcuts, and closing or dismissing keeps dialog and presenter in sync.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

public final class MenuDialogHelper implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener, MenuPresenterCallback, ListCallback {
    public SubMenuBuilder menu;
    public ListMenuPresenter presenter;
    public Dialog dialog;

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // The clicked list position is turned into an item through the presenter's adapter, then
        // performed by the sub-menu with no extra flags.
        this.menu.performItemAction(this.presenter.adapter.getItem(which), null, 0);
    }

    @Override
    public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        // Only the key release of an uncancelled back press closes the menu. Key-down and
        // cancelled events fall through to shortcut matching.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
            this.menu.close(true);
            dialogInterface.dismiss();
            return true;
        }
        return this.menu.performShortcut(keyCode, event, 0);
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        this.presenter.onCloseMenu(this.menu, true);
    }

    @Override
    public final void notifyClosed(MenuBuilder closed, boolean allMenusAreClosing) {
        // The dialog is closed when this sub-menu or every menu closes. A null dialog is skipped.
        if ((allMenusAreClosing || closed == this.menu) && this.dialog != null) {
            this.dialog.dismiss();
        }
    }
}
