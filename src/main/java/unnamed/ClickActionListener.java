/*
 * Handles a dialog button click for a DialogOwner. Kind 0 resets the owner. Any other kind narrows
 * the granted capability mask to what is detected now, then saves the VM configuration and
 * completes if the save succeeds.
 */
package unnamed;

import android.view.View;

/**
 * 按钮点击处理：关闭对话框或触发能力请求重试。
 */
public final class ClickActionListener implements View.OnClickListener {
    public final byte kind;
    public final DialogOwner owner;

    public ClickActionListener(DialogOwner owner, byte kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        DialogOwner owner = this.owner;
        switch (this.kind) {
            case 0:
                owner.reset();
                return;
            default:
                // Nothing happens while either requestType or intentRequestCode is zero or more.
                if (owner.requestType < 0 && owner.intentRequestCode < 0) {
                    // The AND can only clear bits. For example, granted 0b111 and effective 0b101
                    // give 0b101.
                    owner.grantedMask = owner.grantedMask & CapabilityStatus.detect(owner.hostActivity).getEffectiveMask();
                    if (owner.saveVmConfig()) {
                        owner.complete();
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
