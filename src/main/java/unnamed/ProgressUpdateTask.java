/*
 * Posts a transfer progress message into the session's status value, built from the current and
 * total counts through a string resource.
 */
package unnamed;

import android.os.CancellationSignal;

import com.dalbelix.app.R;

public final class ProgressUpdateTask implements Runnable {
    public ProgressUpdateTask(LoadRequest transferSession, CancellationSignal cancellationSignal, int current, int total) {
        this.session = transferSession;
        this.cancellationSignal = cancellationSignal;
        this.current = current;
        this.total = total;
    }

    @Override
    public final void run() {
        LoadRequest transferSession = this.session;
        CancellationSignal cancellationSignal = this.cancellationSignal;
        int current = this.current;
        int total = this.total;
        // Skipped once the session's cancelled flag or the signal is set, so a late run posts no
        // progress after cancelling. Example: current 3, total 10 fills the resource's two
        // arguments with 3 and 10.
        if (!transferSession.cancelled && !cancellationSignal.isCanceled()) {
            transferSession.statusMessage.setValue(CompatUtils.primaryContext.getString(R.string.package_transfer_progress, new Object[]{Integer.valueOf(current), Integer.valueOf(total)}));
        }
    }

    public final LoadRequest session;
    public final CancellationSignal cancellationSignal;
    public final int current;
    public final int total;
}
