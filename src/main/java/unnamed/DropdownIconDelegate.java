package unnamed;

import android.view.View;
import android.widget.AutoCompleteTextView;

public final class DropdownIconDelegate {
    public final AutoCompleteTextView autoCompleteView;
    public final View endIconView;
    public boolean popupDirty;
    public boolean endIconChecked;

    public DropdownIconDelegate(AutoCompleteTextView autoCompleteView, View endIconView) {
        this.autoCompleteView = autoCompleteView;
        this.endIconView = endIconView;
    }

    public final void setEndIconChecked(boolean checked) {
        if (this.endIconChecked != checked) {
            this.endIconChecked = checked;
            this.endIconView.setActivated(checked);
        }
    }
}
