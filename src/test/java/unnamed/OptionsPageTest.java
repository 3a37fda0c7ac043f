/*
 * Tests the options page and the share, link, about and privacy pages it leads to, plus
 * diagnostics. Setup starts a local update server whose record gives "900" and installs a
 * refresher that points at it. It then starts an activity with no profiles, waits for the update
 * check run at startup, and shows a fresh OptionsPage. Tests set the refresher's stateHolder
 * directly to change the record the page reads. tearDown resets the refresher and closes the
 * server.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.dalbelix.app.ApkShareProvider;
import com.dalbelix.app.MainActivity;
import com.dalbelix.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OptionsPageTest {
    private UpdateServer server;
    private ForegroundRefresher refresher;
    private MainActivity activity;
    private OptionsPage page;

    @Before
    public void setUp() throws Exception {
        // serve installs ForegroundRefresher.instance, so the refresher is captured here before
        // the activity starts and is the same one the page observes.
        server = UpdateChecks.serve(RuntimeEnvironment.getApplication(), "{\"\": \"900\"}");
        refresher = ForegroundRefresher.instance;
        activity = MainScreen.start().get();
        // Waits for the check started during activity start so its result is in place before the
        // page is built.
        UpdateChecks.finish(refresher);
        page = MainScreen.show(activity, new OptionsPage(activity));
    }

    @After
    public void tearDown() throws Exception {
        UpdateChecks.stop(server);
    }

    private View row(int id) {
        return page.rootView.findViewById(id);
    }

    private static String summary(View row) {
        return ((TextView) row.findViewById(R.id.setting_summary)).getText().toString();
    }

    /**
     * Waits for an empty task on the activity's background executor, then idles the looper so
     * main-thread follow-ups run.
     */
    private void finishBackground() throws Exception {
        activity.backgroundExecutor.submit(() -> { }).get();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void optionsShowTheServerRecordAndStartACheck() throws Exception {
        // Both fields of the group details summary come from the server record, which gives "900"
        // for each.
        assertEquals(activity.getString(R.string.qq_group_details, "900", "900"), summary(row(R.id.qq_group_settings)));
        View update = row(R.id.options_check_update);
        assertEquals(View.VISIBLE, update.getVisibility());
        assertTrue(update.isEnabled());

        update.performClick();
        // While a check runs, the row is disabled and its summary shows update_checking.
        assertFalse(update.isEnabled());
        assertEquals(activity.getString(R.string.update_checking), summary(update));
        UpdateChecks.finish(refresher);
        // Two requests have reached the server: one from activity start and one from this click.
        assertEquals(2, server.requests.get());
        assertTrue(update.isEnabled());
        assertEquals(activity.getString(R.string.update_check_summary), summary(update));

        // An EMPTY record makes the summary fall back to the built-in number and answer strings.
        refresher.stateHolder.setValue(new AsyncResult(SettingsRecord.EMPTY, false, false, 9));
        assertEquals(activity.getString(R.string.qq_group_details, activity.getString(R.string.qq_group_number),
                activity.getString(R.string.qq_group_verification_answer)), summary(row(R.id.qq_group_settings)));

        row(R.id.qq_group_settings).performClick();
        ShadowLooper.idleMainLooper();
        // The neutral button copies the built-in group number to the clipboard.
        page.dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals(activity.getString(R.string.qq_group_number), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Once closed, the page stops following state changes, so the new record's "77" and "yes"
        // never reach the summary.
        page.close();
        refresher.stateHolder.setValue(new AsyncResult(new SettingsRecord(1, false, "", "", "", "77", "yes"), false, false, 10));
        assertNotEquals(activity.getString(R.string.qq_group_details, "77", "yes"), summary(row(R.id.qq_group_settings)));
    }

    @Test
    public void shareHandsOutTheApkOrTheDownloadLink() throws Exception {
        row(R.id.options_share).performClick();
        page.dialog.findViewById(R.id.share_apk_option).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(page.dialog);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(R.string.share_apk), chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The inner intent carries the share Uri twice, as an extra and as the first clip data
        // item, together with a read grant, so the receiving app can open it.
        Intent apk = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        Uri uri = ApkShareProvider.getShareUri(activity);
        assertEquals(uri, apk.getParcelableExtra(StringDecoder.decode(new byte[]{}, ""), Uri.class));
        assertEquals(uri, apk.getClipData().getItemAt(0).getUri());
        assertTrue((apk.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        row(R.id.options_share).performClick();
        page.dialog.findViewById(R.id.share_link_option).performClick();
        Intent link = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        // The download link comes from the server record, "900".
        assertEquals("900", link.getStringExtra(StringDecoder.decode(new byte[]{}, "")));

        refresher.stateHolder.setValue(new AsyncResult(SettingsRecord.EMPTY, false, false, 9));
        row(R.id.options_share).performClick();
        page.dialog.findViewById(R.id.share_link_option).performClick();
        link = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        // With an EMPTY record, the link falls back to the built-in default download URL.
        assertEquals(activity.getString(R.string.share_default_download_url), link.getStringExtra(StringDecoder.decode(new byte[]{}, "")));

        // From here Robolectric throws ActivityNotFoundException for intents that no activity
        // resolves. The APK share then shows share_unavailable instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        row(R.id.options_share).performClick();
        page.dialog.findViewById(R.id.share_apk_option).performClick();
        assertEquals(activity.getString(R.string.share_unavailable), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void optionsAndPrivacyPagesOpenTheirLinks() throws Exception {
        row(R.id.options_source).performClick();
        page.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Confirming the source dialog opens the configured URL.
        assertEquals(Uri.parse(activity.getString(R.string.github_url)), shadowOf(activity).getNextStartedActivity().getData());

        row(R.id.options_feedback).performClick();
        // Feedback opens only after a background step, and then as a custom tab intent carrying
        // the session extra.
        finishBackground();
        Intent tab = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse(activity.getString(R.string.feedback_url)), tab.getData());
        assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"));

        // With resolution checks on and no browser present, the same source link shows
        // update_browser_unavailable.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        row(R.id.options_source).performClick();
        page.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.update_browser_unavailable), ShadowToast.getTextOfLatestToast());

        ChannelAdapter about = MainScreen.show(activity, new ChannelAdapter(activity, (byte) 5));
        // The about page shows its version as both the name "1063" and the code 1063.
        assertEquals(activity.getString(R.string.about_version, "1063", 1063L), ((TextView) about.view.findViewById(R.id.about_version)).getText().toString());

        PrivacyPage privacy = MainScreen.show(activity, new PrivacyPage(activity));
        // The updates row shows while a refresher is installed. After UpdateChecks.reset clears
        // the instance and the main package name, a newly built page hides it.
        assertEquals(View.VISIBLE, privacy.rootView.findViewById(R.id.privacy_updates).getVisibility());
        UpdateChecks.reset();
        privacy = MainScreen.show(activity, new PrivacyPage(activity));
        assertEquals(View.GONE, privacy.rootView.findViewById(R.id.privacy_updates).getVisibility());
    }

    @Test
    public void diagnosticsCollectsTheDeviceReportOffTheMainThread() throws Exception {
        row(R.id.options_diagnostics).performClick();
        // The first click shows a progress dialog while the report is collected. The second click
        // comes before that work ends.
        assertTrue(page.progressDialog.isShowing());
        row(R.id.options_diagnostics).performClick();
        finishBackground();
        // When collection ends, the progress dialog is cleared and the report dialog's message
        // includes the device model.
        assertNull(page.progressDialog);
        String report = page.dialog.alert.message.toString();
        assertTrue(report.contains(android.os.Build.MODEL));
        // The neutral button copies the whole report text to the clipboard.
        page.dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertEquals(report, activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
    }
}
