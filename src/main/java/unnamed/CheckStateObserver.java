/*
 * Observer that stores each new value, which must be a List, as the dialog's check states. It then
 * refreshes the dialog's views.
 */
package unnamed;

import java.util.List;

public final class CheckStateObserver implements ObserverCallback {
    public final EnvironmentTutorialDialog dialog;

    public CheckStateObserver(EnvironmentTutorialDialog dialog, byte kind) {
        this.dialog = dialog;
    }

    @Override
    public final void onChanged(Object value) {
        this.dialog.checkStates = (List) value;
        this.dialog.updateViews();
    }
}
