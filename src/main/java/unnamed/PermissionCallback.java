package unnamed;

import com.dalbelix.app.MainActivity;

/**
 * Runnable that cancels one of the activity's pending operations and then refreshes the current
 * page. The kind chooses the code passed on: kind 0 cancels code 1, kind 1 cancels code 0, and any
 * other kind cancels code 2.
 */
public final class PermissionCallback implements Runnable {
    public final byte kind;
    public final MainActivity activity;

    public PermissionCallback(MainActivity activity, byte kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        MainActivity host = activity;
        switch (kind) {
            case 0:
                host.cancelPendingOperation(1);
                break;
            case 1:
                host.cancelPendingOperation(0);
                break;
            default:
                host.cancelPendingOperation(2);
                break;
        }
        // The refresh is skipped when no page is shown.
        if (host.currentPage != null) {
            host.currentPage.refresh();
        }
    }
}
