/*
 * Holds a dropdown text view and a popup-dirty flag; setEndIconChecked does nothing.
 */
package unnamed;

import android.widget.AutoCompleteTextView;

public final class DropdownIconDelegate {
    public AutoCompleteTextView autoCompleteView;
    public boolean popupDirty;

    public final void setEndIconChecked(boolean checked) {
    }
}
