/*
 * Callback that takes a menu item and answers with a boolean.
 */
package unnamed;

public interface MenuItemInvoker {
    boolean invokeItem(MenuItemImpl item);
}
