/*
 * Holds action-mode and visibility flags for a container and a context bar. setUiVisible records
 * the flag, shows or hides the context view, and recomputes the container's visibility through
 * start.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.ActionBarContextView;
import androidx.appcompat.widget.ActionBarOverlayLayout;

public final class BootController {
    public final Context context;
    public final View container;
    public final ActionBarContextView contextView;
    public final ActionBarOverlayLayout overlayLayout;
    public ToolbarActionMode currentMode;
    public ToolbarActionMode finishingMode;
    public ActionModeCallback finishingCallback;
    public boolean started;
    public boolean isFinishing;
    public boolean isStarting;
    public boolean hideOnContentScroll;
    public boolean uiVisible;

    public BootController(Context context, View container, ActionBarContextView contextView,
            ActionBarOverlayLayout overlayLayout) {
        this.context = context;
        this.container = container;
        this.contextView = contextView;
        this.overlayLayout = overlayLayout;
    }

    public final void start(boolean fromSystem) {
        // The container stays visible until started is set, and after that only while uiVisible is
        // true; started true with uiVisible false gives GONE.
        container.setVisibility(!started || uiVisible ? View.VISIBLE : View.GONE);
    }

    public final void setUiVisible(boolean visible) {
        uiVisible = visible;
        contextView.setVisibility(visible ? View.VISIBLE : View.GONE);
        start(false);
    }
}
