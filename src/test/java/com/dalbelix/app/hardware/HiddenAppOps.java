package com.dalbelix.app.hardware;

import android.app.AppOpsManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppOpsManager;

/** The device's app-op modes, answering also for the hidden op names (""), which the platform does not know. */
@Implements(AppOpsManager.class)
public class HiddenAppOps extends ShadowAppOpsManager {
    public static int mode = AppOpsManager.MODE_ALLOWED;

    @Implementation
    @Override
    public int unsafeCheckOpNoThrow(String op, int uid, String packageName) {
        return op.isEmpty() ? mode : super.unsafeCheckOpNoThrow(op, uid, packageName);
    }
}
