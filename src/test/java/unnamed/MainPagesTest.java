/*
 * Shows three pages in MainActivity through MainScreen.show with profile "1" named "Work": the VM
 * page, the quick launch page and the shared folder page. Each test starts a fresh activity. The
 * back-navigation tests push a saved route Bundle onto backStack so leaving a page has a previous
 * page to return to. After a page is left, the current page is a CacheOwner.
 */
package unnamed;

import static org.junit.Assert.*;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalbelix.app.MainActivity;
import com.dalbelix.app.R;
import com.google.android.material.appbar.MaterialToolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainPagesTest {

    /**
     * Builds the route Bundle that back navigation pops, holding only the VM id under a single
     * key.
     */
    private static Bundle savedRoute(String vmId) {
        Bundle state = new Bundle();
        state.putString(StringDecoder.decode(new byte[]{}, ""), vmId);
        return state;
    }

    @Test
    public void vmPageShowsTheVmAndAsksToStartIt() throws Exception {
        MainActivity activity = MainScreen.start(new DeviceProfile("1", "Work")).get();
        SpacePage page = MainScreen.show(activity, new SpacePage(activity, "1"));
        assertEquals("Work", ((MaterialToolbar) page.rootView.findViewById(R.id.toolbar)).titleView.getText().toString());
        assertEquals(activity.getString(R.string.runtime_stopped), ((TextView) page.rootView.findViewById(R.id.space_status)).getText().toString());
        assertEquals(activity.getString(R.string.start_system), ((TextView) page.rootView.findViewById(R.id.space_start)).getText().toString());
        // Install stays disabled while the VM is stopped.
        assertFalse(page.rootView.findViewById(R.id.space_install).isEnabled());

        page.rootView.findViewById(R.id.space_repair).performClick();
        assertTrue(page.repairDialog.isShowing());

        // Clicking start hands the id "1" to the broadcast controller and leaves its phase at 3.
        page.rootView.findViewById(R.id.space_start).performClick();
        assertEquals("1", activity.broadcastController.vmName);
        assertEquals(3, activity.broadcastController.phase);
    }

    @Test
    public void quickLaunchPageLoadsAndGoesBack() throws Exception {
        MainActivity activity = MainScreen.start(new DeviceProfile("1", "Work")).get();
        QuickLaunchView page = MainScreen.show(activity, new QuickLaunchView(activity, "1"));
        assertEquals("Work", ((TextView) page.view.findViewById(R.id.quick_launch_vm_name)).getText().toString());
        // The page loads in the background: wait for an empty task on that executor, then idle the
        // looper so the posted UI update lands.
        activity.backgroundExecutor.submit(() -> { }).get();
        ShadowLooper.idleMainLooper();
        assertFalse(page.loading);
        assertEquals(View.GONE, page.view.findViewById(R.id.loading).getVisibility());
        // With nothing loaded, the spinner is hidden and the empty state is shown.
        assertEquals(View.VISIBLE, page.view.findViewById(R.id.empty_state).getVisibility());

        // Pushes a route so that back has a page to return to once this page closes.
        activity.backStack.addLast(savedRoute("1"));
        page.view.findViewById(R.id.back).performClick();
        assertTrue(page.closed);
        assertTrue(activity.currentPage instanceof CacheOwner);
    }

    @Test
    public void backOnTheSharedFolderLeavesSelectionThenGoesUpThenLeaves() throws Exception {
        MainActivity activity = MainScreen.start(new DeviceProfile("1", "Work")).get();
        ItemActionListener page = MainScreen.show(activity, new ItemActionListener(activity, "1"));
        // Selecting turns on selection mode, so the first back below only clears it and keeps the
        // page.
        page.rootView.findViewById(R.id.shared_select).performClick();
        assertTrue(page.controller.autoStartEnabled);
        // Puts the page two folders deep so each later back climbs one segment: "docs/photos" to
        // "docs", then to "".
        page.controller.registration = "docs/photos";
        activity.navigateBack();
        assertFalse(page.controller.autoStartEnabled);
        assertSame(page, activity.currentPage);
        activity.navigateBack();
        assertEquals("docs", page.currentPath());
        activity.navigateBack();
        assertEquals("", page.currentPath());
        // At the root, back with a saved route on the stack closes the page.
        activity.backStack.addLast(savedRoute("1"));
        activity.navigateBack();
        assertTrue(page.closed);
        assertTrue(activity.currentPage instanceof CacheOwner);
    }
}
