/*
 * Sets the target's animating flag on animator start and end. The byte kind picks the event: kind
 * 0 sets the flag to true on start, kind 1 sets it to false on end, and every other event goes to
 * the adapter's default.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class AnimatorStateListener extends AnimatorListenerAdapter {
     public final AnimationOwner owner;
    /**
     * Either 0 or 1 has an effect; with any other value, both events fall through to the adapter.
     */
    public final byte kind;

    public AnimatorStateListener(AnimationOwner owner, byte kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override 
    public void onAnimationEnd(Animator animator) {
        switch (this.kind) {
            case 1:
                this.owner.target.setAnimating(false);
                return;
            default:
                super.onAnimationEnd(animator);
                return;
        }
    }

    @Override 
    public void onAnimationStart(Animator animator) {
        switch (this.kind) {
            case 0:
                this.owner.target.setAnimating(true);
                return;
            default:
                super.onAnimationStart(animator);
                return;
        }
    }
}
