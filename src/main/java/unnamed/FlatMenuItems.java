/*
 * Flattens a MenuBuilder into one list: each sub-menu's header is followed by its items, and
 * groups are bounded by MenuSeparator objects. While flattening, it counts items for sizing. The
 * constructor rebuilds once, and rebuild must be called again after the menu changes, because the
 * list and counts are not kept in sync otherwise.
 */
package unnamed;

import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;

public final class FlatMenuItems {
    /**
     * Holds menu items and MenuSeparator objects mixed, so positions passed to getItem count
     * separators too.
     */
    public final ArrayList items;
    public final MenuBuilder menu;
    /**
     * totalCount counts real items only, excluding sub-menu headers and separators. visibleCount
     * counts the visible ones, and visibleTopLevelCount counts only visible items that are not
     * inside a sub-menu.
     */
    public int totalCount = 0;
    public int visibleCount = 0;
    public int visibleTopLevelCount = 0;

    public FlatMenuItems(MenuBuilder optionsMenu) {
        this.menu = optionsMenu;
        this.items = new ArrayList();
        rebuild();
    }

    public final MenuItem getItem(int i) {
        return (MenuItem) this.items.get(i);
    }

    // Flattens the menu into a single list; sub-menus are framed by MenuSeparator entries.
    public final void rebuild() {
        ArrayList arrayList = this.items;
        arrayList.clear();
        this.totalCount = 0;
        this.visibleCount = 0;
        this.visibleTopLevelCount = 0;
        int i2 = 0;
        while (true) {
            MenuBuilder optionsMenu = this.menu;
            if (i2 >= optionsMenu.menuItems.size()) {
                break;
            }
            MenuItem item = optionsMenu.getItem(i2);
            if (item.hasSubMenu()) {
                // A leading separator is added only for a visible sub-menu with something before
                // it that is not already a separator, so adjacent sub-menus share one separator.
                if (!arrayList.isEmpty() && !(arrayList.get(arrayList.size() - 1) instanceof MenuSeparator) && item.isVisible()) {
                    arrayList.add(new MenuSeparator());
                }
                arrayList.add(item);
                Menu subMenu = item.getSubMenu();
                for (int i3 = 0; i3 < subMenu.size(); i3++) {
                    MenuItem item2 = subMenu.getItem(i3);
                    // A hidden header hides each of its children, which drops them from
                    // visibleCount. The children stay hidden afterwards.
                    if (!item.isVisible()) {
                        item2.setVisible(false);
                    }
                    arrayList.add(item2);
                    this.totalCount++;
                    if (item2.isVisible()) {
                        this.visibleCount++;
                    }
                }
                // A closing separator is added even when the header is hidden.
                arrayList.add(new MenuSeparator());
            } else {
                arrayList.add(item);
                this.totalCount++;
                if (item.isVisible()) {
                    this.visibleCount++;
                    this.visibleTopLevelCount++;
                }
            }
            i2++;
        }
        // Drops the separator left by a final sub-menu. For example, A then sub-menu S holding S1
        // gives A, sep, S, S1, sep, which trims to A, sep, S, S1, with totalCount 2.
        if (!arrayList.isEmpty() && (arrayList.get(arrayList.size() - 1) instanceof MenuSeparator)) {
            arrayList.remove(arrayList.size() - 1);
        }
    }
}
