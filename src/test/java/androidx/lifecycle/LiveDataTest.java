/*
 * Checks that LiveData delivers only while its lifecycle owner is started. A counting LiveData
 * records active and inactive transitions as the MainActivity is paused, stopped and started
 * again. The home page's list receives a newly added profile only after the restart. Destroying
 * the activity must remove every observer from the VM manager's LiveData.
 */
package androidx.lifecycle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalbelix.app.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import unnamed.CacheOwner;
import unnamed.DeviceProfile;
import unnamed.MainScreen;
import unnamed.VmManager;

@RunWith(RobolectricTestRunner.class)
public class LiveDataTest {

    @Test
    public void vmListReachesTheMainPageOnlyWhileTheActivityIsStarted() throws Exception {
        ActivityController<MainActivity> controller = MainScreen.start();
        CacheOwner home = MainScreen.show(controller.get(), new CacheOwner(controller.get()));
        assertEquals(0, home.items.items.size());
        // hooks[0] counts onActive calls and hooks[1] counts onInactive calls.
        int[] hooks = new int[2];
        LiveData counted = new LiveData() {
            @Override
            public void onActive() {
                hooks[0]++;
            }

            @Override
            public void onInactive() {
                hooks[1]++;
            }
        };
        counted.observe(controller.get(), value -> { });
        assertArrayEquals(new int[]{1, 0}, hooks);

        // Stopping makes observers inactive, so the change notified below must not reach the home
        // page even after the main looper drains.
        controller.pause().stop();
        assertArrayEquals(new int[]{1, 1}, hooks);
        MainScreen.put(new DeviceProfile("1", "Work"));
        VmManager.instance.notifyChanged();
        ShadowLooper.idleMainLooper();
        assertEquals(0, home.items.items.size());

        // Restarting reactivates observers, which delivers the pending list and fires onActive a
        // second time.
        controller.start();
        assertEquals(1, home.items.items.size());
        assertArrayEquals(new int[]{2, 1}, hooks);

        controller.stop().destroy();
        assertTrue(((LiveData) VmManager.instance.liveData).observers.isEmpty());
    }
}
