package com.dalbelix.app;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.LinkedHashMap;

import unnamed.DeviceProfile;
import unnamed.PageLifecycle;
import unnamed.VmManager;
import unnamed.VmManagers;

/**
 * MainActivity's onCreate stops twice at hidden keys: VmManager's constructor (entered below with
 * VmManagers.install) and openSpace, where every route reads "" and so builds VmEditorPage(null),
 * whose VM folder check throws. The activity is run on past that last line, and a page is shown
 * the way openSpace's tail shows it.
 */
public final class MainActivities {

    public static ActivityController<MainActivity> start() throws Exception {
        VmManagers.install(RuntimeEnvironment.getApplication());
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

    @SuppressWarnings("unchecked")
    public static DeviceProfile addVm(String id, String name) {
        DeviceProfile vm = new DeviceProfile(id, name);
        ((LinkedHashMap<String, DeviceProfile>) VmManager.instance.vms).put(id, vm);
        return vm;
    }

    public static <T extends PageLifecycle> T show(MainActivity activity, T page) {
        activity.currentPage = page;
        activity.contentHost.removeAllViews();
        activity.contentHost.addView(page.getView());
        page.refresh();
        ShadowLooper.idleMainLooper();
        return page;
    }
}
