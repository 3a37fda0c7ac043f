package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dalbelix.app.DisplayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.dalbelix.app.runtime", "com.dalbelix.app.hardware"})
public class ChannelAdapterTest {

    @Test
    public void viewModelOutlivesAConfigurationChangeAndIsClearedOnARealDestroy() throws Exception {
        VmManagers.install(RuntimeEnvironment.getApplication());
        GuestRuntimeManager.instance = null;
        ActivityController<DisplayActivity> controller = Robolectric.buildActivity(DisplayActivity.class).setup();
        LoadRequest model = (LoadRequest) new ChannelAdapter(controller.get(), (byte) 10).get(LoadRequest.class);

        controller.recreate();
        assertSame(model, new ChannelAdapter(controller.get(), (byte) 10).get(LoadRequest.class));
        assertFalse(model.cancelled);

        controller.pause().stop().destroy();
        assertTrue(model.cancelled);
    }
}
