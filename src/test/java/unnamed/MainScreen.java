package unnamed;

import android.view.View;
import android.view.WindowManagerGlobal;

import com.dalbelix.app.MainActivity;

import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * MainActivity's onCreate stops twice at hidden keys: VmManager's constructor (entered below with
 * VmManagers.install, or ShadowVmManager.install before open) and openSpace, where every route reads ""
 * and so builds VmEditorPage(null), whose VM folder check throws (with ShadowVmManager it passes).
 * The activity is run on past that last line, and a page is shown the way openSpace's tail shows it.
 */
public final class MainScreen {

    @SuppressWarnings("unchecked")
    public static ActivityController<MainActivity> start(DeviceProfile... vms) throws Exception {
        VmManager manager = VmManagers.install(RuntimeEnvironment.getApplication());
        for (DeviceProfile vm : vms) {
            ((LinkedHashMap<String, DeviceProfile>) manager.vms).put(vm.uniqueId, vm);
        }
        return open();
    }

    public static ActivityController<MainActivity> open() {
        DeviceCheckManager.instance = null;
        GuestRuntimeManager.instance = null;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        try {
            controller.create();
        } catch (IllegalStateException cutInOpenSpace) {
            if (!(cutInOpenSpace.getCause() instanceof IllegalArgumentException)) throw cutInOpenSpace;
        }
        controller.start().postCreate(null).resume().visible().windowFocusChanged(true);
        ShadowLooper.idleMainLooper();
        return controller;
    }

    public static <T extends PageLifecycle> T show(MainActivity activity, T page) {
        activity.currentPage = page;
        activity.contentHost.removeAllViews();
        activity.contentHost.addView(page.getView());
        page.refresh();
        ShadowLooper.idleMainLooper();
        return page;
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

    // A profile as VmManager holds it once saved; a first save leaves its config file where its
    // folder should be (every file name reads ""), so a later save of the same id cannot run.
    @SuppressWarnings("unchecked")
    public static DeviceProfile put(DeviceProfile vm) {
        vm.hdcPort = VmManager.instance.allocatePort();
        ((Map<String, DeviceProfile>) VmManager.instance.vms).put(vm.uniqueId, vm);
        return vm;
    }
}
