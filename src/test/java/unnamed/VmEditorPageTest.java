/*
 * Robolectric tests for the VM editor page: creating and editing profiles, field checks, back
 * handling with unsaved changes, the HDC port dialog and frame rate limits. start installs
 * ShadowVmManager's manager on the application before the activity opens, and the asserts read
 * saved profiles back from that manager. Tests either use the page the screen opens on, which is a
 * new-profile editor, or set currentPage to a VmEditorPage for an id stored with MainScreen.put.
 * view, type and error resolve against whichever page is current, so currentPage must be set
 * before they are used.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.dalbelix.app.MainActivity;
import com.dalbelix.app.R;
import com.google.android.material.textfield.TextInputLayout;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowVmManager.class)
public class VmEditorPageTest {
    MainActivity activity;
    VmManager vms;

    /**
     * The manager is installed first so that it exists when MainScreen.open starts the activity.
     */
    @Before
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        vms = ShadowVmManager.install(app);
        activity = MainScreen.open().get();
    }

    /**
     * Looks the id up under the current page at call time, so it follows any later change to
     * currentPage.
     */
    View view(int id) {
        return activity.currentPage.getView().findViewById(id);
    }

    void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    @Test
    public void createSavesWhatWasEntered() {
        // With nothing stored, the page opened is expected to edit a new profile.
        VmEditorPage page = (VmEditorPage) activity.currentPage;
        assertTrue(page.isNew);
        type(R.id.name, "Work");
        // Expected mapping on save: the 1080 button gives preset 1080, landscape gives orientation
        // 1, the CPU renderer gives layoutMode 2, and the 30 chip gives frameRate 30.
        view(R.id.resolution_1080).performClick();
        view(R.id.orientation_landscape).performClick();
        view(R.id.graphics_cpu).performClick();
        view(R.id.frame_rate_30).performClick();
        page.saveButton.performClick();
        // Saving posts work to the main looper, so it is drained before the stored list and the
        // toast are checked.
        ShadowLooper.idleMainLooper();

        List<DeviceProfile> list = vms.listVms();
        assertEquals(1, list.size());
        DeviceProfile vm = list.get(0);
        assertEquals("Work", vm.displayName);
        assertEquals(1080, vm.resolutionPreset);
        assertEquals(1, vm.orientation);
        assertEquals(2, vm.layoutMode);
        assertEquals(30, vm.frameRate);
        // No port was entered, so the save must have assigned a valid one.
        assertTrue(CompatUtils.isValidPort(vm.hdcPort));
        assertEquals(activity.getString(R.string.vm_created), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editSavesChanges() throws Exception {
        MainScreen.put(new DeviceProfile("1", "Home"));
        VmEditorPage page = new VmEditorPage(activity, "1");
        // The page is made current so view and type act on its widgets.
        activity.currentPage = page;
        assertTrue(!page.isNew);
        type(R.id.name, "Office");
        view(R.id.frame_rate_30).performClick();
        page.saveButton.performClick();
        ShadowLooper.idleMainLooper();
        DeviceProfile vm = vms.getVm("1");
        assertEquals("Office", vm.displayName);
        assertEquals(30, vm.frameRate);
    }

    /**
     * Returns null when the field shows no error.
     */
    String error(int id) {
        CharSequence error = ((VmEditorPage) activity.currentPage).findInputLayout(id).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void customResolutionAndNameAreCheckedBeforeSaving() {
        // The Home profile is stored after the page opened, and the name check still sees it at
        // save time.
        MainScreen.put(new DeviceProfile("7", "Home"));
        VmEditorPage page = (VmEditorPage) activity.currentPage;
        type(R.id.name, "Home");
        page.saveButton.performClick();
        assertEquals(activity.getString(R.string.clone_name_exists), error(R.id.name));

        type(R.id.name, "Tablet");
        // Choosing the custom preset must reveal the width, height and density fields.
        view(R.id.resolution_custom).performClick();
        assertEquals(View.VISIBLE, view(R.id.custom_resolution_fields).getVisibility());
        // 801 lies inside 320 to 2560 but is odd, so the even_range error is shown on the width.
        type(R.id.custom_width, "801");
        page.saveButton.performClick();
        assertEquals(activity.getString(R.string.even_range, 320, 2560), error(R.id.custom_width));
        type(R.id.custom_width, "2560");
        // 2560 by 2000 passes each range check on its own, yet the pair is refused as too high,
        // with the error on the width field.
        type(R.id.custom_height, "2000");
        page.saveButton.performClick();
        assertEquals(activity.getString(R.string.resolution_too_high), error(R.id.custom_width));
        // Neither refused save stored anything, so only Home remains.
        assertEquals(1, vms.listVms().size());

        type(R.id.custom_width, "800");
        type(R.id.custom_height, "1280");
        type(R.id.custom_density, "240");
        // 800 by 1280 at 240 dpi is accepted and stored with preset 0, which marks a custom
        // resolution.
        page.saveButton.performClick();
        DeviceProfile vm = vms.listVms().stream().filter(p -> p.displayName.equals("Tablet")).findFirst().get();
        assertEquals(0, vm.resolutionPreset);
        assertEquals(800, vm.width);
        assertEquals(1280, vm.height);
        assertEquals(240, vm.densityDpi);
    }

    @Test
    public void backLeavesAtOnceUnlessSomethingChanged() {
        MainScreen.put(new DeviceProfile("1", "Home"));
        VmEditorPage page = new VmEditorPage(activity, "1");
        activity.currentPage = page;
        // With nothing changed, going back leaves the page at once.
        activity.navigateBack();
        assertTrue(activity.currentPage != page);

        // A fresh page is made because the first one was already left.
        page = new VmEditorPage(activity, "1");
        activity.currentPage = page;
        type(R.id.name, "Office");
        // After a change, back keeps the page and shows the discard dialog.
        activity.navigateBack();
        assertTrue(activity.currentPage == page);
        assertTrue(page.discardDialog.isShowing());
        // The negative button discards: the page is left and the stored name stays Home.
        page.discardDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.currentPage != page);
        assertEquals("Home", vms.getVm("1").displayName);
    }

    @Test
    public void hdcPortDialogTakesOnlyAFreeValidPort() {
        DeviceProfile other = new DeviceProfile("2", "Work");
        // Work is stored first, and its hdcPort is read after put, so the test uses whatever port
        // the stored Work profile holds.
        MainScreen.put(other);
        MainScreen.put(new DeviceProfile("1", "Home"));
        VmEditorPage page = new VmEditorPage(activity, "1");
        activity.currentPage = page;
        page.getView().findViewById(R.id.hdc_port_row).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialogHost dialog = page.hdcHelper.dialog;
        EditText input = dialog.findViewById(R.id.hdc_port_input);
        TextInputLayout layout = dialog.findViewById(R.id.hdc_port_layout);
        // 80 is refused as an invalid port.
        input.setText("80");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(activity.getString(R.string.hdc_port_invalid), layout.getError().toString());
        // Work's own port is refused with an error that names Work.
        input.setText(Integer.toString(other.hdcPort));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(activity.getString(R.string.hdc_port_in_use, "Work"), layout.getError().toString());

        // Picks a port that differs from Work's: if Work holds 40000 the test uses 40001,
        // otherwise 40000.
        int free = other.hdcPort == 40000 ? 40001 : 40000;
        input.setText(Integer.toString(free));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(!dialog.isShowing());
        // The accepted port closes the dialog and shows in the help row, but it is stored only
        // when save is pressed next.
        assertEquals(activity.getString(R.string.hdc_port_value, free), page.hdcHelper.helpPortView.getText().toString());
        page.saveButton.performClick();
        assertEquals(free, vms.getVm("1").hdcPort);
    }

    @Test
    public void frameRateIsHeldToWhatTheScreenAndRendererAllow() {
        DeviceProfile vm = new DeviceProfile("1", "Home");
        // 120 is stored, while the host rate under Robolectric is 60, so the editor must lower the
        // selection to 60, disable the 90 chip and say so in the hint.
        vm.frameRate = 120;
        MainScreen.put(vm);
        VmEditorPage page = new VmEditorPage(activity, "1");
        activity.currentPage = page;
        int host = DisplayConfig.pickRefreshRate(activity);
        assertEquals(60, host);
        assertEquals(60, page.frameRateSettings.getSelectedFrameRate());
        assertTrue(!view(R.id.frame_rate_90).isEnabled() && view(R.id.frame_rate_60).isEnabled());
        String hint = ((android.widget.TextView) view(R.id.frame_rate_hint)).getText().toString();
        assertTrue(hint.endsWith(activity.getString(R.string.frame_rate_adjusted, 120, 60)));

        // With the CPU renderer and 30 chosen, the hint must begin with the CPU limit message.
        view(R.id.graphics_cpu).performClick();
        view(R.id.frame_rate_30).performClick();
        hint = ((android.widget.TextView) view(R.id.frame_rate_hint)).getText().toString();
        assertTrue(hint.startsWith(activity.getString(R.string.frame_rate_cpu_limit, 60, 30)));
    }
}
