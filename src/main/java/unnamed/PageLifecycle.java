/*
 * Contract for a page: only getView is required, and refresh, close, resume and state save and
 * restore default to doing nothing.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

public interface PageLifecycle {
    View getView();

    default void refresh() {
    }

    default void close() {
    }

    default void onResume() {
    }

    default void onSaveState(Bundle state) {
    }

    default void onRestoreState(Bundle state) {
    }
}
