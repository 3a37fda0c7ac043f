package unnamed;

import android.view.View;

/**
 * 按钮点击处理：关闭对话框或触发能力请求重试。
 */
public final class ClickActionListener implements View.OnClickListener {
    public final byte kind;
    public final DialogOwner owner;

    public ClickActionListener(DialogOwner permissionRequestDialog, byte b) {
        this.kind = b;
        this.owner = permissionRequestDialog;
    }

    @Override
    public final void onClick(View view) {
        byte b = this.kind;
        DialogOwner permissionRequestDialog2 = this.owner;
        // Kind 0 dismisses everything. Any other value tries a retry.
        switch (b) {
            case 0:
                permissionRequestDialog2.reset();
                return;
            default:
                // A retry is attempted only when requestCode and resultCode are both negative.
                if (permissionRequestDialog2.requestType < 0 && permissionRequestDialog2.intentRequestCode < 0) {
                    // The AND can only clear bits in grantedMask, never set them.
                    permissionRequestDialog2.grantedMask = permissionRequestDialog2.grantedMask & CapabilityStatus.detect(permissionRequestDialog2.hostActivity).getEffectiveMask();
                    if (permissionRequestDialog2.saveVmConfig()) {
                        permissionRequestDialog2.complete();
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
