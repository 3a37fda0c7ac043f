package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.content.Intent;
import android.view.View;

import com.dalbelix.app.MainActivity;
import com.dalbelix.app.R;
import com.dalbelix.app.runtime.DalbelixService;
import com.dalbelix.app.runtime.ShadowDalbelixService;
import com.google.android.material.materialswitch.MaterialSwitch;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowVmManager.class, ShadowDalbelixService.class})
public class DialogOwnerTest {
    Application app;
    MainActivity activity;
    VmManager vms;
    DialogOwner owner;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        DeviceCheckManager.instance = null;
        GuestRuntimeManager.instance = null;
        vms = ShadowVmManager.install(app);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        owner = activity.broadcastController;
        DeviceProfile vm = new DeviceProfile("1", "Home");
        vm.mode = vms.allocatePort();
        ((Map<String, DeviceProfile>) vms.vms).put(vm.uniqueId, vm);
    }

    void settle() throws Exception {
        ShadowLooper.idleMainLooper();
        DeviceCheckManager.getInstance(app).executor.submit(() -> { }).get();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void startFromCardWalksChecksAndGuideToTheService() throws Exception {
        CacheOwner cards = new CacheOwner(activity);
        activity.currentPage = cards;
        activity.contentHost.removeAllViews();
        activity.contentHost.addView(cards.getView());
        cards.refresh();
        ShadowLooper.idleMainLooper();

        cards.getView().findViewById(R.id.primary_action).performClick();
        assertEquals("1", owner.vmName);
        assertEquals(3, owner.phase);
        settle();
        assertEquals(5, owner.phase);
        assertNotNull(owner.guideView);
        assertNull(shadowOf(activity).getNextStartedService());

        owner.guideView.findViewById(R.id.guide_continue).performClick();
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(activity).getNextStartedService();
        assertEquals(DalbelixService.class.getName(), intent.getComponent().getClassName());
        assertEquals("1", activity.pendingTarget);
        assertNull(owner.vmName);
    }

    void answerPermissionRequest(boolean granted) {
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (granted) shadowOf(app).grantPermissions(request.requestedPermissions);
        Intent data = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{granted ? 0 : -1});
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchActivityResult",
                ClassParameter.from(String.class, "@android:requestPermissions:"),
                ClassParameter.from(int.class, request.requestCode), ClassParameter.from(int.class, -1),
                ClassParameter.from(Intent.class, data), ClassParameter.from(String.class, ""));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void deniedAndGrantedPermissionsReachTheirCallbacks() {
        shadowOf(app.getPackageManager()).setSystemFeature("", true);
        VmEditorPage page = (VmEditorPage) activity.currentPage;
        page.refresh();
        MaterialSwitch microphone = page.rootView.findViewById(R.id.capability_microphone);
        microphone.performClick();
        assertEquals(0, page.upstreamState.pendingToggle);
        answerPermissionRequest(false);
        assertEquals(-1, page.upstreamState.pendingToggle);
        assertFalse(page.vmConfig.hasFlag(0));
        assertFalse(microphone.isChecked());

        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale("", true);
        MaterialSwitch camera = page.rootView.findViewById(R.id.capability_camera);
        camera.performClick();
        assertEquals(1, page.upstreamState.pendingToggle);
        answerPermissionRequest(true);
        assertEquals(-1, page.upstreamState.pendingToggle);
        assertTrue(page.vmConfig.hasFlag(1));
        assertTrue(camera.isChecked());
    }
}
