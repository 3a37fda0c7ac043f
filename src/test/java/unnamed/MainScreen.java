package unnamed;

import android.content.Context;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.dalbelix.app.MainActivities;
import com.dalbelix.app.MainActivity;

import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * MainActivity shown in a window: its onCreate stops at its cut (openSpace opens the new-VM editor,
 * whose hidden key throws), after the content view, the navigation and the VmManager (made by
 * VmManagers below its own cut, holding the given VMs) are in place. With ShadowVmManager the folder
 * check passes too, and install/start/put/showCards enter the main screen just below the cuts.
 */
public final class MainScreen {

    @SuppressWarnings("unchecked")
    public static MainActivity start(DeviceProfile... vms) throws Exception {
        GuestRuntimeManager.instance = null;
        VmManager manager = VmManagers.install(RuntimeEnvironment.getApplication());
        for (DeviceProfile vm : vms) {
            ((LinkedHashMap<String, DeviceProfile>) manager.vms).put(vm.uniqueId, vm);
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        try {
            controller.create();
        } catch (IllegalStateException cut) {
        }
        return controller.start().resume().visible().get();
    }

    /** The newest window (popup or dialog) holding a view of the given type, or null. */
    public static <T extends View> T inWindows(Class<T> type) {
        ShadowLooper.idleMainLooper();
        String[] names = WindowManagerGlobal.getInstance().getViewRootNames();
        for (int i = names.length - 1; i >= 0; i--) {
            T found = find(WindowManagerGlobal.getInstance().getRootView(names[i]), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }


    public static VmManager install(Context context) throws Exception {
        DeviceCheckManager.instance = null;
        GuestRuntimeManager.instance = null;
        return ShadowVmManager.install(context);
    }

    public static ActivityController<MainActivity> start() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    // A profile as VmManager holds it once saved; a first save leaves its config file where its
    // folder should be (every file name reads ""), so a later save of the same id cannot run.
    public static DeviceProfile put(VmManager vms, DeviceProfile vm) {
        vm.mode = vms.allocatePort();
        ((Map<String, DeviceProfile>) vms.vms).put(vm.uniqueId, vm);
        return vm;
    }

    // Every route reads "", so openSpace always opens the new-VM editor; the home cards are shown
    // as openSpace shows a page.
    public static CacheOwner showCards(MainActivity activity) {
        return MainActivities.show(activity, new CacheOwner(activity));
    }
}
