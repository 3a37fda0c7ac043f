/*
 * Loads a list for one runtime id in the background and stores it in the owner's cache. run and
 * accept share the runtime's generation counter and preparing flag, and the owner's pending,
 * results and closed state. run returns early when the request is out of date. Otherwise it asks
 * ColorResolver for the list. accept checks the same guards again, and also checks that the
 * runtime id is still current, before storing the list and refreshing the owner.
 */
package unnamed;

import android.util.Log;

import java.util.List;

public final class FetchTask implements ResultConsumer, ResultTask {
    public final CacheOwner owner;
    public final GuestRuntimeManager runtime;
    public final long generation;
    public final String key;

    public FetchTask(CacheOwner owner, GuestRuntimeManager runtime, long generation, String key) {
        this.owner = owner;
        this.runtime = runtime;
        this.generation = generation;
        this.key = key;
    }

    @Override
    public void accept(Object value) {
        CacheOwner parent = owner;
        GuestRuntimeManager current = runtime;
        long expected = generation;
        String target = key;
        List keys = (List) value;
        // Stale result: the request moved on or targets another runtime.
        if (current.generation.get() != expected || current.preparing || !target.equals(current.getCurrentRuntimeId())) {
            parent.pending.remove(target);
            return;
        }
        // A null list, or an owner that has been closed, leaves results and the adapter untouched.
        if (keys != null && !parent.closed) {
            parent.results.put(target, keys);
            parent.lastSignature = "";
            parent.refresh();
            // Each adapter row whose uniqueId matches the key gets its own one-item change
            // notification with a null payload, so every duplicate row is redrawn.
            for (int i = 0; i < parent.items.items.size(); i++) {
                if (target.equals(((DeviceProfile) parent.items.items.get(i)).uniqueId)) {
                    parent.items.notifyItemRangeChanged(i, 1, null);
                }
            }
        }
    }

    @Override
    public Object run() {
        CacheOwner parent = owner;
        GuestRuntimeManager current = runtime;
        long expected = generation;
        String target = key;
        // The generation is checked before the resolve work starts, so a request that was outdated
        // before it ran yields null.
        if (current.preparing || current.generation.get() != expected) {
            return null;
        }
        try {
            return ColorResolver.resolve(parent.context, target);
        } catch (Exception error) {
            Log.w(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), error);
            return null;
        }
    }
}
