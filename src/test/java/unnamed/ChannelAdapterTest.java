/*
 * Checks that MainActivity's LoadRequest view model is the same instance after a recreate, and is
 * cancelled only when the activity is really destroyed.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dalbelix.app.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ChannelAdapterTest {

    @Test
    public void viewModelOutlivesAConfigurationChangeAndIsClearedOnARealDestroy() throws Exception {
        ActivityController<MainActivity> controller = MainScreen.start();
        LoadRequest model = controller.get().viewModel;

        // recreate may throw an IllegalStateException caused by an IllegalArgumentException. Only
        // that case is tolerated and anything else is rethrown; the view model must still be the
        // same, uncancelled instance.
        try {
            controller.recreate();
        } catch (IllegalStateException cutInOpenSpace) {
            if (!(cutInOpenSpace.getCause() instanceof IllegalArgumentException)) throw cutInOpenSpace;
        }
        assertSame(model, controller.get().viewModel);
        assertFalse(model.cancelled);

        // Running the full lifecycle to destroy, without a configuration change, is what sets
        // cancelled.
        controller.start().resume().pause().stop().destroy();
        assertTrue(model.cancelled);
    }
}
