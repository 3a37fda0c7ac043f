/*
 * Exposes two inset sources: a compat slot and a secondary delegate.
 */
package unnamed;

public interface InsetsHolder {

    ComponentSlot getInsetsCompat();

    InsetsDelegate getSecondaryInsets();

}
