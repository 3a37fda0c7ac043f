/*
 * Reacts to VM list changes on behalf of MainActivity. If the space the activity is showing has
 * gone from the manager, the activity switches to the manager's selected VM, or to none. Otherwise
 * the current page, if any, is simply refreshed.
 */
package unnamed;

import com.dalbelix.app.MainActivity;

public final class VmListObserver implements ObserverCallback {
    public final MainActivity activity;
    public final VmManager manager;

    public VmListObserver(MainActivity activity, VmManager manager, byte kind) {
        this.activity = activity;
        this.manager = manager;
    }

    @Override
    public final void onChanged(Object value) {
        MainActivity host = activity;
        // Only an id that is set but no longer known triggers the fallback; a null id, or one
        // still present, goes straight to the refresh.
        if (host.currentSpaceId != null && manager.getVm(host.currentSpaceId) == null) {
            DeviceProfile selected = manager.getSelectedVm();
            host.currentSpaceId = selected == null ? null : selected.uniqueId;
            // On a root route, the back stack is discarded and the space is reopened, and the
            // early return skips the page refresh.
            if (MainActivity.isRootRoute(host.currentRoute)) {
                host.backStack.clear();
                host.openSpace(StringDecoder.decode(new byte[]{}, ""), null);
                return;
            }
        }
        if (host.currentPage != null) {
            host.currentPage.refresh();
        }
    }
}
