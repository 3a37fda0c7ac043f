/*
 * Animator listener whose behaviour is picked by a kind code. On repeat, kind 0 advances the
 * colour position of a circular or spinner animator, and kind 4 advances a loading animator's
 * step. On end, only kind 1 acts: it cancels and resets the owner, then notifies its
 * AnimationHost.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class AnimationListener extends AnimatorListenerAdapter {
    public final AnimatorBase owner;
    public final byte kind;

    public AnimationListener(AnimatorBase owner, byte kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void onAnimationRepeat(Animator animation) {
        switch (this.kind) {
            case 0:
                if (this.owner instanceof CircularProgressAnimator) {
                    CircularProgressAnimator circular = (CircularProgressAnimator) this.owner;
                    int[] colors = circular.spec.indicatorColors;
                    // Wraps around the colour list. For example, with 3 colours index 2 becomes
                    // (2+1)%3 = 0, and segment 0 takes colours[0].
                    circular.segmentIndex = (circular.segmentIndex + 1) % colors.length;
                    circular.segments.get(0).color = colors[circular.segmentIndex];
                } else {
                    SpinnerAnimator spinner = (SpinnerAnimator) this.owner;
                    // Moves four places per repeat. For example, with 3 colours 1 becomes (1+4)%3
                    // = 2.
                    spinner.currentSegment = (spinner.currentSegment + 4) % spinner.spec.indicatorColors.length;
                }
                return;
            case 4:
                LoadingAnimator loading = (LoadingAnimator) this.owner;
                loading.step = (loading.step + 1) % loading.spec.indicatorColors.length;
                loading.initialized = true;
                return;
            default:
                return;
        }
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        if (this.kind != 1) {
            return;
        }
        AnimatorBase owner = this.owner;
        owner.cancel();
        owner.resetAnimation();
        // Circular animators supply their callback field and every other owner is cast to
        // SpinnerAnimator for its listener; a null listener is skipped.
        AnimationHost listener = owner instanceof CircularProgressAnimator
                ? ((CircularProgressAnimator) owner).callback : ((SpinnerAnimator) owner).listener;
        if (listener != null) {
            listener.onDrawableEnd(owner.drawable);
        }
    }
}
