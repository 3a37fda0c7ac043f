/*
 * Exposes virtual accessibility nodes by forwarding node lookup, focus search and actions to the
 * host callback. The host returns an AccessibilityHost wrapper, and only its platform node info is
 * handed back to the framework. Text search always returns null, and requests for extra data add
 * nothing to the node.
 */
package unnamed;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import java.util.List;

public final class AccessibilityProvider extends AccessibilityNodeProvider {
    public final HoverCallback host;

    public AccessibilityProvider(HoverCallback host) {
        this.host = host;
    }

    @Override
    public AccessibilityNodeInfo createAccessibilityNodeInfo(int virtualViewId) {
        // A null wrapper means the host has no node for this id, so null is returned instead of
        // dereferencing it.
        AccessibilityHost host = this.host.getNodeInfo(virtualViewId);
        return host == null ? null : host.nodeInfo;
    }

    @Override
    public AccessibilityNodeInfo findFocus(int focus) {
        AccessibilityHost host = this.host.findFocusNode(focus);
        return host == null ? null : host.nodeInfo;
    }

    @Override
    public boolean performAction(int virtualViewId, int action, Bundle arguments) {
        return this.host.performNodeAction(virtualViewId, action, arguments);
    }

    @Override
    public List<AccessibilityNodeInfo> findAccessibilityNodeInfosByText(String text, int virtualViewId) {
        return null;
    }

    @Override
    public void addExtraDataToAccessibilityNodeInfo(int virtualViewId, AccessibilityNodeInfo info, String extraDataKey, Bundle arguments) {}

}
