/*
 * On each primary clip change, passes the clipboard's current description to the
 * HostClipboardManager. A RuntimeException while reading or recording it is logged as a warning
 * instead of escaping the clipboard callback.
 */
package unnamed;

import android.content.ClipboardManager;
import android.util.Log;

import com.dalbelix.app.hardware.clipboard.HostClipboardManager;

public final class ClipChangeListener implements ClipboardManager.OnPrimaryClipChangedListener {
    public final HostClipboardManager manager;

    public ClipChangeListener(HostClipboardManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onPrimaryClipChanged() {
        HostClipboardManager manager = this.manager;
        try {
            manager.recordDescription(manager.clipboard.getPrimaryClipDescription());
        } catch (RuntimeException e) {
            Log.w(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), e);
        }
    }
}
