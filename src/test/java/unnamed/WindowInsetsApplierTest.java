/*
 * Checks that the main root is padded by the status bar, navigation bar and cutout insets and
 * consumes them, while IME insets pass through.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.graphics.Insets;
import android.view.View;
import android.view.WindowInsets;

import com.dalbelix.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WindowInsetsApplierTest {

    @Test
    public void mainRootIsPaddedByTheSystemBarsAndCutoutWhichItConsumes() throws Exception {
        View root = MainScreen.start().get().findViewById(R.id.main_root);
        WindowInsets insets = new WindowInsets.Builder()
                .setInsets(WindowInsets.Type.statusBars(), Insets.of(0, 40, 0, 0))
                .setInsets(WindowInsets.Type.navigationBars(), Insets.of(0, 0, 0, 60))
                .setInsets(WindowInsets.Type.displayCutout(), Insets.of(30, 0, 0, 0))
                .setInsets(WindowInsets.Type.ime(), Insets.of(0, 0, 0, 300))
                .build();

        // Status 40 at the top, navigation 60 at the bottom and cutout 30 on the left should
        // become the padding, with the IME's 300 left out.
        WindowInsets left = root.dispatchApplyWindowInsets(insets);

        assertEquals(30, root.getPaddingLeft());
        assertEquals(40, root.getPaddingTop());
        assertEquals(60, root.getPaddingBottom());
        // System bar and cutout insets must come back as none, showing they were consumed.
        assertEquals(Insets.NONE, left.getInsets(WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout()));
        // The IME insets are returned untouched for views further down.
        assertEquals(Insets.of(0, 0, 0, 300), left.getInsets(WindowInsets.Type.ime()));
    }
}
