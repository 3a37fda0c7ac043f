/*
 * Holds one AccessibilityNodeInfo so node info travels through the accessibility callbacks as a
 * single wrapper type.
 */
package unnamed;

import android.view.accessibility.AccessibilityNodeInfo;

public final class AccessibilityHost {
    public final AccessibilityNodeInfo nodeInfo;

    public AccessibilityHost(AccessibilityNodeInfo nodeInfo) {
        this.nodeInfo = nodeInfo;
    }
}
