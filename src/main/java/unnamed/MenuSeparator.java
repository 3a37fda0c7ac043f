/*
 * Item with no menu, id or title; NavigationMenu skips it when building item views.
 */
package unnamed;

public final class MenuSeparator extends MenuItemImpl {
    public MenuSeparator() {
        super(null, 0, 0, 0, null);
    }
}
