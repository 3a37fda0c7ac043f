/*
 * Tests VmManager and DeviceProfile rules: port assignment and refusals on save, the allowed
 * profile values, default naming for a new VM, list ordering and deletion. start installs
 * ShadowVmManager's manager on the application, put stores a profile through MainScreen.put, and
 * refused changes a fresh, otherwise valid profile and expects validate to throw
 * IllegalArgumentException.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.dalbelix.app.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowVmManager.class)
public class VmManagerTest {
    Application app;
    VmManager vms;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        vms = ShadowVmManager.install(app);
    }

    DeviceProfile put(String id, String name) {
        return MainScreen.put(new DeviceProfile(id, name));
    }

    /**
     * fail throws an AssertionError, which the catch does not take, so a profile that passes
     * validation fails the test.
     */
    static void refused(Consumer<DeviceProfile> change) {
        DeviceProfile vm = new DeviceProfile("1", "Home");
        change.accept(vm);
        try {
            vm.validate();
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void saveGivesAFreePortAndRefusesATakenNameOrAnInvalidProfile() throws Exception {
        DeviceProfile other = put("2", "Work");
        DeviceProfile vm = new DeviceProfile("1", "Home");
        // Work already holds a port, so Home must be given a different valid one.
        vms.saveVm(vm);
        int port = vms.getVm("1").hdcPort;
        assertTrue(CompatUtils.isValidPort(port));
        assertNotEquals(other.hdcPort, port);

        try {
            // The name Work is taken, so saving id 3 is refused.
            vms.saveVm(new DeviceProfile("3", "Work"));
            fail();
        } catch (IllegalArgumentException expected) {
        }
        DeviceProfile invalid = new DeviceProfile("4", "Other");
        // 45 is not one of the allowed rates, so saving is refused and, like id 3, nothing is
        // stored.
        invalid.frameRate = 45;
        try {
            vms.saveVm(invalid);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        assertNull(vms.getVm("3"));
        assertNull(vms.getVm("4"));
    }

    @Test
    public void profileRulesFollowTheEditorsModes() {
        // Presets 0, 480, 540, 720 and 1080 each pass validation and build a DisplayConfig, and
        // rates 30, 60, 90 and 120 are all accepted.
        for (int mode : new int[]{0, 480, 540, 720, 1080}) {
            DeviceProfile vm = new DeviceProfile("1", "Home");
            vm.resolutionPreset = mode;
            vm.validate();
            new DisplayConfig(mode, 1, 720, 1280, 320, 60);
        }
        for (int rate : new int[]{30, 60, 90, 120}) {
            new DisplayConfig(720, 0, 720, 1280, 320, rate);
        }
        try {
            // 600 is not an allowed preset, so the constructor throws.
            new DisplayConfig(600, 0, 720, 1280, 320, 60);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // In this test environment load is expected to return mode 720 at 30 Hz.
        DisplayConfig stored = DisplayConfig.load(app);
        assertEquals(720, stored.mode);
        assertEquals(30, stored.refreshRate);

        // Each change alone breaks a valid profile: a 600 preset, a 45 rate, an empty or
        // 41-character name, 2560 by 2560, 100 dpi, port 80, flag 5 set, or an empty manufacturer.
        refused(vm -> vm.resolutionPreset = 600);
        refused(vm -> vm.frameRate = 45);
        refused(vm -> vm.displayName = "");
        refused(vm -> vm.displayName = "x".repeat(41));
        refused(vm -> { vm.width = 2560; vm.height = 2560; });
        refused(vm -> vm.densityDpi = 100);
        refused(vm -> vm.hdcPort = 80);
        refused(vm -> vm.setFlag(5, true));
        refused(vm -> vm.manufacturer = "");

        DeviceProfile vm = new DeviceProfile("1", "Home");
        // The copy must have its own tags list, so adding to it leaves the original empty.
        DeviceProfile copy = vm.copy();
        copy.tags.add("x");
        assertTrue(vm.tags.isEmpty());
    }

    @Test
    public void newVmTakesTheNextFreeNameAndFolder() throws Exception {
        MainActivity activity = MainScreen.open().get();
        // Id 1 is both stored and has a folder, and the default name numbered 2 is taken, so the
        // new VM is expected to get id 2 and the name numbered 3.
        put("1", app.getString(com.dalbelix.app.R.string.vm_default_name, 2));
        vms.getVmDir("1").mkdirs();
        DeviceProfile vm = vms.createDefaultVm(activity);
        assertEquals("2", vm.uniqueId);
        assertEquals(app.getString(com.dalbelix.app.R.string.vm_default_name, 3), vm.displayName);
        assertTrue(CompatUtils.isValidPort(vm.hdcPort));
    }

    @Test
    public void listPutsTheOpenVmFirstThenTheSavedOneThenTheLatestUsedAndDeleteDropsOne() throws Exception {
        put("1", "A").createdAt = 1;
        put("2", "B").remoteTimestamp = 5;
        put("3", "C").createdAt = 3;
        put("4", "D").createdAt = 2;
        // The saved selection is 3 while the open one is 4.
        vms.persistSelectedId("3");
        vms.setSelectedId("4");
        List<String> ids = new ArrayList<>();
        for (DeviceProfile vm : vms.listVms()) ids.add(vm.uniqueId);
        // Order: open 4, then saved 3, then by latest use, where B's remoteTimestamp 5 puts it
        // before A's createdAt 1.
        assertEquals(List.of("4", "3", "2", "1"), ids);
        // getSelectedVm returns the saved selection, not the open one.
        assertEquals("3", vms.getSelectedVm().uniqueId);

        vms.deleteVm("3");
        assertNull(vms.getVm("3"));
    }
}
