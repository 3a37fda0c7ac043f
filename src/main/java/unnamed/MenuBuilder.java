/*
 * An Android Menu that keeps its items sorted by order and holds presenters through weak
 * references. Structural edits call onItemsChanged, which records the change while updates are
 * paused or otherwise pushes it to each live presenter. pauseUpdates and resumeUpdates bracket
 * batch edits so that presenters receive one update. performItemAction invokes an item, offers its
 * submenu to presenters in turn and closes the menu according to the flags. Several presenter
 * loops also drop references whose presenter has been collected.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class MenuBuilder implements Menu {
    public final Context context;
    public final ArrayList<MenuItemImpl> menuItems = new ArrayList<>();
    /**
     * CopyOnWriteArrayList lets the loops below remove dead references while iterating, because
     * each iterator works on a snapshot.
     */
    public final CopyOnWriteArrayList<WeakReference<MenuCallbackHolder>> presenters = new CopyOnWriteArrayList<>();
    public MenuCallback callback;
    public boolean isActionMode;
    /**
     * Set by structural changes and cleared when getVisibleItems rebuilds the list.
     */
    public boolean visibleItemsStale = true;
    /**
     * While paused, onItemsChanged only records changes in the next two flags; resumeUpdates
     * replays them as one call.
     */
    public boolean paused;
    public boolean changedWhilePaused;
    public boolean structureChangedWhilePaused;
    /**
     * Set for the duration of close so that nested close calls return at once.
     */
    public boolean closing;
    /**
     * The single item whose action view a presenter expanded; collapseItemActionView accepts only
     * this item.
     */
    public MenuItemImpl expandedItem;

    public MenuBuilder(Context context) {
        this.context = context;
    }

    public final void addMenuPresenter(MenuCallbackHolder presenter, Context context) {
        // Presenters are held weakly, so one with no other strong reference can be collected and
        // is later pruned.
        this.presenters.add(new WeakReference<>(presenter));
        presenter.initForMenu(context, this);
    }

    public final void removeMenuPresenter(MenuCallbackHolder presenter) {
        // Also removes references whose presenter has already been collected.
        for (WeakReference<MenuCallbackHolder> ref : this.presenters) {
            MenuCallbackHolder item = ref.get();
            if (item == null || item == presenter) {
                this.presenters.remove(ref);
            }
        }
    }

    public boolean dispatchMenuItemSelected(MenuBuilder menu, MenuItem item) {
        return this.callback != null && this.callback.onItemSelected(menu, item);
    }

    public MenuItem addInternal(int group, int id, int order, CharSequence title) {
        MenuItemImpl item = new MenuItemImpl(this, group, id, order, title);
        int index = this.menuItems.size();
        // Scans back from the end past items with a greater order, so equal orders keep insertion
        // order. For example, orders [0,2,5] plus a new 2 insert at index 2, giving [0,2,2,5].
        while (index > 0 && this.menuItems.get(index - 1).order > order) {
            index--;
        }
        this.menuItems.add(index, item);
        onItemsChanged(true);
        return item;
    }

    @Override
    public MenuItem add(CharSequence title) {
        return addInternal(0, 0, 0, title);
    }

    @Override
    public MenuItem add(int titleRes) {
        return addInternal(0, 0, 0, this.context.getString(titleRes));
    }

    @Override
    public MenuItem add(int groupId, int itemId, int order, CharSequence title) {
        return addInternal(groupId, itemId, order, title);
    }

    @Override
    public MenuItem add(int groupId, int itemId, int order, int titleRes) {
        return addInternal(groupId, itemId, order, this.context.getString(titleRes));
    }

    @Override
    public SubMenu addSubMenu(CharSequence title) {
        return addSubMenu(0, 0, 0, title);
    }

    @Override
    public SubMenu addSubMenu(int titleRes) {
        return addSubMenu(0, 0, 0, this.context.getString(titleRes));
    }

    @Override
    public SubMenu addSubMenu(int groupId, int itemId, int order, CharSequence title) {
        MenuItemImpl item = (MenuItemImpl) addInternal(groupId, itemId, order, title);
        SubMenuBuilder subMenu = new SubMenuBuilder(this.context, this, item);
        item.subMenu = subMenu;
        // The submenu's header is set to the same title as its parent item.
        subMenu.setHeaderTitle(title);
        return subMenu;
    }

    @Override
    public SubMenu addSubMenu(int groupId, int itemId, int order, int titleRes) {
        return addSubMenu(groupId, itemId, order, this.context.getString(titleRes));
    }

    @Override
    public int addIntentOptions(int groupId, int itemId, int order, ComponentName caller, Intent[] specifics, Intent intent, int flags, MenuItem[] outSpecificItems) {
        return 0;
    }

    @Override
    public void removeItem(int id) {
        int index = findItemIndex(id);
        if (index >= 0) {
            this.menuItems.remove(index);
            onItemsChanged(true);
        }
    }

    @Override
    public void removeGroup(int groupId) {
        // Presenters are notified only if at least one item was removed.
        boolean removed = this.menuItems.removeIf(item -> item.groupId == groupId);
        if (removed) {
            onItemsChanged(true);
        }
    }

    @Override
    public void clear() {
        this.menuItems.clear();
        onItemsChanged(true);
    }

    public final void setExclusiveItemChecked(MenuItemImpl checkedItem) {
        // Pausing merges the per-item check changes into a single notification when resumeUpdates
        // runs.
        pauseUpdates();
        for (MenuItemImpl item : this.menuItems) {
            // Within the group only items with flag bit 4 set that are checkable change: the
            // chosen item is checked and the others are unchecked.
            if (item.groupId == checkedItem.groupId && (item.flags & 4) != 0 && item.isCheckable()) {
                item.setCheckedInt(item == checkedItem);
            }
        }
        resumeUpdates();
    }

    @Override
    public void setGroupCheckable(int group, boolean checkable, boolean exclusive) {
        for (MenuItemImpl item : this.menuItems) {
            if (item.groupId == group) {
                item.setExclusiveCheckable(exclusive);
                item.setCheckable(checkable);
            }
        }
    }

    @Override
    public void setGroupVisible(int group, boolean visible) {
        boolean changed = false;
        for (MenuItemImpl item : this.menuItems) {
            // setVisibleInt reports whether visibility actually changed, and only then are
            // presenters notified.
            if (item.groupId == group && item.setVisibleInt(visible)) {
                changed = true;
            }
        }
        if (changed) {
            onItemsChanged(true);
        }
    }

    @Override
    public void setGroupEnabled(int group, boolean enabled) {
        for (MenuItemImpl item : this.menuItems) {
            if (item.groupId == group) {
                item.setEnabled(enabled);
            }
        }
    }

    @Override
    public boolean hasVisibleItems() {
        for (MenuItemImpl item : this.menuItems) {
            if (item.isVisible()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public MenuItem findItem(int id) {
        // Depth-first search that checks each item's id before its submenu; the first match wins.
        for (MenuItemImpl item : this.menuItems) {
            if (item.id == id) {
                return item;
            }
            if (item.subMenu != null) {
                MenuItem found = item.subMenu.findItem(id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Searches top-level items only and returns -1 when no id matches.
     */
    public final int findItemIndex(int id) {
        for (int i = 0; i < this.menuItems.size(); i++) {
            if (this.menuItems.get(i).id == id) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int size() {
        return this.menuItems.size();
    }

    @Override
    public MenuItem getItem(int index) {
        return this.menuItems.get(index);
    }

    public final ArrayList<MenuItemImpl> getVisibleItems() {
        // A new list is built on each call, so callers may modify it without affecting the menu.
        ArrayList<MenuItemImpl> visible = new ArrayList<>();
        for (MenuItemImpl item : this.menuItems) {
            if (item.isVisible()) {
                visible.add(item);
            }
        }
        this.visibleItemsStale = false;
        return visible;
    }

    @Override
    public boolean performShortcut(int keyCode, KeyEvent event, int flags) {
        MenuItemImpl item = findItemWithShortcut(keyCode, event);
        boolean handled = item != null && performItemAction(item, null, flags);
        // With FLAG_ALWAYS_PERFORM_CLOSE the menu closes even when no item matched.
        if ((flags & Menu.FLAG_ALWAYS_PERFORM_CLOSE) != 0) {
            close(true);
        }
        return handled;
    }

    @Override
    public boolean isShortcutKey(int keyCode, KeyEvent event) {
        return findItemWithShortcut(keyCode, event) != null;
    }

    public final MenuItemImpl findItemWithShortcut(int keyCode, KeyEvent event) {
        // The key's character is lowercased, and a key with no character (0) matches nothing.
        // Otherwise the first enabled item in order whose alphabetic or numeric shortcut equals it
        // wins.
        char ch = Character.toLowerCase((char) event.getUnicodeChar());
        if (ch == 0) {
            return null;
        }
        for (MenuItemImpl item : this.menuItems) {
            if (item.isEnabled() && (item.shortcutAlphabetic == ch || item.shortcutNumeric == ch)) {
                return item;
            }
        }
        return null;
    }

    @Override
    public boolean performIdentifierAction(int id, int flags) {
        return performItemAction(findItem(id), null, flags);
    }

    public boolean performItemAction(MenuItem menuItem, MenuCallbackHolder presenter, int flags) {
        MenuItemImpl item = (MenuItemImpl) menuItem;
        // A null item, such as an unknown id from performIdentifierAction, or a disabled item
        // returns false without closing.
        if (item == null || !item.isEnabled()) {
            return false;
        }
        boolean invoked = item.invoke();
        // An item with a collapsible action view tries to expand it, and the menu closes only if
        // the item was invoked or expanded.
        if ((item.showAsAction & MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW) != 0 && item.getActionView() != null) {
            invoked |= item.expandActionView();
            if (invoked) {
                close(true);
            }
        } else if (item.hasSubMenu()) {
            // Unless flag bit 4 is set, the menu is closed with allMenusAreClosing false before
            // the submenu opens.
            if ((flags & 4) == 0) {
                close(false);
            }
            SubMenuBuilder subMenu = item.subMenu;
            if (item.actionProvider != null && item.actionProvider.hasSubMenu()) {
                item.actionProvider.onPrepareSubMenu(subMenu);
            }
            boolean opened = false;
            // The first presenter that accepts the submenu wins. The loop still runs to the end to
            // prune dead references, and the explicit presenter argument is tried only if no
            // registered presenter accepted.
            for (WeakReference<MenuCallbackHolder> ref : this.presenters) {
                MenuCallbackHolder holder = ref.get();
                if (holder == null) {
                    this.presenters.remove(ref);
                } else if (!opened) {
                    opened = holder.onSubMenuSelected(subMenu);
                }
            }
            if (presenter != null && !opened) {
                opened = presenter.onSubMenuSelected(subMenu);
            }
            invoked |= opened;
            // If neither invoke nor any presenter handled the item, the whole menu closes.
            if (!invoked) {
                close(true);
            }
        } else if ((flags & Menu.FLAG_PERFORM_NO_CLOSE) == 0) {
            close(true);
        }
        return invoked;
    }

    public final void close(boolean allMenusAreClosing) {
        // A presenter whose onCloseMenu leads back to close returns here instead of recursing.
        if (this.closing) {
            return;
        }
        this.closing = true;
        for (WeakReference<MenuCallbackHolder> ref : this.presenters) {
            MenuCallbackHolder holder = ref.get();
            if (holder == null) {
                this.presenters.remove(ref);
            } else {
                holder.onCloseMenu(this, allMenusAreClosing);
            }
        }
        this.closing = false;
    }

    @Override
    public void close() {
        close(true);
    }

    @Override
    public void setQwertyMode(boolean isQwerty) {
    }

    public void onItemsChanged(boolean structureChanged) {
        // While paused, the change is recorded and the structure flag is ORed in, so a single
        // structural change among several edits is kept.
        if (this.paused) {
            this.changedWhilePaused = true;
            this.structureChangedWhilePaused |= structureChanged;
            return;
        }
        if (structureChanged) {
            this.visibleItemsStale = true;
        }
        // With no presenters, only the stale flag is updated.
        if (this.presenters.isEmpty()) {
            return;
        }
        // Dispatch runs paused, so edits made by presenters during updateMenuView are recorded
        // rather than recursing. The flags are then reset below, so those recorded changes are not
        // replayed.
        pauseUpdates();
        for (WeakReference<MenuCallbackHolder> ref : this.presenters) {
            MenuCallbackHolder holder = ref.get();
            if (holder == null) {
                this.presenters.remove(ref);
            } else {
                holder.updateMenuView(structureChanged);
            }
        }
        this.paused = false;
        this.changedWhilePaused = false;
        this.structureChangedWhilePaused = false;
    }

    public final void pauseUpdates() {
        // A second pause while already paused keeps the recorded changes. There is no depth count,
        // so a single resumeUpdates ends the pause.
        if (!this.paused) {
            this.paused = true;
            this.changedWhilePaused = false;
            this.structureChangedWhilePaused = false;
        }
    }

    public final void resumeUpdates() {
        this.paused = false;
        // Replays the recorded changes as one call. For example, three visibility edits and one
        // removal while paused produce a single onItemsChanged(true).
        if (this.changedWhilePaused) {
            this.changedWhilePaused = false;
            onItemsChanged(this.structureChangedWhilePaused);
        }
    }

    public boolean expandItemActionView(MenuItemImpl item) {
        boolean expanded = false;
        for (WeakReference<MenuCallbackHolder> ref : this.presenters) {
            MenuCallbackHolder holder = ref.get();
            // The assignment inside the condition stores each presenter's answer, and the first
            // presenter that expands the item stops the loop.
            if (holder != null && (expanded = holder.expandItemActionView(item))) {
                break;
            }
        }
        if (expanded) {
            this.expandedItem = item;
        }
        return expanded;
    }

    public boolean collapseItemActionView(MenuItemImpl item) {
        // Only the item recorded as expanded can be collapsed; any other item returns false
        // without asking the presenters.
        if (this.expandedItem != item) {
            return false;
        }
        boolean collapsed = false;
        for (WeakReference<MenuCallbackHolder> ref : this.presenters) {
            MenuCallbackHolder holder = ref.get();
            if (holder != null && (collapsed = holder.collapseItemActionView(item))) {
                break;
            }
        }
        if (collapsed) {
            this.expandedItem = null;
        }
        return collapsed;
    }
}
