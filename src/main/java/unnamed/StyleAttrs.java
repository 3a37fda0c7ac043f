/*
 * Attribute id arrays for list popups, popup windows and alert dialogs. A TypedArray obtained with
 * one of them is indexed by position, so reordering entries changes which value each index
 * returns.
 */
package unnamed;

import com.dalbelix.app.R;

public final class StyleAttrs {
    public static final int[] listPopupWindowAttrs = {android.R.attr.dropDownHorizontalOffset, android.R.attr.dropDownVerticalOffset};
    public static final int[] popupWindowAttrs = {android.R.attr.popupBackground, android.R.attr.popupAnimationStyle, android.R.attr.overlapAnchor};
    public static final int[] AlertDialog = {android.R.attr.layout, R.attr.buttonIconDimen, R.attr.buttonPanelSideLayout,
            R.attr.listItemLayout, R.attr.listLayout, R.attr.multiChoiceItemLayout, R.attr.showTitle, R.attr.singleChoiceItemLayout};
}
