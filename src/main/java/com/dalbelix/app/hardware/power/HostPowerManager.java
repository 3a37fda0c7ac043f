package com.dalbelix.app.hardware.power;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import unnamed.CacheTask;

public final class HostPowerManager {
    public static final Object lock = new Object();
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static Context context;
    public static long rebootToken;
    public static String reason;
    public static long delay;
    public static boolean rebootPending;

    public static void reboot(long token) {
        final Context current;
        final String rebootReason;
        final long rebootDelay;
        synchronized (lock) {
            current = context;
            if (current == null || rebootToken != token || rebootPending) return;
            rebootReason = reason;
            rebootDelay = delay;
            rebootPending = true;
        }
        mainHandler.post(new CacheTask(current, token, rebootReason, rebootDelay));
    }

}
