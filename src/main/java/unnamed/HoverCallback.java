/*
 * Default accessibility hooks that report no node, no focused node and no handled action.
 * Subclasses override the ones they need.
 */
package unnamed;

import android.os.Bundle;

public abstract class HoverCallback {
    public AccessibilityHost getNodeInfo(int virtualViewId) {
        return null;
    }

    public AccessibilityHost findFocusNode(int focus) {
        return null;
    }

    public boolean performNodeAction(int virtualViewId, int action, Bundle arguments) {
        return false;
    }
}
