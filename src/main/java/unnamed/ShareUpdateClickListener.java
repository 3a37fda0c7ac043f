/*
 * Runs one of two click actions chosen by mode, casting the untyped data and extra fields to the
 * types that action needs. Mode 0 dismisses the hosting dialog and opens a chooser for an intent
 * that carries the app name, plus either the app's APK as a content URI with read permission or a
 * download link from the refresher's current state. Any other mode opens the URI in a settings
 * record's label and ignores taps while the update UI's wasDeferred flag is set. A failed activity
 * launch ends in a toast instead of an exception.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.dalbelix.app.ApkShareProvider;
import com.dalbelix.app.MainActivity;
import com.dalbelix.app.R;
import com.dalbelix.app.update.UpdateUi;

public final class ShareUpdateClickListener implements View.OnClickListener {
    /**
     * Selects the action in onClick: 0 shares, and any other value opens the update link.
     */
    public final byte mode;

    /**
     * An ActivityHolder when mode is 0, otherwise an UpdateUi, matching the casts in onClick.
     */
    public final Object data;
    /**
     * For mode 0 this chooses APK sharing over link sharing; for other modes it keeps the update
     * dialog open after the link launches.
     */
    public final boolean shareApk;

    /**
     * An AlertDialogHost for mode 0, otherwise a SettingsRecord whose label is parsed as the URI
     * to open.
     */
    public final Object extra;

    public ShareUpdateClickListener(byte mode, Object data, Object extra, boolean shareApk) {
        this.mode = mode;
        this.data = data;
        this.extra = extra;
        this.shareApk = shareApk;
    }

    @Override
    public final void onClick(View v) {
        switch (this.mode) {
            default:
                {
                    UpdateUi update = (UpdateUi) this.data;
                    Context context = update.activity;
                    SettingsRecord record = (SettingsRecord) this.extra;
                    if (!update.wasDeferred) {
                        try {
                            // The flag is set before launching so a second tap is ignored, and it
                            // is cleared only on failure so the user can retry.
                            update.wasDeferred = true;
                            context.startActivity((new Intent(StringDecoder.decode(new byte[]{}, ""),
                                    Uri.parse(record.label)).addCategory(StringDecoder.decode(new byte[]{}, ""))));
                            if (this.shareApk) return;
                            update.closeDialog();
                        } catch (ActivityNotFoundException | SecurityException e) {
                            update.wasDeferred = false;
                            Toast.makeText(context, R.string.update_browser_unavailable, Toast.LENGTH_SHORT).show();
                        }
                    }
                    return;
                }
            case 0:
                {
                    ActivityHolder navigation = (ActivityHolder) this.data;
                    ((AlertDialogHost) this.extra).dismiss();
                    MainActivity activity = navigation.hostActivity;
                    Intent intent = new Intent(StringDecoder.decode(new byte[]{}, ""));
                    // putExtra returns the same intent, so extra and intent are one object and the
                    // later setType and setClipData calls all change what the chooser receives.
                    Intent extra = intent.putExtra(StringDecoder.decode(new byte[]{}, ""), activity.getString(R.string.app_name));
                    String share;
                    if (this.shareApk) {
                        Uri apkUri = ApkShareProvider.getShareUri(activity);
                        extra.setType(StringDecoder.decode(new byte[]{}, ""))
                                .putExtra(StringDecoder.decode(new byte[]{}, ""), apkUri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // Besides the URI extra, the URI is also placed in clip data, where the
                        // read-permission flag applies to it.
                        intent.setClipData(ClipData.newRawUri(activity.getString(R.string.app_name), apkUri));
                        share = activity.getString(R.string.share_apk);
                    }
                    else {
                        // share first holds the download URL and is then reused as the chooser
                        // title.
                        share = navigation.refresher
                                .currentState().record.downloadUrl;
                        // An empty download URL falls back to the default download URL string
                        // resource.
                        extra.setType(StringDecoder.decode(new byte[]{}, ""))
                                .putExtra(StringDecoder.decode(new byte[]{}, ""),
                                        share.isEmpty() ? activity.getString(R.string.share_default_download_url) : share);
                        share = activity.getString(R.string.share_download_url);
                    }
                    try {
                        activity.startActivity(Intent.createChooser(intent, share));
                    } catch (ActivityNotFoundException | SecurityException e) {
                        Log.w(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), e);
                        activity.showToast(activity.getString(R.string.share_unavailable));
                    }
                    return;
                }
        }
    }
}
