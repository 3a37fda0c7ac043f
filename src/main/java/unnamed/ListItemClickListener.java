/*
 * Forwards list item clicks in an alert dialog to the controller's list click listener, if one is
 * set, then dismisses the dialog only when no item is checked.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

public final class ListItemClickListener implements AdapterView.OnItemClickListener {
    public final AlertDialogController controller;

    public ListItemClickListener(AlertDialogController controller) {
        this.controller = controller;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        AlertDialogController alert = this.controller;
        if (alert.listClickListener != null) {
            alert.listClickListener.onClick(alert.dialogInterface, position);
        }
        // A checkedItem below zero closes the dialog after the click; 0 or more keeps it open.
        if (alert.checkedItem < 0) {
            alert.dialogInterface.dismiss();
        }
    }
}
