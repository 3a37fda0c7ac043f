/*
 * Reacts to focus changes in one of two ways chosen by kind: kind 0 copies whether an animation is
 * running into the activated state, and any other kind copies focus into a checkable item.
 */
package unnamed;

import android.view.View;

public final class FocusChangeListener implements View.OnFocusChangeListener {

    public final byte kind;
    public final ListenerTarget target;

    public FocusChangeListener(ListenerTarget target, byte kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        switch (kind) {
            case 0:
                AnimationOwner target = (AnimationOwner) this.target;
                target.setActivated(target.isAnimationRunning());
                break;
            default:
                CheckableItem item = (CheckableItem) this.target;
                // The flag is stored and refresh runs before the unfocused case clears the check
                // and resets ignoreChange, so refresh sees the new focus state.
                item.checked = hasFocus;
                item.refresh();
                if (!hasFocus) {
                    item.setChecked(false);
                    item.ignoreChange = false;
                }
        }
    }
}
