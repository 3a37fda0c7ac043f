/*
 * Concrete vector item whose copy constructor copies only the name and fill rule inherited from
 * VectorItem.
 */
package unnamed;

public final class VectorClipPath extends VectorItem {
    public VectorClipPath(VectorClipPath copy) {
        super(copy);
    }
}
