/*
 * Keeps a list of WeakReference entries; referents can be collected while their reference objects
 * stay in the list.
 */
package unnamed;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class WeakList {
    public final ArrayList<WeakReference> references = new ArrayList<>();
}
