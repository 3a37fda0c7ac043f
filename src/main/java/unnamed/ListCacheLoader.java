/*
 * run() loads the list for a device profile's unique id, and accept() consumes that list. accept()
 * stores the list in the owner's cache under that id, then refreshes and rebinds the matching
 * cards.
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public final class ListCacheLoader implements ResultConsumer, ResultTask {
    public final QuickLaunchViewHolder owner;
    public final DeviceProfile item;

    public ListCacheLoader(QuickLaunchViewHolder owner, DeviceProfile item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void accept(Object result) {
        List list = (List) result;
        CacheOwner cacheOwner = this.owner.owner;
        boolean closed = cacheOwner.closed;
        ItemStore cardList = cacheOwner.items;
        // A result that arrives after the owner has closed is dropped.
        if (!closed) {
            HashMap cachedLists = cacheOwner.cache;
            DeviceProfile vm = this.item;
            cachedLists.put(vm.uniqueId, list);
            cacheOwner.lastSignature = "";
            cacheOwner.refresh();
            // Every card with the same unique id is notified, one position at a time, so duplicate
            // entries are all rebound.
            for (int i = 0; i < cardList.items.size(); i++) {
                DeviceProfile card = (DeviceProfile) cardList.items.get(i);
                if (vm.uniqueId.equals(card.uniqueId)) {
                    cardList.notifyItemRangeChanged(i, 1, null);
                }
            }
        }
    }

    @Override
    public Object run() throws IOException, JSONException {
        return ColorResolver.loadList(this.owner.owner.context, this.item.uniqueId);
    }
}
