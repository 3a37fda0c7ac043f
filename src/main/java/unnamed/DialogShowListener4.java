package unnamed;

import android.content.DialogInterface;

import com.dalbelix.app.update.UpdateUi;

/**
 * 对话框显示处理：对应 DialogInterface.OnShowListener，为确认按钮设置点击处理。
 */
public final class DialogShowListener4 implements DialogInterface.OnShowListener {
    public final UpdateUi updateUi;
    public final AlertDialogHost dialog;
    public final SettingsRecord record;
    public final boolean updateFlag;

    public DialogShowListener4(UpdateUi updateUi, AlertDialogHost alertDialogHost, SettingsRecord settingsRecord, boolean updateFlag) {
        this.updateUi = updateUi;
        this.dialog = alertDialogHost;
        this.record = settingsRecord;
        this.updateFlag = updateFlag;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        // The positive button is wired only once the dialog is shown. The click handling is
        // set on the button itself, using the record and flag captured at construction.
        this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new ShareUpdateClickListener((byte) 1, this.updateUi, this.record, this.updateFlag));
    }
}
