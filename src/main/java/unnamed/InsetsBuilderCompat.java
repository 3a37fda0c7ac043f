package unnamed;

import android.view.WindowInsets;

public class InsetsBuilderCompat extends InsetsBuilderBase {
    public final WindowInsets.Builder builder;

    public InsetsBuilderCompat(WindowInsetsCompat2 windowInsetsCompat2) {
        super(windowInsetsCompat2);
        WindowInsets windowInsets = windowInsetsCompat2.toWindowInsets();
        this.builder = windowInsets != null ? InsetsBuilderApi.fromInsets(windowInsets) : InsetsBuilderApi.newBuilder();
    }

    @Override // unnamed.InsetsBuilderBase
    public WindowInsetsCompat2 build() {
        applyInsets();
        WindowInsetsCompat2 wrap = WindowInsetsCompat2.wrap(this.builder.build(), null);
        wrap.insets.setInsetsArray(this.insets);
        return wrap;
    }

    @Override // unnamed.InsetsBuilderBase
    public void setDisplayCutout(DisplayCutoutCompat cutoutWrapper) {
        WindowInsets.Builder builder = this.builder;
        InsetsBuilderApi.setDisplayCutout(builder, cutoutWrapper != null ? cutoutWrapper.cutout : null);
    }

    @Override // unnamed.InsetsBuilderBase
    public void setMandatorySystemGestureInsets(InsetsCompat insetsCompat) {
        InsetsBuilderApi.setMandatorySystemGestureInsets(this.builder, insetsCompat.toInsets());
    }

    @Override // unnamed.InsetsBuilderBase
    public void setStableInsets(InsetsCompat insetsCompat) {
        InsetsBuilderApi.setStableInsets(this.builder, insetsCompat.toInsets());
    }

    @Override // unnamed.InsetsBuilderBase
    public void setSystemGestureInsets(InsetsCompat insetsCompat) {
        InsetsBuilderApi.setSystemGestureInsets(this.builder, insetsCompat.toInsets());
    }

    @Override // unnamed.InsetsBuilderBase
    public void setSystemWindowInsets(InsetsCompat insetsCompat) {
        InsetsBuilderApi.setSystemWindowInsets(this.builder, insetsCompat.toInsets());
    }

    @Override // unnamed.InsetsBuilderBase
    public void setTappableElementInsets(InsetsCompat insetsCompat) {
        InsetsBuilderApi.setTappableElementInsets(this.builder, insetsCompat.toInsets());
    }

    public InsetsBuilderCompat() {
        this.builder = InsetsBuilderApi.newBuilder();
    }
}
