/*
 * Provides static wrappers over View calls for background tint, elevation, transition name, nested
 * scrolling and window insets. The insets methods share view tags: one tag holds a listener,
 * another, when present, stops setWindowInsetsListener from installing anything.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

import com.dalbelix.app.R;

public abstract class ViewUtils {
    public static void setBackgroundTintMode(View view, PorterDuff.Mode tintMode) {
        view.setBackgroundTintMode(tintMode);
    }

    public static String getTransitionName(View view) {
        return view.getTransitionName();
    }

    public static ColorStateList getBackgroundTintList(View view) {
        return view.getBackgroundTintList();
    }

    public static void dispatchApplyWindowInsets(WindowInsets platformInsets, View view) {
        // The listener is read from a view tag, so nothing happens if no listener was stored
        // there.
        View.OnApplyWindowInsetsListener listener = (View.OnApplyWindowInsetsListener) view.getTag(R.id.tag_window_insets_animation_callback);
        if (listener != null) {
            listener.onApplyWindowInsets(view, platformInsets);
        }
    }

    public static WindowInsetsCompat2 computeCompatInsets(View view, WindowInsetsCompat2 insets, Rect outLocalInsets) {
        WindowInsets platformInsets = insets.toWindowInsets();
        // When the insets have no platform form, outLocalInsets is emptied and the input is
        // returned unchanged.
        if (platformInsets != null) {
            return WindowInsetsCompat2.wrap(view.computeSystemWindowInsets(platformInsets, outLocalInsets), view);
        }
        outLocalInsets.setEmpty();
        return insets;
    }

    public static PorterDuff.Mode getBackgroundTintMode(View view) {
        return view.getBackgroundTintMode();
    }

    public static void setBackgroundTintList(View view, ColorStateList tint) {
        view.setBackgroundTintList(tint);
    }

    public static void setWindowInsetsListener(View view, final CompatInsetsListener compatInsets) {
        InsetsListenerWrapper wrapper = compatInsets != null
                ? new InsetsListenerWrapper(view, compatInsets)
                : null;
        // Below R the wrapper is also kept in a tag, and a null wrapper clears that tag.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            view.setTag(R.id.tag_on_apply_window_listener, wrapper);
        }
        // When the dispatch tag is set, nothing is installed on the view.
        if (view.getTag(R.id.tag_compat_insets_dispatch) != null) {
            return;
        }
        if (wrapper != null) {
            view.setOnApplyWindowInsetsListener(wrapper);
        } else {
            // With no compat listener, the view's listener becomes whatever is stored under the
            // animation-callback tag. If that tag is empty, the view's listener is removed.
            view.setOnApplyWindowInsetsListener((View.OnApplyWindowInsetsListener) view.getTag(R.id.tag_window_insets_animation_callback));
        }
    }

    public static void stopNestedScroll(View view) {
        view.stopNestedScroll();
    }

    public static void setElevation(View view, float elevation) {
        view.setElevation(elevation);
    }
}
