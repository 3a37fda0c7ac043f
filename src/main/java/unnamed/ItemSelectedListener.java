/*
 * When the owner's dropdown reports a real position (not -1, AdapterView.INVALID_POSITION) and its
 * list exists, turns off the list's hidden-selection flag; an empty selection is ignored.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

public final class ItemSelectedListener implements AdapterView.OnItemSelectedListener {
    public final ListPopupWindow owner;

    public ItemSelectedListener(ListPopupWindow owner) {
        this.owner = owner;
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long id) {
        DropDownListView list = this.owner.dropDownList;
        if (position != -1 && list != null) {
            list.setListSelectionHidden(false);
        }
    }

    @Override
    public final void onNothingSelected(AdapterView parent) {
    }
}
