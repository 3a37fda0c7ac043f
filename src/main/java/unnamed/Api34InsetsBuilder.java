package unnamed;

/**
 * ItemChangeCallback subtype whose constructors only forward to the superclass.
 */
public final class Api34InsetsBuilder extends ItemChangeCallback {
    public Api34InsetsBuilder() {
    }

    public Api34InsetsBuilder(WindowInsetsCompat2 windowInsetsCompat) {
        super(windowInsetsCompat);
    }
}
