/*
 * Robolectric tests of UpdateUi as shown on MainActivity, fed by an UpdateServer that UpdateChecks
 * starts before each test and stops after it. Each test starts the main screen, lets
 * ForegroundRefresher finish its check through UpdateChecks.finish, then inspects the dialog
 * UpdateUi holds. The served or pushed record decides whether no dialog, an optional one or a
 * required one appears. Requested refreshes report either no update or a failure through a toast.
 */
package com.dalbelix.app.update;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import com.dalbelix.app.MainActivity;
import com.dalbelix.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import unnamed.AsyncResult;
import unnamed.ForegroundRefresher;
import unnamed.MainScreen;
import unnamed.SettingsRecord;
import unnamed.UpdateChecks;
import unnamed.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateUiTest {
    private UpdateServer server;
    private ForegroundRefresher refresher;

    @Before
    public void setUp() throws Exception {
        server = UpdateChecks.serve(RuntimeEnvironment.getApplication(), "");
        refresher = ForegroundRefresher.instance;
    }

    @After
    public void tearDown() throws Exception {
        UpdateChecks.stop(server);
    }

    @Test
    public void checkReadsTheRecordAndOffersTheOptionalUpdate() throws Exception {
        // The served record carries 1064. The optional dialog's message ends with it, and the
        // positive button opens an intent whose data is "1064".
        server.record = "{\"\": 1064}";
        MainActivity activity = MainScreen.start().get();
        UpdateChecks.finish(refresher);
        UpdateUi ui = activity.updateUi;
        assertNotNull(ui.dialog);
        assertTrue(ui.dialog.isShowing());
        assertFalse(ui.isRequired);
        assertEquals(activity.getString(R.string.update_available_title), ui.dialog.alert.title.toString());
        assertTrue(ui.dialog.alert.message.toString().endsWith("1064"));
        // dismissUpdateIfShown reports false while this optional dialog is showing.
        assertFalse(activity.dismissUpdateIfShown());

        ui.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals("1064", browser.getData().toString());
        // Following the update clears the dialog, and a later checkUpdateState does not show it
        // again.
        assertNull(ui.dialog);

        ui.checkUpdateState();
        assertNull(ui.dialog);
    }

    @Test
    public void requiredUpdateBlocksLaunchingUntilTheAppExits() throws Exception {
        MainActivity activity = MainScreen.start().get();
        UpdateChecks.finish(refresher);
        // Setting the value on stateHolder pushes a record straight to UpdateUi without the
        // server; with this record isRequired becomes true.
        refresher.stateHolder.setValue(new AsyncResult(new SettingsRecord(1064, true, "", "", "", "", ""), false, false, 5));
        UpdateUi ui = activity.updateUi;
        assertTrue(ui.isRequired);
        assertEquals(activity.getString(R.string.update_required_title), ui.dialog.alert.title.toString());
        // Back does not dismiss a required update dialog.
        ui.dialog.onBackPressed();
        assertTrue(ui.dialog.isShowing());

        // After each closeDialog, an action that would leave the screen is tried: a space request,
        // a guest message and back. Each is blocked, and the dialog is shown again.
        ui.closeDialog();
        activity.requestSpace("1", null);
        assertNull(activity.broadcastController.vmName);
        assertNotNull(ui.dialog);
        ui.closeDialog();
        activity.onGuestMessage(new org.json.JSONObject());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNotNull(ui.dialog);

        ui.closeDialog();
        activity.backDispatcher().onBackPressed();
        assertNotNull(ui.dialog);
        assertFalse(activity.isFinishing());

        // Only the neutral button finishes the activity, once the main looper has run the posted
        // work.
        ui.dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void requestedCheckReportsFailureAndNoUpdate() throws Exception {
        // With 1000 served, the automatic check shows neither a dialog nor a toast. Only a
        // requested refresh(true) reports its outcome as a toast.
        server.record = "{\"\": 1000}";
        MainActivity activity = MainScreen.start().get();
        UpdateChecks.finish(refresher);
        assertNull(activity.updateUi.dialog);
        assertNull(ShadowToast.getLatestToast());

        refresher.refresh(true);
        UpdateChecks.finish(refresher);
        assertEquals(activity.getString(R.string.update_none_available), ShadowToast.getTextOfLatestToast());

        // A 500 status from the server turns the next requested check into update_check_failed.
        server.status = 500;
        refresher.refresh(true);
        UpdateChecks.finish(refresher);
        assertEquals(activity.getString(R.string.update_check_failed), ShadowToast.getTextOfLatestToast());
    }
}
