package unnamed;

import android.view.ActionProvider;

public final class ActionProviderVisibilityListener implements ActionProvider.VisibilityListener {
    public ActionProviderVisibilityListener(ActionItemWrapper wrapper, ActionProvider provider) {
        this.provider = provider;
    }

    @Override
    public final void onActionProviderVisibilityChanged(boolean z) {
        CameraConfigUtils owner = this.listener;
        // listener starts null, so nothing happens until it is assigned.
        if (owner != null) {
            iiii1I11IlI menu = ((MenuItemData) owner.target).doNotShowAgain;
            menu.lLlIIL11Li1llL1 = true;
            // The owning menu is flagged and passes true on every change, whatever the visibility
            // value.
            menu.ILIiiIiIILL(true);
        }
    }

    public CameraConfigUtils listener;

    public final ActionProvider provider;
}
