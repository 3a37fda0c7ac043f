/*
 * Deferred action on a list popup, chosen by kind. Kind 0 hides the list selection and asks for a
 * new layout. Any other kind shows the popup again when its list has more items than visible
 * children.
 */
package unnamed;

import android.widget.PopupWindow;

public final class PopupRunnable implements Runnable {
    public final ListPopupWindow owner;
    public final byte kind;

    public PopupRunnable(ListPopupWindow owner, byte kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void run() {
        ListPopupWindow popup = this.owner;
        switch (this.kind) {
            case 0:
                DropDownListView list = popup.dropDownList;
                // The list may be null when the popup has not been shown, so the action is then
                // skipped.
                if (list != null) {
                    list.setListSelectionHidden(true);
                    list.requestLayout();
                }
                return;
            default:
                DropDownListView view = popup.dropDownList;
                // A re-show requires an attached list, more items than visible children, and no
                // more than maxDropDownHeight children.
                if (view != null && view.isAttachedToWindow() && view.getCount() > view.getChildCount()
                        && view.getChildCount() <= popup.maxDropDownHeight) {
                    // INPUT_METHOD_NOT_NEEDED is set before show, so the re-shown popup does not
                    // bring up the keyboard.
                    popup.popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
                    popup.show();
                }
                return;
        }
    }
}
