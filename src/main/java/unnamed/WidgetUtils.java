/*
 * Collects static view helpers: null-safe equality, a search for a view id below a root's
 * children, interpolator lookup through the theme, and the choice of tutorial strings for a dialog
 * type.
 */
package unnamed;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import com.dalbelix.app.R;

import java.util.Objects;

public abstract class WidgetUtils {
    public static boolean areEqual(Object first, Object second) {
        return Objects.equals(first, second);
    }

    public static View findChildView(View rootView, int id) {
        // Only descendants are searched. A non-ViewGroup root yields null, and so does a match
        // only on the root's own id. The first child, in index order, whose subtree holds the id
        // wins.
        if (!(rootView instanceof ViewGroup)) return null;
        ViewGroup group = (ViewGroup) rootView;
        int count = group.getChildCount();
        for (int i = 0; i < count; i++) {
            View found = group.getChildAt(i).findViewById(id);
            if (found != null) return found;
        }
        return null;
    }

    public static TimeInterpolator resolveInterpolator(Context context, int attrResId, TimeInterpolator defaultInterpolator) {
        TypedValue value = new TypedValue();
        // The attribute is resolved with references followed; an attribute missing from the theme
        // falls back to the default interpolator.
        if (!context.getTheme().resolveAttribute(attrResId, value, true)) return defaultInterpolator;
        // Anything other than a resource reference, such as a raw string, is reported through
        // throwIllegalArgument before the interpolator is loaded.
        if (value.type != TypedValue.TYPE_REFERENCE) {
            WindowInsetsApplier.throwIllegalArgument("Motion easing theme attribute must be an @interpolator resource for ?attr/motionEasing*Interpolator attributes or a string for ?attr/motionEasing* attributes.");
        }
        return AnimationUtils.loadInterpolator(context, value.resourceId);
    }

    public static TutorialContent getTutorialContent(DialogType type) {
        // Only CHILD picks the child strings; every other value, including null, gets the
        // developer steps and summary.
        return type == DialogType.CHILD
                ? new TutorialContent(R.string.tutorial_steps_child, R.string.tutorial_official_child_summary)
                : new TutorialContent(R.string.tutorial_steps_developer, R.string.tutorial_official_developer_summary);
    }
}
