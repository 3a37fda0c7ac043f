/*
 * Draws a progress indicator as a track plus coloured segments, either as a ring when the spec is
 * an AnimationSpec or as a horizontal bar. The animator registers this drawable at construction
 * and owns the segments list that each draw reads. start and stop drive that animator and keep the
 * running flag in step, and visibility changes call them.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

public class IndicatorDrawable extends Drawable implements Animatable {
    public final ProgressIndicatorSpec spec;
    public final AnimatorBase animator;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF rect = new RectF();
    public int alpha = 255;
    public boolean running;

    public IndicatorDrawable(ProgressIndicatorSpec spec, AnimatorBase animator) {
        this.spec = spec;
        this.animator = animator;
        animator.registerDrawable(this);
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        boolean changed = super.setVisible(visible, restart);
        if (!visible) {
            stop();
        } else if (changed || restart) {
            start();
        }
        return changed;
    }

    @Override
    public void start() {
        // Resetting first makes each start begin from the animator's initial state rather than
        // resuming.
        this.animator.resetAnimation();
        this.animator.startAnimation();
        this.running = true;
    }

    @Override
    public void stop() {
        this.animator.cancel();
        this.running = false;
    }

    @Override
    public boolean isRunning() {
        return this.running;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (bounds.isEmpty()) {
            return;
        }
        boolean circular = this.spec instanceof AnimationSpec;
        // For a ring, the width is capped at half the smaller side. For example, bounds of 100x60
        // with indicatorSize 10 give min(10, 30) = 10. For a bar, it is capped at the bounds
        // height.
        float thickness = Math.min(this.spec.indicatorSize, circular ? Math.min(bounds.width(), bounds.height()) / 2 : bounds.height());
        this.paint.setStyle(circular ? Paint.Style.STROKE : Paint.Style.FILL);
        this.paint.setStrokeWidth(thickness);
        this.paint.setColor(this.spec.trackColor);
        // Combines the drawable alpha with the colour's own alpha. For example, alpha 128 with an
        // opaque colour gives 128*255/255 = 128.
        this.paint.setAlpha(this.alpha * android.graphics.Color.alpha(this.spec.trackColor) / 255);
        if (circular) {
            // Insetting by half the stroke keeps the ring's stroke inside the bounds.
            float inset = thickness / 2.0f;
            this.rect.set(bounds.left + inset, bounds.top + inset, bounds.right - inset, bounds.bottom - inset);
            canvas.drawOval(this.rect, this.paint);
        } else {
            float top = bounds.centerY() - thickness / 2.0f;
            this.rect.set(bounds.left, top, bounds.right, top + thickness);
            canvas.drawRect(this.rect, this.paint);
        }
        for (SegmentState segment : this.animator.segments) {
            this.paint.setColor(segment.color);
            this.paint.setAlpha(this.alpha * android.graphics.Color.alpha(segment.color) / 255);
            float start = Math.max(0.0f, Math.min(1.0f, segment.startFraction));
            float end = Math.max(0.0f, Math.min(1.0f, segment.endFraction));
            if (circular) {
                float sweep = (segment.endFraction - segment.startFraction) * 360.0f;
                // Subtracting 90 degrees puts fraction 0 at the top, since drawArc measures from
                // three o'clock. The ring uses the raw fractions, while the bar uses the clamped
                // ones.
                canvas.drawArc(this.rect, segment.rotationDegree + segment.startFraction * 360.0f - 90.0f, sweep, false, this.paint);
            } else if (end > start) {
                float width = bounds.width();
                float half = segment.gapSize / 2.0f;
                // Half the gap is trimmed from each end. For example, width 200, fractions 0.25 to
                // 0.5 and gap 4 give x from 52 to 98.
                canvas.drawRect(bounds.left + start * width + half, this.rect.top, bounds.left + end * width - half, this.rect.bottom, this.paint);
            }
        }
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        this.paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicHeight() {
        return this.spec.indicatorSize;
    }
}
