/*
 * Adapts a presenter's menu for a list view. Each call rebuilds the visible items from the menu,
 * optionally drops action-button items, and binds each item's title and enabled state into a
 * single-line text row.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public final class MenuAdapter extends BaseAdapter {
    public final ListMenuPresenter presenter;
    public boolean overflowOnly;

    public MenuAdapter(ListMenuPresenter presenter) {
        this.presenter = presenter;
    }

    public final ArrayList<MenuItemImpl> items() {
        MenuBuilder menu = this.presenter.menu;
        // A null menu gives an empty list and a count of 0. getVisibleItems returns a new list, so
        // removeIf does not change the menu.
        ArrayList<MenuItemImpl> items = menu == null ? new ArrayList<>() : menu.getVisibleItems();
        if (this.overflowOnly) {
            items.removeIf(MenuItemImpl::isActionButton);
        }
        return items;
    }

    @Override
    public int getCount() {
        return items().size();
    }

    @Override
    public MenuItemImpl getItem(int position) {
        return items().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever items are added, removed or hidden.
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItem(position).isEnabled();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is reused only if it is already a TextView; otherwise the platform's
        // single-line row is inflated.
        TextView view = convertView instanceof TextView ? (TextView) convertView
                : (TextView) this.presenter.inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        MenuItemImpl item = getItem(position);
        view.setText(item.getTitle());
        view.setEnabled(item.isEnabled());
        return view;
    }
}
