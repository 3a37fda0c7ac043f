/*
 * Tests the update check that ForegroundRefresher runs when MainActivity comes to the foreground,
 * against an UpdateServer that counts requests and serves a JSON record. The refresher is a shared
 * singleton, and UpdateChecks.finish waits for its running check to end. restart() takes the
 * activity through stop and resume to trigger a foreground check. The tests cover a one-day
 * cooldown, failed or invalid records, and a check asked for while one is running.
 */
package unnamed;

import static org.junit.Assert.*;

import com.dalbelix.app.MainActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class ForegroundRefresherTest {
    private UpdateServer server;
    private ForegroundRefresher refresher;

    @Before
    public void setUp() throws Exception {
        server = UpdateChecks.serve(RuntimeEnvironment.getApplication(), "{\"\": 1000}");
        refresher = ForegroundRefresher.instance;
    }

    @After
    public void tearDown() throws Exception {
        UpdateChecks.stop(server);
    }

    /**
     * A check may start on resume, so finish is called afterwards to let the assertions see its
     * result.
     */
    private void restart(ActivityController<MainActivity> controller) throws Exception {
        controller.pause().stop();
        controller.restart().resume();
        UpdateChecks.finish(refresher);
    }

    @Test
    public void cooldownHoldsBackTheNextCheckForADay() throws Exception {
        ActivityController<MainActivity> controller = MainScreen.start();
        UpdateChecks.finish(refresher);
        assertEquals(1, server.requests.get());

        restart(controller);
        assertEquals(1, server.requests.get());

        // After 23 hours nothing is sent, but at 24 hours a second request goes out, so the
        // cooldown is one day from the last check.
        ShadowSystemClock.advanceBy(Duration.ofHours(23));
        restart(controller);
        assertEquals(1, server.requests.get());

        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        restart(controller);
        assertEquals(2, server.requests.get());

        // refresh(true) asks regardless of the cooldown and makes the third request.
        refresher.refresh(true);
        UpdateChecks.finish(refresher);
        assertEquals(3, server.requests.get());
    }

    @Test
    public void failedOrBadRecordKeepsTheLastOneAndAllowsARetry() throws Exception {
        server.status = 404;
        ActivityController<MainActivity> controller = MainScreen.start();
        UpdateChecks.finish(refresher);
        assertTrue(refresher.currentState().failed);
        // After a 404 the state is failed and the record is still the EMPTY instance itself.
        assertSame(SettingsRecord.EMPTY, refresher.currentState().record);

        server.status = 200;
        // Version -1 is rejected and counts as failed. The request still went out without any
        // clock advance, so a failure does not start the cooldown.
        server.record = "{\"\": -1}";
        restart(controller);
        assertEquals(2, server.requests.get());
        assertTrue(refresher.currentState().failed);

        server.record = "{\"\": 1070}";
        restart(controller);
        assertFalse(refresher.currentState().failed);
        assertEquals(1070, refresher.currentState().record.version);
        long counter = refresher.currentState().timestamp;

        server.record = "not json";
        refresher.refresh(true);
        UpdateChecks.finish(refresher);
        assertTrue(refresher.currentState().failed);
        assertEquals(1070, refresher.currentState().record.version);
        // A failed parse keeps the previous record, 1070. The timestamp advances by exactly one
        // per completed check, so it acts as a counter, not a clock reading.
        assertEquals(counter + 1, refresher.currentState().timestamp);
    }

    @Test
    public void checkAskedForWhileOneRunsIsReportedWhenItEnds() throws Exception {
        refresher.refresh(true);
        // The second call finds a check running and only sets pendingRefresh, so the server sees
        // one request. When that request ends, pendingRequestTime matches the state's timestamp.
        refresher.refresh(true);
        assertTrue(refresher.currentState().running);
        assertTrue(refresher.pendingRefresh);
        UpdateChecks.finish(refresher);
        assertEquals(1, server.requests.get());
        assertEquals(refresher.currentState().timestamp, refresher.pendingRequestTime);
    }
}
