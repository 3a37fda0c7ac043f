/*
 * Static wrapper around ViewGroup.suppressLayout, which blocks or resumes layout passes for the
 * group.
 */
package unnamed;

import android.view.ViewGroup;

public abstract class LayoutSuppressor {
    public static void suppressLayout(ViewGroup group, boolean suppress) {
        group.suppressLayout(suppress);
    }
}
