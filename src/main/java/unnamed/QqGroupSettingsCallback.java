package unnamed;

import android.view.View;
import android.widget.TextView;

import com.dalbelix.app.MainActivity;
import com.dalbelix.app.R;

/**
 * QQ 群设置回调：更新 QQ 群号和验证答案的摘要，并按检查状态更新检查更新项。
 */
public final class QqGroupSettingsCallback implements ObserverCallback {
       public final OptionsPage host;
    public final MainActivity activity;
    public final boolean showUpdateState;
    public final View updateView;

    public QqGroupSettingsCallback(OptionsPage dialogHost, MainActivity mainActivity, boolean z, View view) {
        this.host = dialogHost;
        this.activity = mainActivity;
        this.showUpdateState = z;
        this.updateView = view;
    }

    @Override
    public final void onChanged(Object obj) {
        AsyncResult asyncResult = (AsyncResult) obj;
        SettingsRecord settingsRecord = asyncResult.record;
        boolean z = asyncResult.running;
        String str = settingsRecord.tagLine;
        String str2 = settingsRecord.note;
        OptionsPage dialogHost = this.host;
        // An empty tagLine or note falls back to a default string. The chosen values are cached in
        // the host and shown together in the summary.
        dialogHost.groupNumber = str.isEmpty() ? this.activity.getString(R.string.qq_group_number) : settingsRecord.tagLine;
        dialogHost.verificationAnswer = str2.isEmpty() ? this.activity.getString(R.string.qq_group_verification_answer) : str2;
        ((TextView) ((View) dialogHost.rootView).findViewById(R.id.qq_group_settings).findViewById(R.id.setting_summary)).setText(((MainActivity) dialogHost.hostActivity).getString(R.string.qq_group_details, dialogHost.groupNumber, dialogHost.verificationAnswer));
        // The update item is touched only when showUpdateState is set.
        if (this.showUpdateState) {
            View view = this.updateView;
            // The expression is false while checking, so the item is disabled during a check and
            // enabled otherwise.
            view.setEnabled((z ? (char) 0 : '\n') != 0);
            ((TextView) view.findViewById(R.id.setting_summary)).setText(z ? R.string.update_checking : R.string.update_check_summary);
        }
    }
}
