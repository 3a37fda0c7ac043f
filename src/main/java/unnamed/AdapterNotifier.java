/*
 * Fans adapter change events out to registered RecyclerView.AdapterObserver instances. Registering
 * the same observer twice has no effect, and every notify method walks the list from the last
 * observer to the first.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public final class AdapterNotifier {
    public final ArrayList<RecyclerView.AdapterObserver> observers = new ArrayList<>();

    public final void registerObserver(RecyclerView.AdapterObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public final void unregisterObserver(RecyclerView.AdapterObserver observer) {
        observers.remove(observer);
    }

    public final void notifyChanged() {
        // Iterating backwards lets an observer unregister itself during its callback without the
        // loop skipping the next observer.
        for (int i = observers.size() - 1; i >= 0; i--) {
            observers.get(i).onChanged();
        }
    }

    public final void notifyRangeChanged(int positionStart, int itemCount) {
        // Same as the payload variant, with a null payload.
        notifyRangeChanged(positionStart, itemCount, null);
    }

    public final void notifyRangeChanged(int positionStart, int itemCount, Object payload) {
        for (int i = observers.size() - 1; i >= 0; i--) {
            observers.get(i).onItemRangeChanged(positionStart, itemCount, payload);
        }
    }

    public final void notifyRangeRemoved(int positionStart, int itemCount) {
        for (int i = observers.size() - 1; i >= 0; i--) {
            observers.get(i).onItemRangeRemoved(positionStart, itemCount);
        }
    }
}
