/*
 * Robolectric tests of the launch flow that MainActivity's broadcastController, a DialogOwner,
 * runs before starting DalbelixService, and of the capability permission switches on VmEditorPage.
 * ShadowVmManager supplies the VM store, and ShadowDalbelixService lets start intents reach the
 * service. A launch sits in phase 3 while device checks run, phase 4 when a check result needs a
 * dialog, and phase 5 when the capability guide shows; continuing the guide starts the service.
 * Permission answers are fed back by calling Activity.dispatchActivityResult through reflection.
 */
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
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
    org.robolectric.android.controller.ActivityController<MainActivity> controller;
    MainActivity activity;
    VmManager vms;
    DialogOwner owner;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The returned VmManager is the store the tests read VMs back from.
        vms = ShadowVmManager.install(app);
        controller = MainScreen.open();
        activity = controller.get();
        owner = activity.broadcastController;
        // Adds the VM with id "1" that every test launches.
        MainScreen.put(new DeviceProfile("1", "Home"));
    }

    // Idles the looper, waits for an empty task on the check executor, then idles again so results
    // posted from that executor are delivered.
    void settle() throws Exception {
        ShadowLooper.idleMainLooper();
        DeviceCheckManager.getInstance(app).executor.submit(() -> { }).get();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void startFromCardWalksChecksAndGuideToTheService() throws Exception {
        CacheOwner cards = MainScreen.show(activity, new CacheOwner(activity));
        cards.getView().findViewById(R.id.primary_action).performClick();
        assertEquals("1", owner.vmName);
        // Phase 3 holds while the device checks are queued. settle moves it to 5 with the guide
        // showing, and no service is started yet.
        assertEquals(3, owner.phase);
        settle();
        assertEquals(5, owner.phase);
        assertNotNull(owner.guideView);
        assertNull(shadowOf(activity).getNextStartedService());

        owner.guideView.findViewById(R.id.guide_continue).performClick();
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(activity).getNextStartedService();
        assertEquals(DalbelixService.class.getName(), intent.getComponent().getClassName());
        // After continuing, the activity keeps "1" as its pending target and the owner drops
        // vmName.
        assertEquals("1", activity.pendingTarget);
        assertNull(owner.vmName);

        GuestRuntimeManager runtime = GuestRuntimeManager.getInstance(activity);
        // The runtime is made to look running for VM "1": a new generation, that VM as
        // currentRuntime, and a fake process whose isAlive is always true. onStatusChanged then
        // opens DisplayActivity and clears pendingTarget.
        runtime.generation.incrementAndGet();
        runtime.currentRuntime = vms.getVm("1");
        runtime.guestProcess = new Process() {
            public java.io.OutputStream getOutputStream() { return null; }
            public java.io.InputStream getInputStream() { return null; }
            public java.io.InputStream getErrorStream() { return null; }
            public int waitFor() { return 0; }
            public int exitValue() { return 0; }
            public void destroy() { }
            public boolean isAlive() { return true; }
        };
        activity.onStatusChanged("1", false);
        Intent display = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.dalbelix.app.DisplayActivity.class.getName(), display.getComponent().getClassName());
        assertNull(activity.pendingTarget);
        // Removes the fake process from the runtime returned by getInstance, so later tests don't
        // see a live guest.
        runtime.guestProcess = null;
    }

    // Answers the last permission request as the system would. It grants the permissions only when
    // granted is true. It then dispatches result code -1 with the permission names and results (0
    // granted, -1 denied) under the who prefix Activity uses to route permission results.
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
        // Microphone, capability 0, is denied; camera, capability 1, is granted.
        answerToggle(page, R.id.capability_microphone, 0, false);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale("", true);
        answerToggle(page, R.id.capability_camera, 1, true);
    }

    // A click records the capability as pendingToggle until the answer arrives, which resets it to
    // -1. The VM flag and the switch both end up matching the answer.
    void answerToggle(VmEditorPage page, int id, int capability, boolean granted) {
        MaterialSwitch toggle = page.rootView.findViewById(id);
        toggle.performClick();
        assertEquals(capability, page.upstreamState.pendingToggle);
        answerPermissionRequest(granted);
        assertEquals(-1, page.upstreamState.pendingToggle);
        assertEquals(granted, page.vmConfig.hasFlag(capability));
        assertEquals(granted, toggle.isChecked());
    }

    String title(AlertDialogHost dialog) {
        return dialog.alert.title.toString();
    }

    // Delivers check results as if from the current request: the DispatchRunnable carries the
    // owner's current generation and vmName and is run on the test thread.
    void checksFound(CheckItem... items) {
        new DispatchRunnable(new CheckRequest(owner, owner.generation, owner.vmName),
                new java.util.ArrayList<>(java.util.List.of(items)), (byte) 5).run();
    }

    // Runs a first launch to its end, then resets the owner and puts it back in phase 3 for VM "1"
    // with a request pending, so checksFound results are accepted.
    void beginChecks() throws Exception {
        activity.requestSpace("1", null);
        settle();
        owner.reset();
        owner.vmName = "1";
        owner.phase = 3;
        owner.pendingRequest = true;
    }

    @Test
    public void checkResultsDecideTheNextPhase() throws Exception {
        beginChecks();
        CheckItem battery = new CheckItem("battery", R.string.check_battery, R.string.check_battery_action,
                CheckState.WARNING, CheckAction.BATTERY);
        // Results tagged with the previous generation are ignored, and the phase stays 3. The same
        // results with the current generation move it to 4 with the warning dialog.
        owner.generation++;
        new DispatchRunnable(new CheckRequest(owner, owner.generation - 1, "1"),
                new java.util.ArrayList<>(java.util.List.of(battery)), (byte) 5).run();
        assertEquals(3, owner.phase);
        checksFound(battery);
        assertEquals(4, owner.phase);
        assertEquals(activity.getString(R.string.launch_check_warning_title), title(owner.activeDialog));
        // The positive button on a warning goes on to the guide, phase 5.
        owner.activeDialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(5, owner.phase);

        beginChecks();
        checksFound(battery);
        // The negative button cancels the launch and clears vmName; a later status change leaves
        // no active dialog.
        owner.activeDialog.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(owner.vmName);
        activity.onStatusChanged("1", false);
        assertNull(owner.activeDialog);

        beginChecks();
        // Adding an ACTION item turns the dialog into the blocked one. Its positive button opens
        // settings and sets awaitingSettings.
        checksFound(battery, new CheckItem("notifications", R.string.check_notifications,
                R.string.check_notifications_action, CheckState.ACTION, CheckAction.NOTIFICATIONS));
        assertEquals(activity.getString(R.string.launch_check_blocked_title), title(owner.activeDialog));
        owner.activeDialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(owner.awaitingSettings);
        // Pause and resume act as the return from settings: awaitingSettings clears and the checks
        // restart at phase 3, reaching 5 after settle.
        controller.pause().resume();
        assertFalse(owner.awaitingSettings);
        assertEquals(3, owner.phase);
        settle();
        assertEquals(5, owner.phase);
    }

    @Test
    public void guideChoicesAreKeptWithTheVm() throws Exception {
        activity.requestSpace("1", null);
        settle();
        ((MaterialSwitch) owner.guideView.findViewById(R.id.guide_clipboard)).performClick();
        // The clipboard switch click and do-not-show-again are saved with the VM on continue. Flag
        // 3 is cleared and inverseFlags holds 1 << 3 = 8.
        owner.guideView.findViewById(R.id.guide_do_not_show_again).performClick();
        owner.guideView.findViewById(R.id.guide_continue).performClick();
        ShadowLooper.idleMainLooper();
        DeviceProfile vm = vms.getVm("1");
        assertTrue(vm.skipCapabilityGuide);
        assertFalse(vm.hasFlag(3));
        assertEquals(1 << 3, vm.inverseFlags);
        assertNotNull(shadowOf(activity).getNextStartedService());

        // A second launch of the same VM skips the guide and starts the service directly.
        activity.requestSpace("1", null);
        settle();
        assertNull(owner.guideView);
        assertNotNull(shadowOf(activity).getNextStartedService());
    }

    @Test
    public void permissionDeniedInTheGuideOffersTheAppSettings() throws Exception {
        activity.requestSpace("1", null);
        settle();
        ((MaterialSwitch) owner.guideView.findViewById(R.id.guide_location)).performClick();
        // The location switch in the guide starts a permission request of type 2. Denying it
        // clears requestType and shows the settings dialog, whose positive button starts an
        // activity with intent request code 2.
        assertEquals(2, owner.requestType);
        answerPermissionRequest(false);
        assertEquals(-1, owner.requestType);
        assertEquals(activity.getString(R.string.capability_settings_title), title(owner.settingsDialog));
        owner.settingsDialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, owner.intentRequestCode);
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void permissionAskedBeforeOffersTheAppSettings() {
        VmEditorPage page = (VmEditorPage) activity.currentPage;
        MaterialSwitch location = page.rootView.findViewById(R.id.capability_location);
        location.performClick();
        // Once location has been denied, the next click shows the location_permission dialog. Its
        // negative button clears pendingToggle, and its positive button starts an activity whose
        // data carries the package name.
        answerPermissionRequest(false);
        location.performClick();
        assertEquals(2, page.upstreamState.pendingToggle);
        AlertDialogHost dialog = (AlertDialogHost) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.location_permission), title(dialog));
        dialog.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(-1, page.upstreamState.pendingToggle);

        location.performClick();
        dialog = (AlertDialogHost) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getPackageName(), settings.getData().getSchemeSpecificPart());
    }
}
