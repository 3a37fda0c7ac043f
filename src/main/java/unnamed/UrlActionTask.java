/*
 * Runs as a two-step task over one activity and one URL fixed at construction. run builds a device
 * diagnostics report from the activity. accept takes that report, copies it to the clipboard, and
 * then opens the stored URL in a custom tab.
 */
package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.net.Uri;

import com.dalbelix.app.MainActivity;
import com.dalbelix.app.R;

public final class UrlActionTask implements ResultConsumer, ResultTask {
    public final MainActivity activity;
    public final String url;

    public UrlActionTask(MainActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public final Object run() {
        return DeviceInfoReporter.collect(activity);
    }

    @Override
    public final void accept(Object report) {
        // The report must be the String that run produced, or the cast fails. With no clipboard
        // service, the copy and its toast are skipped, but the URL is still opened.
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText(activity.getString(R.string.diagnostics), (String) report));
            activity.showToast(activity.getString(R.string.diagnostics_copied));
        }
        // When openCustomTab reports failure, a toast is shown instead of a page.
        if (!WebLinkUtils.openCustomTab(activity, Uri.parse(url))) {
            activity.showToast(activity.getString(R.string.update_browser_unavailable));
        }
    }
}
