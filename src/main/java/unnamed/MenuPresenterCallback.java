/*
 * Callback whose defaults ignore close notices and decline sub-menu openings by returning false.
 */
package unnamed;

public interface MenuPresenterCallback {
    default void notifyClosed(MenuBuilder menu, boolean allMenusAreClosing) {
    }

    default boolean notifySubMenuOpened(MenuBuilder subMenu) {
        return false;
    }
}
