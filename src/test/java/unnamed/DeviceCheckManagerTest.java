/*
 * Tests the refresh throttling of DeviceCheckManager and what its check actions open. Before each
 * test, the static instance is cleared so getInstance builds a fresh manager. settle waits for an
 * empty task submitted to the manager's executor, then idles the main looper so results posted
 * back to the main thread are delivered.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.dalbelix.app.MainActivity;
import com.dalbelix.app.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class DeviceCheckManagerTest {
    Application app;
    DeviceCheckManager checks;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        // Without clearing, the manager and its last refresh time would carry over from an earlier
        // test.
        DeviceCheckManager.instance = null;
        checks = DeviceCheckManager.getInstance(app);
    }

    void settle() throws Exception {
        checks.executor.submit(() -> { }).get();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void refreshPostsTheChecksAtMostOncePerInterval() throws Exception {
        checks.requestRefresh();
        assertTrue(checks.refreshing);
        settle();
        assertFalse(checks.refreshing);
        List<Integer> labels = new ArrayList<>();
        for (Object item : (List<?>) checks.checkItems.getValue()) labels.add(((CheckItem) item).labelRes);
        // The six checks come in this fixed order; index 4 is the battery check.
        assertEquals(List.of(R.string.check_developer_options, R.string.check_child_processes,
                R.string.check_notifications, R.string.check_background, R.string.check_battery,
                R.string.check_storage), labels);
        CheckItem battery = (CheckItem) ((List<?>) checks.checkItems.getValue()).get(4);
        assertEquals(CheckState.WARNING, battery.state);
        assertEquals(CheckAction.BATTERY, battery.action);

        // A second request right away does not start refreshing, but one after the clock moves 2
        // seconds does. The interval is therefore above zero and no longer than 2 s.
        checks.requestRefresh();
        assertFalse(checks.refreshing);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        checks.requestRefresh();
        assertTrue(checks.refreshing);
        // Lets the second refresh finish before the test ends.
        settle();
    }

    @Test
    public void actionsOpenSettingsOrTheTutorial() throws Exception {
        MainActivity activity = MainScreen.start().get();
        checks = DeviceCheckManager.getInstance(app);
        CheckItem notifications = new CheckItem("", R.string.check_notifications,
                R.string.check_notifications_action, CheckState.ACTION, CheckAction.NOTIFICATIONS);
        // For notifications, performAction returns true and starts an activity. For child
        // processes it returns false, starts nothing, and after the looper runs a fragment with
        // the empty tag is present.
        assertTrue(checks.performAction(activity, notifications, true));
        assertNotNull(shadowOf(activity).getNextStartedActivity());

        CheckItem child = new CheckItem("", R.string.check_child_processes,
                R.string.check_child_processes_action, CheckState.ACTION, CheckAction.CHILD_PROCESSES);
        assertFalse(checks.performAction(activity, child, true));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNotNull(activity.fragments().findByTag(""));
    }
}
