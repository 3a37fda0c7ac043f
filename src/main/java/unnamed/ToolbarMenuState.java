/*
 * Mutable holder pairing a MenuBuilder with a MenuItemImpl; no behaviour of its own.
 */
package unnamed;

public final class ToolbarMenuState {
    public MenuBuilder menu;
    public MenuItemImpl expandedItem;
}
