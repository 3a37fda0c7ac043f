package unnamed;

import android.content.Context;

import com.dalbelix.app.MainActivity;

import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The main screen as the job tests enter it, just below the hidden-key cuts. */
final class MainScreen {

    static VmManager install(Context context) throws Exception {
        DeviceCheckManager.instance = null;
        GuestRuntimeManager.instance = null;
        return ShadowVmManager.install(context);
    }

    static ActivityController<MainActivity> start() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    // A profile as VmManager holds it once saved; a first save leaves its config file where its
    // folder should be (every file name reads ""), so a later save of the same id cannot run.
    static DeviceProfile put(VmManager vms, DeviceProfile vm) {
        vm.mode = vms.allocatePort();
        ((Map<String, DeviceProfile>) vms.vms).put(vm.uniqueId, vm);
        return vm;
    }

    // Every route reads "", so openSpace always opens the new-VM editor; the home cards are shown
    // as openSpace shows a page.
    static CacheOwner showCards(MainActivity activity) {
        CacheOwner cards = new CacheOwner(activity);
        activity.currentPage = cards;
        activity.contentHost.removeAllViews();
        activity.contentHost.addView(cards.getView());
        cards.refresh();
        ShadowLooper.idleMainLooper();
        return cards;
    }
}
