/*
 * Shared constant state for InnerShapeDrawable, holding the shape, overlay, colors, tint, stroke,
 * alpha, scale and shadow settings. newDrawable builds a drawable over this state object, and the
 * copy constructor duplicates the state field by field.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class VectorDrawableState extends Drawable.ConstantState {
   public PorterDuff.Mode tintMode = PorterDuff.Mode.SRC_IN;
   public Paint.Style paintStyle = Paint.Style.FILL_AND_STROKE;
   public ShaderBuilder shape;
   public OverlayColors overlay;
   public ColorStateList fillColor = null;
   public ColorStateList strokeColor = null;
   public ColorStateList tintList = null;
   public Rect padding = null;
   public float strokeWidth;
   public int alpha = 255;
   public float scale = 1.0F;
   public float interpolation = 1.0F;
   public int shadowRadius = 0;
   public float elevation = 0.0F;
   public float translationZ = 0.0F;
   public int shadowOffset = 0;

   public VectorDrawableState(ShaderBuilder shape) {
      this.shape = shape;
      this.overlay = null;
   }

   /**
    * References are copied, so the shape, overlay and color lists stay shared with the other
    * state; only padding gets a new Rect, so editing one state's padding leaves the other's
    * unchanged.
    */
   public VectorDrawableState(VectorDrawableState other) {
      this.shape = other.shape;
      this.overlay = other.overlay;
      this.strokeWidth = other.strokeWidth;
      this.fillColor = other.fillColor;
      this.strokeColor = other.strokeColor;
      this.tintMode = other.tintMode;
      this.tintList = other.tintList;
      this.alpha = other.alpha;
      this.scale = other.scale;
      this.shadowRadius = other.shadowRadius;
      this.interpolation = other.interpolation;
      this.elevation = other.elevation;
      this.translationZ = other.translationZ;
      this.shadowOffset = other.shadowOffset;
      this.paintStyle = other.paintStyle;
      Rect otherPadding = other.padding;
      if(otherPadding != null) {
         this.padding = new Rect(otherPadding);
      }

   }

   @Override
   public final int getChangingConfigurations() {
      // Returning 0 reports no configuration-dependent values held by this state.
      return 0;
   }

   @Override
   public Drawable newDrawable() {
      InnerShapeDrawable drawable = new InnerShapeDrawable(this);
      // Both flags are set on every new drawable, and each drawable refers to this same state
      // object rather than a copy of it.
      drawable.mutate = true;
      drawable.pathDirty = true;
      return drawable;
   }
}
