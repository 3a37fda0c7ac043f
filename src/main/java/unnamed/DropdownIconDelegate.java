package unnamed;

import android.view.View;
import android.widget.AutoCompleteTextView;

public final class DropdownIconDelegate {
    public AutoCompleteTextView autoCompleteView;
    public View endIconView;
    public boolean popupDirty;
    public boolean endIconChecked;

    public final void setEndIconChecked(boolean checked) {
        if (this.endIconChecked != checked) {
            this.endIconChecked = checked;
            this.endIconView.setActivated(checked);
        }
    }
}
