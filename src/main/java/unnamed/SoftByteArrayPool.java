/*
 * Pools byte arrays of at least 32768 bytes, keyed by exact length, behind soft references so the
 * garbage collector can still reclaim them. Release pushes a buffer onto its length's ring,
 * indexed modulo 512. Allocate pops from that ring, skipping cleared references, and returns a new
 * array on a miss. The map's lock guards bucket lookup and creation, and each ring's own lock
 * guards its head and slots.
 */
package unnamed;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.AbstractMap;

public final class SoftByteArrayPool extends BufferProvider {

    public final BucketMap buckets = new BucketMap();

    public SoftByteArrayPool() {
        new BucketMap();
    }

    @Override
    public final byte[] allocate(final int size) {
        final AbstractMap map = this.buckets;
        Object buffer = null;
        lookup:
        {
            // only large buffers are pooled
            if (size >= 32768) {
                ReferenceRing ring;
                synchronized (map) {
                    ring = (ReferenceRing) map.get(size);
                }
                if (ring != null) {
                    Object candidate;
                    do {
                        Object slot;
                        synchronized (ring) {
                            Object[] slots = ring.slots;
                            int head = ring.head;
                            slot = slots[head];
                            slots[head] = null;
                            // Head steps back one with wraparound: from 0 it becomes 511, since -1
                            // & 0x1ff is 511.
                            ring.head = head - 1 & 0x1ff;
                        }
                        Reference reference = (Reference) slot;
                        if (reference == null) {
                            // An empty slot ends the search, and a fresh array of the asked size
                            // is returned.
                            break lookup;
                        }
                        candidate = reference.get();
                    } while (candidate == null);
                    buffer = candidate;
                }
            }
        }
        byte[] bytes = (byte[]) buffer;
        if (bytes == null) {
            return new byte[size];
        }
        return bytes;
    }

    @Override
    public final void release(final byte[] buffer) {
        AbstractMap map = this.buckets;
        int length = buffer.length;
        // Small arrays are not kept, the same threshold allocate uses.
        if (length < 32768) {
            return;
        }
        ReferenceRing ring;
        synchronized (map) {
            ring = (ReferenceRing) map.get(length);
            if (ring == null) {
                ring = new ReferenceRing();
                map.put(length, ring);
            }
        }
        SoftReference reference = new SoftReference<>(buffer);
        synchronized (ring) {
            // Push advances head and writes there. After 512 pushes with no pops, the same slot is
            // written again and the older reference is lost.
            int head = ring.head = ring.head + 1 & 0x1ff;
            ring.slots[head] = reference;
        }
    }
}
