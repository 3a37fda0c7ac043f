/*
 * Owns a map of ResourceHolders. closeAll visits them in insertion order: it closes each holder's
 * keyed and closeable resources, calls its onCleared hook, and empties the map at the end.
 */
package unnamed;

import java.io.Closeable;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * 持有一组 {@link ResourceHolder}；closeAll() 会关闭其中所有资源并清空登记。
 */
public final class ResourceRegistry {
    public final LinkedHashMap resources = new LinkedHashMap();

    public final void closeAll() {
        Iterator it = this.resources.values().iterator();
        while (it.hasNext()) {
            ResourceHolder resourceHolder = (ResourceHolder) it.next();
            resourceHolder.isClosed = true;
            // Each collection is locked while it is iterated, so other code adding under the same
            // lock waits.
            synchronized (resourceHolder.keyedResources) {
                Iterator it2 = resourceHolder.keyedResources.values().iterator();
                while (it2.hasNext()) {
                    ResourceHolder.closeQuietly(it2.next());
                }
            }
            synchronized (resourceHolder.closeableResources) {
                Iterator it3 = resourceHolder.closeableResources.iterator();
                while (it3.hasNext()) {
                    // Every element must be Closeable, or the cast throws.
                    ResourceHolder.closeQuietly((Closeable) it3.next());
                }
            }
            resourceHolder.onCleared();
        }
        // The map is cleared only after every holder finishes. If a close throws, the loop stops
        // and the map keeps all entries. The holders' own collections are never emptied.
        this.resources.clear();
    }
}
