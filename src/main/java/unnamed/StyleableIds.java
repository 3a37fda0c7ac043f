/*
 * Attribute id arrays for text appearance, corner shape settings and progress indicators, mixing
 * framework and app attributes. A TypedArray obtained with one of these arrays is indexed by
 * position in the array, so inserting or reordering entries shifts every later index.
 */
package unnamed;

import com.dalbelix.app.R;

public abstract class StyleableIds {
    /**
     * Index 2 is the app's lineHeight and index 4 the framework's; the name appears twice, from
     * different namespaces.
     */
    public static final int[] textAppearance = {
            android.R.attr.textSize, android.R.attr.textStyle, R.attr.lineHeight, android.R.attr.fontFamily, android.R.attr.lineHeight};

    public static final int[] stateAttrs = {
            R.attr.cornerFamily, R.attr.cornerFamilyBottomLeft, R.attr.cornerFamilyBottomRight,
            R.attr.cornerFamilyTopLeft, R.attr.cornerFamilyTopRight, R.attr.cornerSize};

    /**
     * Eighteen entries, from indeterminate at index 0 to trackHideInset at index 17.
     */
    public static final int[] ProgressIndicator = {
            android.R.attr.indeterminate, R.attr.indicatorDirection, R.attr.progressScale, R.attr.indicatorColor,
            R.attr.indicatorTrackGapSize, R.attr.showAnimationBehavior, R.attr.indicatorInset, R.attr.hideAnimationBehavior,
            R.attr.trackColor, R.attr.trackCornerRadius, R.attr.trackThickness, R.attr.trackInset,
            R.attr.indicatorEndFraction, R.attr.indicatorStartFraction, R.attr.indicatorSpacing, R.attr.trackStopInset,
            R.attr.trackShowInset, R.attr.trackHideInset};
}
