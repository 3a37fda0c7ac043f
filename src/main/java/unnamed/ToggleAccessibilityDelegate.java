/*
 * Adds checked-state and position details to accessibility output for one of two host kinds,
 * chosen by variant. With variant 0 the host view is a CheckableImageButton, and its checked and
 * checkable flags are reported. With any other variant the host is a MaterialButtonToggleGroup,
 * and each button child is described as an item in a one-row collection. Both node-info paths let
 * originalDelegate fill the node first and then overwrite the fields set here.
 */
package unnamed;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.internal.CheckableImageButton;

public final class ToggleAccessibilityDelegate extends AccessibilityDelegateCompat {
    /**
     * Selects the host cast in each callback; a host of the wrong type fails with
     * ClassCastException at that cast, not in the constructor.
     */
    public final byte variant;
    public final View hostView;

    public ToggleAccessibilityDelegate(View view, byte variant) {
        this.variant = variant;
        this.hostView = view;
    }

    @Override
    public void onInitializeAccessibilityEvent(View view, AccessibilityEvent accessibilityEvent) {
        switch (this.variant) {
            case 0:
                super.onInitializeAccessibilityEvent(view, accessibilityEvent);
                CheckableImageButton checkableImageButton = (CheckableImageButton) this.hostView;
                accessibilityEvent.setChecked(checkableImageButton.checked);
                return;
            default:
                // Other variants add nothing to events; the toggle group reports state only
                // through node info.
                super.onInitializeAccessibilityEvent(view, accessibilityEvent);
                return;
        }
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View view, AccessibilityHost accessibilityHost) {
        int columnIndex;
        switch (this.variant) {
            case 0:
                AccessibilityNodeInfo accessibilityNodeInfo = accessibilityHost.nodeInfo;
                originalDelegate.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfo);
                CheckableImageButton checkableImageButton = (CheckableImageButton) this.hostView;
                boolean checkable = checkableImageButton.checkable;
                accessibilityNodeInfo.setCheckable(checkable);
                accessibilityNodeInfo.setChecked(checkableImageButton.checked);
                return;
            default:
                AccessibilityNodeInfo accessibilityNodeInfo2 = accessibilityHost.nodeInfo;
                originalDelegate.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfo2);
                MaterialButtonToggleGroup materialButtonToggleGroup = (MaterialButtonToggleGroup) this.hostView;
                // A view that is not a MaterialButton gets column -1.
                if (!(view instanceof MaterialButton)) {
                    columnIndex = -1;
                } else {
                    // Column index counts only visible MaterialButton children before this view
                    columnIndex = -1;
                    int visibleIndex = 0;
                    // Example: children are [button A, GONE button B, text view, button C]. For C,
                    // A counts as 1, while B and the text view are skipped, so C gets column 1. A
                    // view that is never found keeps -1.
                    for (int childIndex = 0; childIndex < materialButtonToggleGroup.getChildCount(); childIndex++) {
                        if (materialButtonToggleGroup.getChildAt(childIndex) == view) {
                            columnIndex = visibleIndex;
                            break;
                        }
                        if ((materialButtonToggleGroup.getChildAt(childIndex) instanceof MaterialButton) && materialButtonToggleGroup.getChildAt(childIndex).getVisibility() != View.GONE) {
                            visibleIndex++;
                        }
                    }
                }
                // The item sits at row 0 with row span 1 and column span 1 and is not a heading;
                // its selected flag mirrors the button's checked state.
                accessibilityNodeInfo2.setCollectionItemInfo(AccessibilityNodeInfo.CollectionItemInfo.obtain(0, 1, columnIndex, 1, false, ((MaterialButton) view).checked));
                return;
        }
    }
}
