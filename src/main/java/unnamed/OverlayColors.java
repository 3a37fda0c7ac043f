/*
 * Reads the theme's elevation-overlay switch, overlay and accent colours, surface colour, and the
 * display density once at construction, falling back to false or 0 where the theme lacks them.
 */
package unnamed;

import android.content.Context;

import com.dalbelix.app.R;

public final class OverlayColors {
  /**
   * Rounds to 5.
   */
  public static final int defaultElevation = (int) Math.round(5.1000000000000005d);
  public final boolean overlayEnabled;
  public final int overlayColor;
  public final int overlayAccentColor;
  public final int surfaceColor;
  public final float density;

  public OverlayColors(Context context) {
    // Locals are read first and assigned at the end, so every final field is set together.
    boolean enabled = CompatUtils.getThemeBoolean(context.getTheme(), R.attr.elevationOverlayEnabled, false);
    int overlayColor = MaterialColors.getThemeColor(context, R.attr.elevationOverlayColor, 0);
    int overlayAccentColor = MaterialColors.getThemeColor(context, R.attr.elevationOverlayAccentColor, 0);
    int surfaceColor = MaterialColors.getThemeColor(context, R.attr.colorSurface, 0);
    float density = context.getResources().getDisplayMetrics().density;
    overlayEnabled = enabled;
    this.overlayColor = overlayColor;
    this.overlayAccentColor = overlayAccentColor;
    this.surfaceColor = surfaceColor;
    this.density = density;
  }
}
