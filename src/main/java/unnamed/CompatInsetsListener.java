/*
 * Callback that takes a view and its insets and returns insets.
 */
package unnamed;

import android.view.View;

public interface CompatInsetsListener {
    WindowInsetsCompat2 applyWindowInsets(View view, WindowInsetsCompat2 insets);
}
