/*
 * Mutable holder for a single ToolbarHost reference.
 */
package unnamed;

public final class MenuPresenterEntry {
    public ToolbarHost presenter;
}
