package unnamed;

import android.animation.Animator;
import android.view.View;

public final class AnimationOwner extends ListenerTarget {
    public interface Target {
        void setAnimating(boolean animating);
    }

    public final Target target;
    public Animator animator;

    public AnimationOwner(View endIconView, Target target) {
        super(endIconView);
        this.target = target;
    }

    public final void setActivated(boolean activated) {
        this.endIconView.setActivated(activated);
    }

    public final boolean isAnimationRunning() {
        return this.animator != null && this.animator.isRunning();
    }
}
