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
                CheckableItem target2 = (CheckableItem) this.target;
                target2.checked = hasFocus;
                target2.refresh();
                if (!hasFocus) {
                    target2.setChecked(false);
                    target2.ignoreChange = false;
                }
        }
    }
}
