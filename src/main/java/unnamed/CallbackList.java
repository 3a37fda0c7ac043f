/*
 * ArrayList of PendingAction entries with no members of its own.
 */
package unnamed;

import java.util.ArrayList;

public final class CallbackList extends ArrayList<PendingAction> {
}
