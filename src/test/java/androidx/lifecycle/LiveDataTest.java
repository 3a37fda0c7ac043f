package androidx.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalbelix.app.DisplayActivity;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import unnamed.GuestRuntimeManager;
import unnamed.VmManager;
import unnamed.VmManagers;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.dalbelix.app.runtime", "com.dalbelix.app.hardware"})
public class LiveDataTest {

    @Test
    public void vmListReachesAnObserverOnlyWhileItsOwnerIsStarted() throws Exception {
        VmManager vms = VmManagers.install(RuntimeEnvironment.getApplication());
        GuestRuntimeManager.instance = null;
        ActivityController<DisplayActivity> controller = Robolectric.buildActivity(DisplayActivity.class).create();
        ArrayList<Object> seen = new ArrayList<>();
        ((LiveData) vms.liveData).observe(controller.get(), seen::add);

        vms.notifyChanged();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(seen.isEmpty());

        controller.start();
        assertEquals(1, seen.size());

        controller.resume().pause().stop();
        vms.notifyChanged();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, seen.size());

        controller.start();
        assertEquals(2, seen.size());

        controller.stop().destroy();
        assertTrue(((LiveData) vms.liveData).observers.isEmpty());
    }
}
