/*
 * Walks a WeakList by index and returns the WeakReference objects themselves, so callers call get
 * and must handle cleared references.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class WeakListIterator implements Iterator {
    public final WeakList list;
    public int index;

    public WeakListIterator(WeakList list) {
        this.list = list;
    }

    @Override
    public final boolean hasNext() {
        return index < list.references.size();
    }

    @Override
    public final Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return list.references.get(index++);
    }

    @Override
    public final void remove() {
        // Steps index back and deletes the entry that next just returned; calling this before next
        // gives index -1, which ArrayList rejects.
        list.references.remove(--index);
    }
}
