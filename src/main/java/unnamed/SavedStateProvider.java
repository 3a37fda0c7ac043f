/*
 * Declares one operation that captures state into a Bundle.
 */
package unnamed;

import android.os.Bundle;

public interface SavedStateProvider {
    Bundle saveState();
}
