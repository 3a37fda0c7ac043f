package unnamed;

public class ItemChangeCallback extends InsetsBuilderCompat {

    public ItemChangeCallback() {
    }

    public ItemChangeCallback(WindowInsetsCompat2 windowInsetsCompat) {
        super(windowInsetsCompat);
    }

    @Override
    public void setInsetsIgnoringVisibility(int typeMask, InsetsCompat insets) {
        // Writes insets that ignore visibility, for the mapped type mask.
        WindowInsetsHelper.setIgnoringVisibilityInsets(builder,
                InsetsTypeMap.toPlatform(typeMask), insets.toInsets());
    }

    @Override
    public void setInsets(int typeMask, InsetsCompat insets) {
        // Writes the regular insets for the same mapped mask.
        WindowInsetsHelper.setInsets(builder, InsetsTypeMap.toPlatform(typeMask),
                insets.toInsets());
    }
}
