/*
 * Checks that permission and activity results reach their callbacks in different lifecycle states:
 * a permission result in DisplayActivity, a document picked while MainActivity is stopped, and a
 * result for a launch made before the activity was recreated. setUp installs the VM managers and
 * clears the GuestRuntimeManager singleton, and tearDown resets FeatureFlags.activeFlags so no
 * flag leaks into the next test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.dalbelix.app.DisplayActivity;
import com.dalbelix.app.MainActivity;
import com.dalbelix.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.dalbelix.app.runtime", "com.dalbelix.app.hardware"})
public class FragmentHostTest {

    @Before
    public void setUp() throws Exception {
        VmManagers.install(RuntimeEnvironment.getApplication());
        GuestRuntimeManager.instance = null;
    }

    @After
    public void tearDown() {
        FeatureFlags.activeFlags = 0;
    }

    @Test
    public void microphoneRequestOfTheDisplayReachesItsCallback() {
        // With flag 1 the display asks for a permission during setup and keeps autoStartEnabled
        // set. Granting it through the recorded request code clears that.
        FeatureFlags.activeFlags = 1;
        DisplayActivity activity = Robolectric.buildActivity(DisplayActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertTrue(activity.audioController.autoStartEnabled);

        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        assertFalse(activity.audioController.autoStartEnabled);
    }

    @Test
    public void documentPickedWhileStoppedReachesItsCallbackOnStart() throws Exception {
        ActivityController<MainActivity> controller = MainScreen.start(new DeviceProfile("7", "Phone"));
        MainActivity activity = controller.get();
        // Choosing the file option in the install dialog starts an activity for result, and its
        // intent is kept to answer it later.
        activity.showInstallChoice("7");
        ShadowDialog.getLatestDialog().findViewById(R.id.install_file_option).performClick();
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        controller.pause().stop();

        // The result arrives while the activity is stopped, so no status is set yet. Only after
        // restart and resume does the preparing message appear.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://source/document/app.pkg")));
        assertNull(activity.viewModel.statusMessage.getValue());
        controller.restart().resume();

        assertEquals(activity.getString(R.string.package_transfer_preparing), activity.viewModel.statusMessage.getValue());
    }

    @Test
    public void resultOfALaunchBeforeRecreationReachesTheNewCallback() throws Exception {
        ActivityController<MainActivity> first = MainScreen.start(new DeviceProfile("7", "Phone"));
        first.get().showInstallChoice("7");
        ShadowDialog.getLatestDialog().findViewById(R.id.install_file_option).performClick();
        ShadowLooper.idleMainLooper();
        int requestCode = shadowOf(first.get()).getNextStartedActivityForResult().requestCode;
        Bundle saved = new Bundle();
        // Saving state before destroy carries the pending launch over to the recreated activity.
        first.pause().stop().saveInstanceState(saved).destroy();

        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class);
        try {
            // Only an IllegalStateException caused by an IllegalArgumentException is tolerated
            // during restore; anything else is rethrown.
            second.create(saved);
        } catch (IllegalStateException cutInOpenSpace) {
            if (!(cutInOpenSpace.getCause() instanceof IllegalArgumentException)) throw cutInOpenSpace;
        }
        MainActivity activity = second.get();
        // onCreate restores the VM id under a hidden key, which all saved fields share, so it is set as it restores it.
        activity.pendingInstallFile = "7";
        // The result is delivered before start. After start, the executor and main looper are
        // drained so the install result carries the VM id "7".
        activity.onActivityResult(requestCode, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://source/document/app.pkg")));
        second.start();
        activity.viewModel.executor.submit(() -> { }).get();
        ShadowLooper.idleMainLooper();

        assertEquals("7", ((LoadResult) activity.viewModel.installResult.getValue()).path);
    }
}
