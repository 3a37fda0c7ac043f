/*
 * Popup contract: show, dismiss, report visibility and expose its drop-down list.
 */
package unnamed;

public interface MenuPopup {
    void show();

    void dismiss();

    boolean isShowing();

    DropDownListView getListView();
}
