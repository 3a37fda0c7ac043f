/*
 * Base for item sources: subclasses report getItemCount, and SourceObserver instances register on
 * the shared notifier.
 */
package unnamed;

import android.database.Observable;

public abstract class ItemSource {
    public final Observable<SourceObserver> notifier = new Observable<SourceObserver>() {
    };

    public abstract int getItemCount();

}
