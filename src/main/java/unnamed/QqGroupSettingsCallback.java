/*
 * Observes AsyncResult values and refreshes a settings page. It stores the group number and
 * verification answer on the OptionsPage, falling back to default strings when the record's fields
 * are empty, and writes them into that item's summary. When showUpdateState is set, it also
 * reflects whether an update check is running.
 */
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

    public QqGroupSettingsCallback(OptionsPage host, MainActivity activity, boolean showUpdateState, View updateView) {
        this.host = host;
        this.activity = activity;
        this.showUpdateState = showUpdateState;
        this.updateView = updateView;
    }

    @Override
    public final void onChanged(Object value) {
        AsyncResult asyncResult = (AsyncResult) value;
        SettingsRecord settingsRecord = asyncResult.record;
        // The running flag drives only the update item below.
        boolean running = asyncResult.running;
        // tagLine and note must be non-null, since isEmpty is called on both.
        String tagLine = settingsRecord.tagLine;
        String note = settingsRecord.note;
        OptionsPage dialogHost = this.host;
        // An empty field is replaced by a resource string. The stored values are then formatted
        // together into the summary text.
        dialogHost.groupNumber = tagLine.isEmpty() ? this.activity.getString(R.string.qq_group_number) : tagLine;
        dialogHost.verificationAnswer = note.isEmpty() ? this.activity.getString(R.string.qq_group_verification_answer) : note;
        ((TextView) dialogHost.rootView.findViewById(R.id.qq_group_settings).findViewById(R.id.setting_summary)).setText(dialogHost.hostActivity.getString(R.string.qq_group_details, dialogHost.groupNumber, dialogHost.verificationAnswer));
        // Without showUpdateState, updateView is never touched.
        if (this.showUpdateState) {
            // The summary switches between the checking text and the normal summary, using the
            // same running flag.
            View view = this.updateView;
            // The item is disabled during a check and enabled otherwise.
            view.setEnabled(!running);
            ((TextView) view.findViewById(R.id.setting_summary)).setText(running ? R.string.update_checking : R.string.update_check_summary);
        }
    }
}
