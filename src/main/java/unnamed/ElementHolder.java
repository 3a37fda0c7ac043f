/*
 * Holds one ItemStore reference, set once at construction.
 */
package unnamed;

public final class ElementHolder {

    public final ItemStore element;

    public ElementHolder(final ItemStore element) {
        this.element = element;
    }

}
