/*
 * Callback type that receives a view, its insets and a PaddingHolder, and returns insets.
 */
package unnamed;

import android.view.View;

public interface ViewActionCallback {
    WindowInsetsCompat2 onApplyInsets(View view, WindowInsetsCompat2 insets, PaddingHolder padding);
}
