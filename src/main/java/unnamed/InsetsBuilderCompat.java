/*
 * Builds a WindowInsetsCompat2 on top of the platform WindowInsets.Builder. Each setter converts
 * its compat value and forwards it through InsetsBuilderApi. build applies pending base-class
 * insets, builds and wraps the platform insets, and then sets this object's insets array on the
 * result.
 */
package unnamed;

import android.view.WindowInsets;

public class InsetsBuilderCompat extends InsetsBuilderBase {
    public final WindowInsets.Builder builder;

    public InsetsBuilderCompat(WindowInsetsCompat2 windowInsetsCompat2) {
        super(windowInsetsCompat2);
        WindowInsets windowInsets = windowInsetsCompat2.toWindowInsets();
        // Seeded from the existing insets when the compat object yields platform insets; otherwise
        // it starts from an empty builder.
        this.builder = windowInsets != null ? InsetsBuilderApi.fromInsets(windowInsets) : InsetsBuilderApi.newBuilder();
    }

    @Override
    public WindowInsetsCompat2 build() {
        // applyInsets must run before builder.build so that whatever it applies is part of the
        // built insets.
        applyInsets();
        WindowInsetsCompat2 wrap = WindowInsetsCompat2.wrap(this.builder.build(), null);
        wrap.insets.setInsetsArray(this.insets);
        return wrap;
    }

    @Override
    public void setDisplayCutout(DisplayCutoutCompat cutoutWrapper) {
        WindowInsets.Builder builder = this.builder;
        // A null cutout passes null through, clearing any cutout on the builder.
        InsetsBuilderApi.setDisplayCutout(builder, cutoutWrapper != null ? cutoutWrapper.cutout : null);
    }

    @Override
    public void setMandatorySystemGestureInsets(InsetsCompat insetsCompat) {
        // Each setter calls toInsets directly, so the compat argument must not be null.
        InsetsBuilderApi.setMandatorySystemGestureInsets(this.builder, insetsCompat.toInsets());
    }

    @Override
    public void setStableInsets(InsetsCompat insetsCompat) {
        InsetsBuilderApi.setStableInsets(this.builder, insetsCompat.toInsets());
    }

    @Override
    public void setSystemGestureInsets(InsetsCompat insetsCompat) {
        InsetsBuilderApi.setSystemGestureInsets(this.builder, insetsCompat.toInsets());
    }

    @Override
    public void setSystemWindowInsets(InsetsCompat insetsCompat) {
        InsetsBuilderApi.setSystemWindowInsets(this.builder, insetsCompat.toInsets());
    }

    @Override
    public void setTappableElementInsets(InsetsCompat insetsCompat) {
        InsetsBuilderApi.setTappableElementInsets(this.builder, insetsCompat.toInsets());
    }

    /**
     * The no-argument form starts from an empty builder with no source insets.
     */
    public InsetsBuilderCompat() {
        this.builder = InsetsBuilderApi.newBuilder();
    }
}
