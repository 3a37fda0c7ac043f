/*
 * Loads a quick-launch page's app list in two steps: run computes the list, logging any failure
 * and returning null, and accept applies the result to the page. The fromGuest flag picks both the
 * loader and the follow-up update.
 */
package unnamed;

import android.util.Log;

import java.util.ArrayList;

public final class ReloadTask implements ResultConsumer, ResultTask {
    public final QuickLaunchView page;
    public final boolean fromGuest;

    public ReloadTask(QuickLaunchView page, boolean fromGuest) {
        this.page = page;
        this.fromGuest = fromGuest;
    }

    @Override
    public final Object run() {
        try {
            return fromGuest ? ColorResolver.resolve(page.activity, page.vmName) : ColorResolver.loadList(page.activity, page.vmName);
        } catch (Exception e) {
            Log.w(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), e);
            return null;
        }
    }

    @Override
    public final void accept(Object value) {
        QuickLaunchView view = page;
        if (view.closed) {
            return;
        }
        // A null result keeps the previous list, but loading is still cleared, so the page leaves
        // its loading state after a failure too.
        if (value != null) {
            view.apps = (ArrayList) value;
        }
        view.loading = false;
        if (fromGuest) {
            view.filterApps();
        } else {
            view.refresh();
        }
    }
}
