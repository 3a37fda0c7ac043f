/*
 * Checks how back presses reach DisplayActivity when one guest profile is registered and no
 * runtime manager exists. The first press stays in the activity and shows the not-ready toast.
 * Once the activity's own back callbacks are disabled, a second press finishes the activity.
 */
package androidx.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalbelix.app.DisplayActivity;
import com.dalbelix.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import unnamed.DeviceProfile;
import unnamed.GuestRuntimeManager;
import unnamed.PendingAction;
import unnamed.VmManager;
import unnamed.VmManagers;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.dalbelix.app.runtime", "com.dalbelix.app.hardware"})
public class OnBackPressedDispatcherTest {

    @Test
    @SuppressWarnings("unchecked")
    public void backReachesTheDisplayCallbackElseFinishesTheActivity() throws Exception {
        // Profile 1 is placed straight into the manager's map, so the activity has a guest profile
        // to load.
        VmManager vms = VmManagers.install(RuntimeEnvironment.getApplication());
        ((Map<String, DeviceProfile>) vms.vms).put("1", new DeviceProfile("1", "Guest"));
        // Clearing the shared runtime manager makes the activity start without one.
        GuestRuntimeManager.instance = null;
        DisplayActivity activity = Robolectric.buildActivity(DisplayActivity.class).setup().get();

        activity.onBackPressed();
        assertEquals(activity.getString(R.string.input_not_ready), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // Disabling only the callbacks whose payload is the activity lets the second press fall
        // through, and the activity finishes.
        for (PendingAction callback : activity.backDispatcher().onBackPressedCallbacks) {
            if (callback.payload == activity) callback.enabled = false;
        }
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
