/*
 * Platform accessibility delegate that wraps each AccessibilityNodeInfo in an AccessibilityHost
 * and passes it to an overridable method, whose default hands the bare info to a separate plain
 * delegate. getBridge returns the object itself for use with setAccessibilityDelegate.
 */
package unnamed;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

public class AccessibilityDelegateCompat extends View.AccessibilityDelegate {
    public final View.AccessibilityDelegate originalDelegate = new View.AccessibilityDelegate();

    public final View.AccessibilityDelegate getBridge() {
        return this;
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
        onInitializeAccessibilityNodeInfo(host, new AccessibilityHost(info));
    }

    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityHost info) {
        this.originalDelegate.onInitializeAccessibilityNodeInfo(host, info.nodeInfo);
    }
}
