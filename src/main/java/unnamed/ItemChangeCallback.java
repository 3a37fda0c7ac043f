package unnamed;

public class ItemChangeCallback extends InsetsBuilderCompat {

    public ItemChangeCallback() {
    }

    public ItemChangeCallback(WindowInsetsCompat2 windowInsetsCompat) {
        super(windowInsetsCompat);
    }

    @Override
    public void onInserted(int i, InsetsCompat insetsCompat) {
        // An inserted entry writes insets that ignore visibility, for the mapped type mask.
        WindowInsetsHelper.setIgnoringVisibilityInsets(windowInsetsBuilder,
                InsetsTypeMap.toTypeMask(i), insetsCompat.toInsets());
    }

    @Override
    public void onRemoved(int i, InsetsCompat insetsCompat) {
        // A removed entry writes the regular insets for the same mapped mask.
        WindowInsetsHelper.setInsets(windowInsetsBuilder, InsetsTypeMap.toTypeMask(i),
                insetsCompat.toInsets());
    }
}
