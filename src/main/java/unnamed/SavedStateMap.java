/*
 * Keeps insertion-ordered key/value state and saves it as two parallel Bundle lists, keys and
 * values, where the item at each index of one pairs with the same index of the other.
 */
package unnamed;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public final class SavedStateMap implements SavedStateProvider {
    public final LinkedHashMap regular = new LinkedHashMap();

    public SavedStateMap() {
    }

    /**
     * Copies the given map's entries in that map's iteration order.
     */
    public SavedStateMap(Map initial) {
        regular.putAll(initial);
    }

    @Override
    public final Bundle saveState() {
        ArrayList keys = new ArrayList(regular.size());
        ArrayList values = new ArrayList(regular.size());
        for (Object entry : regular.entrySet()) {
            keys.add(((Map.Entry) entry).getKey());
            values.add(((Map.Entry) entry).getValue());
        }
        Bundle state = new Bundle();
        state.putParcelableArrayList("keys", keys);
        state.putParcelableArrayList("values", values);
        return state;
    }
}
