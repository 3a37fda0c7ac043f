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
    public final byte mode;

    public final Object data;
    public final boolean shareApk;

    public final Object extra;

    public ShareUpdateClickListener(byte b, Object data, Object extra, boolean b2) {
        this.mode = b;
        this.data = data;
        this.extra = extra;
        this.shareApk = b2;
    }

    @Override
    public final void onClick(View v) {
        switch (this.mode) {
            default:
                {
                    UpdateUi update = (UpdateUi) this.data;
                    Context dialog = update.activity;
                    SettingsRecord update2 = (SettingsRecord) this.extra;
                    if (!update.wasDeferred) {
                        try {
                            update.wasDeferred = true;
                            dialog.startActivity((new Intent(StringDecoder.decode(new byte[]{}, ""),
                                    Uri.parse(update2.label)).addCategory(StringDecoder.decode(new byte[]{}, ""))));
                            if (this.shareApk) return;
                            update.closeDialog();
                        } catch (ActivityNotFoundException | SecurityException e) {
                            update.wasDeferred = false;
                            Toast.makeText(dialog, R.string.update_browser_unavailable, 0).show();
                        }
                    }
                    return;
                }
            case 0:
                {
                    ActivityHolder navigation = (ActivityHolder) this.data;
                    ((AlertDialogHost) this.extra).dismiss();
                    MainActivity activity = (MainActivity) navigation.hostActivity;
                    Intent intent = new Intent(StringDecoder.decode(new byte[]{}, ""));
                    Intent extra = intent.putExtra(StringDecoder.decode(new byte[]{}, ""), activity.getString(R.string.app_name));
                    String share;
                    if (this.shareApk) {
                        Uri apkUri = ApkShareProvider.getShareUri(activity);
                        extra.setType(StringDecoder.decode(new byte[]{}, ""))
                                .putExtra(StringDecoder.decode(new byte[]{}, ""), apkUri).addFlags(1);
                        intent.setClipData(ClipData.newRawUri(activity.getString(R.string.app_name), apkUri));
                        share = activity.getString(R.string.share_apk);
                    }
                    else {
                        share = ((ForegroundRefresher) navigation.refresher)
                                .currentState().record.downloadUrl;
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
