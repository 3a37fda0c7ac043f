package unnamed;

public class ItemChangeCallback extends InsetsBuilderCompat {

    public ItemChangeCallback() {
    }

    public ItemChangeCallback(WindowInsetsCompat2 windowInsetsCompat) {
        super(windowInsetsCompat);
    }

    @Override
    public void setInsetsIgnoringVisibility(int i, InsetsCompat insetsCompat) {
        // Writes insets that ignore visibility, for the mapped type mask.
        WindowInsetsHelper.setIgnoringVisibilityInsets(builder,
                InsetsTypeMap.toPlatform(i), insetsCompat.toInsets());
    }

    @Override
    public void setInsets(int i, InsetsCompat insetsCompat) {
        // Writes the regular insets for the same mapped mask.
        WindowInsetsHelper.setInsets(builder, InsetsTypeMap.toPlatform(i),
                insetsCompat.toInsets());
    }
}
