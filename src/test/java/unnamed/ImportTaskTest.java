/*
 * Tests the package install flow that starts from MainActivity's install-choice dialog. The pick
 * helper opens the dialog for a VM id, clicks one option, and hands a picked Uri back as the
 * picker activity's result. The result helper waits for the view model's background work and the
 * posted main-thread updates, then reads the install outcome. The tests cover three cases: a
 * single file picked while no guest is running, a folder picked for a connected guest while a
 * second pick is turned away, and how FileCopyTask paces its progress reports and stops after
 * cancellation.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ShadowLocalSocket;
import android.net.Uri;
import android.os.CancellationSignal;

import com.dalbelix.app.MainActivity;
import com.dalbelix.app.R;
import com.dalbelix.app.runtime.ShadowDisplayBridge;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ImportTaskTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh activity holding one profile with id "7", already moved to the
        // paused state before the test body runs.
        activity = MainScreen.start(new DeviceProfile("7", "Phone")).pause().get();
    }

    /**
     * Returns the intent the activity launched for the picker, so callers can check its action and
     * extras. By return the activity has also received the picked Uri as RESULT_OK data, so its
     * handling of the pick has begun.
     */
    private Intent pick(String vmId, int option, Uri picked) {
        activity.showInstallChoice(vmId);
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
        // Runs the click's posted work so the picker activity is started before the shadow is
        // asked for it.
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        return picker.intent;
    }

    /**
     * Waits on an empty task on the view model's executor, then idles the main looper so results
     * posted back from the background are delivered before installResult is read.
     */
    private LoadResult result() throws Exception {
        activity.viewModel.executor.submit(() -> { }).get();
        ShadowLooper.idleMainLooper();
        // A finished install must leave no status message behind, so a leftover "preparing" text
        // fails here.
        assertNull(activity.viewModel.statusMessage.getValue());
        return (LoadResult) activity.viewModel.installResult.getValue();
    }

    @Test
    public void thePickedFileGoesToTheInstallTask() throws Exception {
        Intent picker = pick("7", R.id.install_file_option, Uri.parse("content://source/document/app.pkg"));
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        // The picker is limited to exactly one MIME type entry.
        assertArrayEquals(new String[]{StringDecoder.decode(new byte[]{}, "")}, picker.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
        // The preparing status is set as soon as the result arrives, before any background work
        // has run.
        assertEquals(activity.getString(R.string.package_transfer_preparing), activity.viewModel.statusMessage.getValue());
        LoadResult result = result();
        // Profile "7" was never started, so the result keeps the VM id as its path, is not silent,
        // and carries the start_first error.
        assertEquals("7", result.path);
        assertEquals(false, result.silent);
        assertEquals(activity.getString(R.string.start_first), result.error.getMessage());
    }

    @Test
    @Config(instrumentedPackages = {"com.dalbelix.app.runtime", "com.dalbelix.app.hardware"},
            shadows = {ShadowDisplayBridge.class, ShadowLocalSocket.class})
    public void aPickedFolderIsScannedUpToItsSendingStepAndAnotherPickWaitsForIt() throws Exception {
        Robolectric.setupContentProvider(DocumentCopierTest.SourceProvider.class, "source");
        // try-with-resources closes the guest even when an assertion fails.
        try (GuestLaunch guest = new GuestLaunch(activity)) {
            guest.awaitConnected();
            String vmId = guest.profile.uniqueId;
            Intent picker = pick(vmId, R.id.install_folder_option, Uri.parse("content://source/tree/apps"));
            assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
            // A second pick while the folder work is still pending is refused with the
            // operation_pending toast instead of starting another task.
            pick(vmId, R.id.install_file_option, Uri.parse("content://source/document/app.pkg"));
            assertEquals(activity.getString(R.string.operation_pending), ShadowToast.getTextOfLatestToast());
            // the guest refuses the folder; building that error stops at a hidden pattern, so no result follows
            activity.viewModel.executor.submit(() -> { }).get();
            ShadowLooper.idleMainLooper();
            // The status reads 0 of 2: the scan counted two items and none has been sent yet.
            assertEquals(activity.getString(R.string.package_transfer_progress, 0, 2), activity.viewModel.statusMessage.getValue());
            // The first request the guest agent received names the folder "apps", the last segment
            // of the tree Uri.
            assertEquals("apps", guest.agent.requests.get(0).getString(StringDecoder.decode(new byte[]{}, "")));
        }
    }

    @Test
    public void folderProgressIsPacedAndStopsWhenCancelled() {
        LoadRequest request = new LoadRequest(RuntimeEnvironment.getApplication());
        CancellationSignal signal = new CancellationSignal();
        FileCopyTask progress = new FileCopyTask(request, new long[1], signal);
        // Moves the clock one second ahead so the first report falls outside the pacing window and
        // is shown.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        progress.reportProgress(1, 3);
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.package_transfer_progress, 1, 3), request.statusMessage.getValue());
        // This report comes with no time passed since 1 of 3, so it is dropped and the status
        // still reads 1 of 3.
        progress.reportProgress(2, 3);
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.package_transfer_progress, 1, 3), request.statusMessage.getValue());
        // The final count 3 of 3 is shown even though no time has passed, so the last step is
        // never lost to pacing.
        progress.reportProgress(3, 3);
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.package_transfer_progress, 3, 3), request.statusMessage.getValue());
        // After cancellation the report of 0 of 3 is ignored, and the status stays at 3 of 3.
        signal.cancel();
        progress.reportProgress(0, 3);
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.package_transfer_progress, 3, 3), request.statusMessage.getValue());
    }
}
