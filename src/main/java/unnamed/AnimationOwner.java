/*
 * ListenerTarget subtype holding an animator and a target callback. setActivated forwards to the
 * inherited endIconView, and animation counts as running only if an animator exists and is
 * running.
 */
package unnamed;

import android.animation.Animator;

public final class AnimationOwner extends ListenerTarget {
    public interface Target {
        void setAnimating(boolean animating);
    }

    public Target target;
    public Animator animator;

    public final void setActivated(boolean activated) {
        this.endIconView.setActivated(activated);
    }

    public final boolean isAnimationRunning() {
        return this.animator != null && this.animator.isRunning();
    }
}
