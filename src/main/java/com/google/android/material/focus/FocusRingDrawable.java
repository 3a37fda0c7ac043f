/*
 * Draws a rounded outline stroke around its bounds that fades in while the state includes focused
 * and fades out otherwise, with pressed forcing it off. addFocusRing appends one such layer to a
 * LayerDrawable background, and findFocusRing searches nested layers first so addFocusRing never
 * adds a second ring. onStateChange picks the paint color for the state and starts a 150 ms
 * animation of the ALPHA property toward 1 or 0, while draw scales the stroke by focusRingAlpha,
 * the color's own alpha and the alpha given to setAlpha. Corner radius comes from the outline of
 * the drawable held in shapeDrawableRef, or is zero without one.
 */
package com.google.android.material.focus;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import java.lang.ref.WeakReference;

import unnamed.FocusRingAlphaProperty;

public final class FocusRingDrawable extends Drawable {
    public static final FocusRingAlphaProperty ALPHA = new FocusRingAlphaProperty("focusRingAlpha");
    /**
     * Held weakly so the ring does not keep the shape alive; a cleared or unset reference gives
     * square corners in draw.
     */
    public WeakReference<Drawable> shapeDrawableRef;
    /**
     * Fade fraction read by draw; at 0 or below nothing is drawn, and it starts at 0, so the ring
     * stays hidden until a focused state arrives.
     */
    public float focusRingAlpha;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final ColorStateList ringColor;
    public final float strokeWidth;
    public ObjectAnimator animator;
    public boolean focused;
    /**
     * Alpha from setAlpha, 0 to 255, applied on top of the color's alpha and the fade fraction.
     */
    public int baseAlpha = 255;

    public FocusRingDrawable(Context context, ColorStateList ringColor) {
        // A null list falls back to one fixed color for every state.
        this.ringColor = ringColor != null ? ringColor : ColorStateList.valueOf(0xFF3C64A8);
        // Two density-independent pixels: at density 3 the stroke is 6 px wide.
        this.strokeWidth = 2 * context.getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
    }

    public static void addFocusRing(Context context, Drawable background, ColorStateList ringColor) {
        // Only LayerDrawable backgrounds get a ring, and only when none is among their layers, so
        // calling this again on the same background adds nothing.
        if (background instanceof LayerDrawable && findFocusRing(background) == null) {
            ((LayerDrawable) background).addLayer(new FocusRingDrawable(context, ringColor));
        }
    }

    /**
     * Depth-first: returns the drawable itself if it is a ring, otherwise the first ring found in
     * layer order, descending into nested LayerDrawables; null when there is none or the drawable
     * is null.
     */
    public static FocusRingDrawable findFocusRing(Drawable drawable) {
        if (drawable instanceof FocusRingDrawable) {
            return (FocusRingDrawable) drawable;
        }
        if (drawable instanceof LayerDrawable) {
            LayerDrawable layers = (LayerDrawable) drawable;
            for (int i = 0; i < layers.getNumberOfLayers(); i++) {
                FocusRingDrawable found = findFocusRing(layers.getDrawable(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    public boolean isStateful() {
        // Reporting stateful makes state changes on the host reach onStateChange.
        return true;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        boolean nowFocused = false;
        // Pressed wins whatever the order: both {focused, pressed} and {pressed, focused} end
        // unfocused, because pressed resets the flag and stops the scan.
        for (int s : state) {
            if (s == android.R.attr.state_focused) {
                nowFocused = true;
            } else if (s == android.R.attr.state_pressed) {
                nowFocused = false;
                break;
            }
        }
        // The color is refreshed on every state change, even when focus stays the same, so
        // per-state colors still apply.
        paint.setColor(ringColor.getColorForState(state, ringColor.getDefaultColor()));
        if (nowFocused == focused) {
            return false;
        }
        focused = nowFocused;
        if (animator != null) {
            // Cancelling first keeps two fades from writing at once; with a single target value
            // the new animator starts from the property's current value, so a reversed fade
            // continues from where it stopped.
            animator.cancel();
        }
        animator = ObjectAnimator.ofFloat(this, ALPHA, nowFocused ? 1f : 0f);
        animator.setDuration(150);
        animator.start();
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        // Fully faded rings draw nothing and skip the Outline allocation.
        if (focusRingAlpha <= 0f) {
            return;
        }
        Rect bounds = getBounds();
        float radius = 0f;
        Drawable shape = shapeDrawableRef == null ? null : shapeDrawableRef.get();
        if (shape != null) {
            Outline outline = new Outline();
            shape.getOutline(outline);
            // Outline.getRadius is negative when no rounded rect was set, so the max turns that
            // into square corners.
            radius = Math.max(0f, outline.getRadius());
        }
        int color = paint.getColor();
        // Combines three alphas: color alpha 255, fade 0.5 and baseAlpha 128 give 255 * 0.5 * 128
        // / 255 = 64.
        paint.setAlpha((int) ((color >>> 24) * focusRingAlpha * baseAlpha / 255f));
        // A stroke straddles its path, so insetting by half its width keeps the whole line inside
        // the bounds.
        float inset = strokeWidth / 2;
        canvas.drawRoundRect(new RectF(bounds.left + inset, bounds.top + inset, bounds.right - inset, bounds.bottom - inset), radius, radius, paint);
        // Restoring the color keeps the next draw from compounding the alpha reduction.
        paint.setColor(color);
    }

    @Override
    public void setAlpha(int alpha) {
        baseAlpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter filter) {
        paint.setColorFilter(filter);
    }

    @Override
    public int getOpacity() {
        // Translucent because only an outline is painted and its alpha varies.
        return PixelFormat.TRANSLUCENT;
    }
}
