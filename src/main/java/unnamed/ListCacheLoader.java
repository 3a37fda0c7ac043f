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
    public void accept(Object obj) {
        List list = (List) obj;
        CacheOwner cacheOwner = this.owner.owner;
        boolean grantedMask = cacheOwner.closed;
        ItemStore cardList = cacheOwner.items;
        if (!grantedMask) {
            HashMap cachedLists = cacheOwner.cache;
            DeviceProfile aliasRegexList = this.item;
            cachedLists.put(aliasRegexList.uniqueId, list);
            cacheOwner.lastSignature = "";
            cacheOwner.refresh();
            for (int i = 0; i < ((ArrayList) cardList.items).size(); i++) {
                DeviceProfile aliasRegexList2 = (DeviceProfile) ((ArrayList) cardList.items).get(i);
                if (aliasRegexList.uniqueId.equals(aliasRegexList2.uniqueId)) {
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
