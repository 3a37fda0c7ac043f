package unnamed;

import android.view.View;

/**
 * One-shot listener: on attaching to a window, the view drops this listener and requests a new
 * insets pass.
 */
public final class AttachStateListener implements View.OnAttachStateChangeListener {
    @Override
    public final void onViewAttachedToWindow(View view) {
        view.removeOnAttachStateChangeListener(this);
        view.requestApplyInsets();
    }

    @Override
    public final void onViewDetachedFromWindow(View view) {
    }
}
