/*
 * InsetsHelper whose constructor accepts a NestedScrollView and keeps nothing from it.
 */
package unnamed;

import androidx.core.widget.NestedScrollView;

public final class ModernScrollInsetsHelper implements InsetsHelper {
    public ModernScrollInsetsHelper(NestedScrollView view) {
    }
}
