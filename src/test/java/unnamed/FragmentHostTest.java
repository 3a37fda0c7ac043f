package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.dalbelix.app.DisplayActivity;

import java.util.ArrayList;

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
        FeatureFlags.activeFlags = 1;
        DisplayActivity activity = Robolectric.buildActivity(DisplayActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertTrue(activity.audioController.autoStartEnabled);

        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        assertFalse(activity.audioController.autoStartEnabled);
    }

    @Test
    public void documentPickedWhileStoppedReachesItsCallbackOnStart() {
        ActivityController<DisplayActivity> controller = Robolectric.buildActivity(DisplayActivity.class).create();
        ArrayList<Object> picked = new ArrayList<>();
        PermissionHost picker = controller.get().registerForResult(picked::add, new ByteTagHolder((byte) 2));
        controller.start().resume();
        picker.launch(new String[]{"application/zip"});
        Intent started = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, started.getAction());
        controller.pause().stop();

        Uri uri = Uri.parse("content://picked/document/1");
        shadowOf(controller.get()).receiveResult(started, Activity.RESULT_OK, new Intent().setData(uri));
        assertTrue(picked.isEmpty());
        controller.restart().resume();

        assertEquals(java.util.Collections.singletonList(uri), picked);
    }

    @Test
    public void resultOfALaunchBeforeRecreationReachesTheNewCallback() {
        ActivityController<DisplayActivity> first = Robolectric.buildActivity(DisplayActivity.class).create();
        PermissionHost picker = first.get().registerForResult(result -> { }, new ByteTagHolder((byte) 1));
        first.start().resume();
        picker.launch(null);
        int requestCode = shadowOf(first.get()).getNextStartedActivityForResult().requestCode;
        Bundle saved = new Bundle();
        first.pause().stop().saveInstanceState(saved).destroy();

        ActivityController<DisplayActivity> second = Robolectric.buildActivity(DisplayActivity.class).create(saved);
        ArrayList<Object> picked = new ArrayList<>();
        second.get().registerForResult(picked::add, new ByteTagHolder((byte) 1));
        Uri tree = Uri.parse("content://picked/tree/1");
        second.get().onActivityResult(requestCode, Activity.RESULT_OK, new Intent().setData(tree));
        second.start();

        assertEquals(java.util.Collections.singletonList(tree), picked);
    }
}
