/*
 * Inflates every layout in R.layout under the app theme into a throwaway parent, turning any
 * RuntimeException into an AssertionError named after the layout.
 */
package unnamed;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.dalbelix.app.R;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WidgetLayoutsTest {

    @Test
    public void everyLayoutInflatesWithItsWidgetsUnderTheAppTheme() throws Exception {
        // Material widgets read attributes from the theme, so inflating without the app theme
        // could fail for reasons unrelated to the layouts.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_Dalbelix);
        // Each public static field of R.layout holds a layout id, read with getInt(null).
        for (Field layout : R.layout.class.getFields()) {
            try {
                // Attaching to a FrameLayout applies real layout params from a parent during
                // inflation.
                LayoutInflater.from(context).inflate(layout.getInt(null), new FrameLayout(context), true);
            } catch (RuntimeException e) {
                // The field name says which layout failed, and the cause is kept.
                throw new AssertionError(layout.getName(), e);
            }
        }
    }
}
