/*
 * Reads a progress indicator's sizes, insets, direction and colors from styled attributes, once,
 * in the constructor. The size is either a pixel dimension capped at half of indicatorSize or a
 * fraction capped at 0.5, and usesFractionSize records which was read. Colors come from an array
 * reference, a single color or the theme's colorPrimary, in that order of preference. The track
 * color defaults to the first indicator color with the theme's disabledAlpha applied.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.dalbelix.app.R;

public abstract class ProgressIndicatorSpec {
  public int indicatorDirection;
  public int indicatorSpacing;
  public float progressScale;
  public float startFraction;
  public float endFraction;
  public int trackInset;
  public int showInsetSize;
  public int hideInsetSize;
  public int indicatorInset;
  public int trackGapSize;
  public boolean usesFractionSize;
  public float sizeFraction;
  public int indicatorMaxDimension;
  public int indicatorSize;
  public int[] indicatorColors = new int[0];
  public int trackColor;

  public ProgressIndicatorSpec(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    int trackThickness = context.getResources().getDimensionPixelSize(R.dimen.mtrl_progress_track_thickness);
    int[] FALLBACK_COLOR_RESOURCE_IDS = new int[0];
    ColorResolver.recordStyle(context, attrs, defStyleAttr, defStyleRes);
    int[] PROGRESS_INDICATOR = StyleableIds.ProgressIndicator;
    ColorResolver.resolveStyle(context, attrs, PROGRESS_INDICATOR, defStyleAttr, defStyleRes, FALLBACK_COLOR_RESOURCE_IDS);
    TypedArray a = context.obtainStyledAttributes(attrs, PROGRESS_INDICATOR, defStyleAttr, defStyleRes);
    // Attribute 10 falls back to the track thickness dimension.
    this.indicatorSize = CompatUtils.getDimensionPixelSizeCompat(context, a, 10, trackThickness);
    // Attribute 9 may be a dimension or a fraction. If it is absent or of another type,
    // indicatorMaxDimension and sizeFraction stay 0 and usesFractionSize stays false.
    TypedValue value = a.peekValue(9);
    boolean typeDimension = value != null && value.type == TypedValue.TYPE_DIMENSION;
    boolean typeFraction = value != null && value.type == TypedValue.TYPE_FRACTION;
    if (typeDimension) {
      // For example, 40px with indicatorSize 60 gives min(40, 30) = 30.
      this.indicatorMaxDimension = Math.min(
          TypedValue.complexToDimensionPixelSize(value.data, a.getResources().getDisplayMetrics()),
          this.indicatorSize / 2);
      this.usesFractionSize = false;
    } else if (typeFraction) {
      // getFraction(1, 1) returns the raw fraction, so 75% gives 0.75, which is capped to 0.5.
      this.sizeFraction = Math.min(value.getFraction(1.0f, 1.0f), 0.5f);
      this.usesFractionSize = true;
    }
    this.indicatorInset = a.getInt(6, 0);
    this.indicatorDirection = a.getInt(1, 0);
    this.trackGapSize = a.getDimensionPixelSize(4, 0);
    // Attribute 15 is the shared default for the show and hide insets. Math.abs turns negative
    // values positive.
    int defaultTrackInset = Math.abs(a.getDimensionPixelSize(15, 0));
    this.showInsetSize = Math.abs(a.getDimensionPixelSize(16, defaultTrackInset));
    this.hideInsetSize = Math.abs(a.getDimensionPixelSize(17, defaultTrackInset));
    this.trackInset = Math.abs(a.getDimensionPixelSize(11, 0));
    this.indicatorSpacing = a.getDimensionPixelSize(14, 0);
    this.progressScale = a.getFloat(2, 1.0f);
    this.startFraction = a.getFloat(13, 0.1f);
    // When unset, the start and end fractions default to 0.1 and 0.9.
    this.endFraction = a.getFloat(12, 0.9f);
    int defaultColor = -1;
    // With no value, the theme's colorPrimary is used. A non-reference value is read as one color.
    // A reference is loaded as an int array, and an empty array goes to throwIllegalArgument.
    if (!a.hasValue(3)) {
      this.indicatorColors = new int[]{
          MaterialColors.getThemeColor(context, R.attr.colorPrimary, defaultColor)
      };
    } else if (a.peekValue(3).type != TypedValue.TYPE_REFERENCE) {
      this.indicatorColors = new int[]{a.getColor(3, defaultColor)};
    } else {
      this.indicatorColors = context.getResources().getIntArray(a.getResourceId(3, defaultColor));
      if (this.indicatorColors.length == 0) {
        WindowInsetsApplier.throwIllegalArgument(
            "indicatorColors cannot be empty when indicatorColor is not used.");
      }
    }
    if (a.hasValue(8)) {
      this.trackColor = a.getColor(8, defaultColor);
    } else {
      this.trackColor = this.indicatorColors[0];
      TypedArray disabledAlphaAttr = context.getTheme().obtainStyledAttributes(
          new int[]{android.R.attr.disabledAlpha});
      float fallbackDisabledAlpha = 0.2f;
      float disabledAlpha = disabledAlphaAttr.getFloat(0, fallbackDisabledAlpha);
      disabledAlphaAttr.recycle();
      // With disabledAlpha 0.38 this gives (int) 96.9 = 96. The 0.2 fallback gives 51.
      int trackAlpha = (int) (disabledAlpha * 255.0f);
      this.trackColor = MaterialColors.applyAlpha(this.trackColor, trackAlpha);
    }
    a.recycle();
  }

  public boolean isHalfSized() {
    // Exact float comparison works because the cap in the constructor sets exactly 0.5 for any
    // fraction of 0.5 or more.
    return usesFractionSize && sizeFraction == 0.5f;
  }

  public final int getIndicatorSize() {
    // In fraction mode, indicatorSize 100 with sizeFraction 0.25 gives 25; otherwise the capped
    // pixel dimension is returned.
    return usesFractionSize ? (int) ((float) indicatorSize * sizeFraction) : indicatorMaxDimension;
  }

  public final boolean hasInsetForState(boolean shown) {
    // True only when trackInset is positive and the inset for the requested state is also
    // positive.
    boolean hasInsetForHide = this.trackInset > 0 && !shown && this.hideInsetSize > 0;
    boolean hasInsetForShow = this.trackInset > 0 && shown && this.showInsetSize > 0;
    return hasInsetForHide || hasInsetForShow;
  }

  public void validateTrackGapSize() {
    // Only a negative gap size is rejected; zero passes.
    if (this.trackGapSize >= 0) {
      return;
    }
    WindowInsetsApplier.throwIllegalArgument(
        "indicatorTrackGapSize must be >= 0.");
  }
}
