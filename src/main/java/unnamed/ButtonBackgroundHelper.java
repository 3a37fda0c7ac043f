/*
 * Builds and maintains a button's layered background: a RippleDrawable whose content is an inset
 * layer list with a surface shape under the main shape, plus a separate white mask shape.
 * createBackground must run before the other updates, because they find the shapes by walking the
 * installed ripple. Until then getMaterialShapeLayer returns null and they do nothing. All shapes
 * share shapeAppearanceModel, so updateShapeAppearanceModel pushes a replaced model to both layers
 * and the mask. updateInsets shifts padding and can rebuild the background.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.focus.FocusRingDrawable;
import com.dalbelix.app.R;

import java.lang.ref.WeakReference;

public final class ButtonBackgroundHelper {
  public final MaterialButton button;

  /**
   * Shared by every shape created here; after replacing it, call updateShapeAppearanceModel so the
   * existing layers and the mask pick it up.
   */
  public ShaderBuilder shapeAppearanceModel;

  public int insetLeft;
  public int insetTop;
  public int insetRight;
  public int insetBottom;
  /**
   * Written into each shape's strokeWidth state field, while the stroke applied through
   * setStrokeWidth comes from strokeWidth below.
   */
  public int elevation;
  public int strokeWidth;
  public PorterDuff.Mode backgroundTintMode;
  public ColorStateList backgroundTint;
  public ColorStateList strokeColor;
  public ColorStateList rippleColor;

  public ActionHandler shapeAppearanceOverlay;

  public boolean checkable;
  public boolean stateEnabled = false;

  public boolean surfaceColorEnabled = false;
  public SpringSimulation elevationOverlay;

  public boolean shouldUpdateBackground = true;

  public RippleDrawable rippleDrawable;
  public InnerShapeDrawable rippleMask;
  public int cornerRadius;

  /**
   * Checked by updateInsets; while false, every inset change rebuilds the whole background.
   */
  public boolean backgroundInitialized = false;

  public ButtonBackgroundHelper(MaterialButton button, ShaderBuilder shapeAppearanceModel) {
    this.button = button;
    this.shapeAppearanceModel = shapeAppearanceModel;
  }

  /**
   * Re-applies elevation and stroke colour to the main layer, then the surface layer's colour,
   * which is 0 unless surfaceColorEnabled. Both layers come from the same ripple, so they are
   * either both found or both null.
   */
  public final void updateTintAndElevation() {
    int surfaceColor = 0;
    InnerShapeDrawable surfaceDrawable = getMaterialShapeLayer(false);
    InnerShapeDrawable backgroundDrawable = getMaterialShapeLayer(true);

    if (surfaceDrawable != null) {
      ColorStateList strokeColor = this.strokeColor;
      surfaceDrawable.shapeData.strokeWidth = this.elevation;
      surfaceDrawable.invalidateSelf();

      VectorDrawableState drawableState = surfaceDrawable.shapeData;
      // onStateChange is called only when the reference changes, so the new colour list is
      // resolved against the drawable's current state.
      if (drawableState.strokeColor != strokeColor) {
        drawableState.strokeColor = strokeColor;
        surfaceDrawable.onStateChange(surfaceDrawable.getState());
      }

      if (backgroundDrawable != null) {
        if (surfaceColorEnabled) {
          surfaceColor = MaterialColors.resolveColor(button.getContext(),
              CompatUtils.getRequiredThemeValue(button, R.attr.colorSurface));
        }
        backgroundDrawable.shapeData.strokeWidth = this.elevation;
        backgroundDrawable.invalidateSelf();

        ColorStateList surfaceColors = ColorStateList.valueOf(surfaceColor);
        VectorDrawableState backgroundState = backgroundDrawable.shapeData;
        if (backgroundState.strokeColor != surfaceColors) {
          backgroundState.strokeColor = surfaceColors;
          backgroundDrawable.onStateChange(backgroundDrawable.getState());
        }
      }
    }
  }

  /**
   * Each call builds new shapes and a new rippleDrawable, so layers fetched earlier through
   * getMaterialShapeLayer are no longer the ones it returns.
   */
  public final void createBackground() {
    InnerShapeDrawable materialShapeDrawable = new InnerShapeDrawable(shapeAppearanceModel);

    if (elevationOverlay != null) {
      materialShapeDrawable.setElevationOverlay(elevationOverlay);
    }
    if (shapeAppearanceOverlay != null) {
      materialShapeDrawable.shapeAppearanceOverlay = shapeAppearanceOverlay;
    }

    Context context = button.getContext();
    materialShapeDrawable.initializeWith(context);
    materialShapeDrawable.setTintList(backgroundTint);
    if (backgroundTintMode != null) {
      materialShapeDrawable.setTintMode(backgroundTintMode);
    }
    materialShapeDrawable.shapeData.strokeWidth = this.elevation;
    materialShapeDrawable.invalidateSelf();

    ColorStateList strokeColor = this.strokeColor;

    VectorDrawableState materialShapeDrawableState = materialShapeDrawable.shapeData;
    if (materialShapeDrawableState.strokeColor != strokeColor) {
      materialShapeDrawableState.strokeColor = strokeColor;
      materialShapeDrawable.onStateChange(materialShapeDrawable.getState());
    }

    InnerShapeDrawable viewBackground = new InnerShapeDrawable(shapeAppearanceModel);
    if (elevationOverlay != null) {
      viewBackground.setElevationOverlay(elevationOverlay);
    }
    // Tinted transparent; its only colour input here is the strokeColor state set below, which is
    // the theme's colorSurface when surfaceColorEnabled and otherwise 0.
    viewBackground.setTint(Color.TRANSPARENT);

    int viewBackgroundColor =
        surfaceColorEnabled ? MaterialColors.resolveColor(button.getContext(),
            CompatUtils.getRequiredThemeValue(button, R.attr.colorSurface)) : 0;
    viewBackground.shapeData.strokeWidth = this.elevation;
    viewBackground.invalidateSelf();

    ColorStateList viewBackgroundColors = ColorStateList.valueOf(viewBackgroundColor);
    VectorDrawableState viewBackgroundState = viewBackground.shapeData;
    if (viewBackgroundState.strokeColor != viewBackgroundColors) {
      viewBackgroundState.strokeColor = viewBackgroundColors;
      viewBackground.onStateChange(viewBackground.getState());
    }

    rippleMask = new InnerShapeDrawable(shapeAppearanceModel);
    if (elevationOverlay != null) {
      rippleMask.setElevationOverlay(elevationOverlay);
    }
    // A ripple mask only limits where the ripple shows, so an opaque white fill exposes the full
    // shape.
    rippleMask.setTint(Color.WHITE);

    ColorStateList sanitizedRippleColor = RippleColors.sanitize(rippleColor);

    // The order matters: getMaterialShapeLayer maps false to index 1 and true to index 0, so the
    // main shape must stay second.
    Drawable[] layers = {viewBackground, materialShapeDrawable};
    LayerDrawable background = new LayerDrawable(layers);

    // The inset values are the same ones updateInsets offsets the padding by.
    InsetDrawable insetDrawable = new InsetDrawable(background, insetLeft, insetTop, insetRight, insetBottom);

    // Passing rippleMask as the mask makes the ripple register it under android.R.id.mask, which
    // updateShapeAppearanceModel later looks up.
    rippleDrawable = new RippleDrawable(sanitizedRippleColor, insetDrawable, rippleMask);
    FocusRingDrawable.addFocusRing(context, rippleDrawable, null);
    button.setInternalBackground(rippleDrawable);

    // This runs after installation because getMaterialShapeLayer reads back through
    // rippleDrawable. The layer then takes the button's current drawable state, so state-dependent
    // colours apply at once.
    InnerShapeDrawable materialShapeLayer = getMaterialShapeLayer(false);
    if (materialShapeLayer != null) {
      materialShapeLayer.setStrokeWidth(strokeWidth);
      materialShapeLayer.setState(button.getDrawableState());
    }

    FocusRingDrawable focusRing = FocusRingDrawable.findFocusRing(button.getBackground());
    if (focusRing != null) {
      // Held weakly, so the focus ring does not keep this layer alive after a later
      // createBackground replaces it.
      focusRing.shapeDrawableRef = new WeakReference<>(materialShapeLayer);
    }
  }

  // Layer 0 of the inset layer list is the surface background, layer 1 the main shape.
  public final InnerShapeDrawable getMaterialShapeLayer(boolean returnRippleMask) {
    if (rippleDrawable != null && rippleDrawable.getNumberOfLayers() > 0) {
      // Assumes the structure built by createBackground, where ripple layer 0 is an InsetDrawable
      // around a LayerDrawable; any other structure makes these casts throw ClassCastException.
      LayerDrawable rippleLayerDrawable = (LayerDrawable) ((InsetDrawable) rippleDrawable.getDrawable(0)).getDrawable();
      return (InnerShapeDrawable) rippleLayerDrawable.getDrawable(returnRippleMask ? 0 : 1);
    }
    return null;
  }

  /**
   * The new insets are stored before createBackground runs because it reads them. Padding is then
   * shifted by each inset's change: padding start 10, old insetLeft 4 and new left 6 give 10 + 6 -
   * 4 = 12.
   */
  public final void updateInsets(int left, int top, int right, int bottom) {
    int start = button.getPaddingStart();
    int paddingTop = button.getPaddingTop();
    int end = button.getPaddingEnd();
    int paddingBottom = button.getPaddingBottom();

    int preInsetLeft = this.insetLeft;
    int preInsetTop = this.insetTop;
    int preInsetRight = this.insetRight;
    int preInsetBottom = this.insetBottom;

    this.insetLeft = left;
    this.insetTop = top;
    this.insetRight = right;
    this.insetBottom = bottom;

    if (!backgroundInitialized) {
      createBackground();
    }
    button.setPaddingRelative(start + left - preInsetLeft,
        paddingTop + top - preInsetTop,
        end + right - preInsetRight,
        paddingBottom + bottom - preInsetBottom);
  }

  public final void updateShapeAppearanceModel() {
    InnerShapeDrawable backgroundDrawable = getMaterialShapeLayer(false);
    if (backgroundDrawable != null) {
      backgroundDrawable.setShapeModel(shapeAppearanceModel);
      if (elevationOverlay != null) {
        backgroundDrawable.setElevationOverlay(elevationOverlay);
      }
    }

    InnerShapeDrawable strokeDrawable = getMaterialShapeLayer(true);
    if (strokeDrawable != null) {
      strokeDrawable.setShapeModel(shapeAppearanceModel);
      if (elevationOverlay != null) {
        strokeDrawable.setElevationOverlay(elevationOverlay);
      }
    }

    ShapeDrawableBase rippleMaskShape = null;
    Drawable maskLayer;
    // The mask is found by layer id rather than through the rippleMask field, so a mask of another
    // ShapeDrawableBase type is also updated.
    if (rippleDrawable != null
        && (maskLayer = rippleDrawable.findDrawableByLayerId(android.R.id.mask)) instanceof ShapeDrawableBase) {
      rippleMaskShape = (ShapeDrawableBase) maskLayer;
    }

    if (rippleMaskShape != null) {
      if (rippleMaskShape instanceof InnerShapeDrawable) {
        InnerShapeDrawable materialMaskShape = (InnerShapeDrawable) rippleMaskShape;
        materialMaskShape.setShapeModel(shapeAppearanceModel);
        if (elevationOverlay != null) {
          materialMaskShape.setElevationOverlay(elevationOverlay);
        }
      } else {
        // Masks that are not InnerShapeDrawable receive shapeAppearanceModel.reversed() instead of
        // the model itself.
        rippleMaskShape.setShapeAppearanceModel(shapeAppearanceModel.reversed());
      }
    }
  }
}
