/*
 * Receives a ProgressUpdate, clears the search model's launching flag, then posts the update to
 * the main thread inside a DispatchRunnable tagged 14 plus kind, so kind 1 gives tag 15.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

public final class ProviderAccessor implements Consumer<ProgressUpdate> {
    public final SearchViewModel host;
    public final byte kind;

    public ProviderAccessor(SearchViewModel host, byte kind) {
        this.host = host;
        this.kind = kind;
    }

    @Override
    public final void accept(ProgressUpdate update) {
        host.launching = false;
        new Handler(Looper.getMainLooper()).post(new DispatchRunnable(host, update, (byte) (14 + kind)));
    }
}
