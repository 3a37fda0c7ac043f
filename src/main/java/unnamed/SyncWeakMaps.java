package unnamed;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * SyncWeakMaps Class
 * 
 * Holds a synchronized map with weakly referenced keys.
 */
public abstract class SyncWeakMaps {
    
    /**
     * Synchronized map with weak keys
     */
    public static final Map cache = Collections.synchronizedMap(new WeakHashMap());
}
