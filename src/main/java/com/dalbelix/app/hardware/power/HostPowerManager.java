/*
 * Gates host reboot requests: reboot goes ahead only while a context is set, the token equals
 * rebootToken and no reboot is pending, then snapshots guestId and generation under lock and hands
 * them to a main-thread task.
 */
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
    public static String guestId;
    public static long generation;
    public static boolean rebootPending;

    public static void reboot(long token) {
        final Context current;
        final String rebootGuestId;
        final long rebootGeneration;
        synchronized (lock) {
            current = context;
            if (current == null || rebootToken != token || rebootPending) return;
            rebootGuestId = guestId;
            rebootGeneration = generation;
            rebootPending = true;
        }
        // Posting happens outside the lock; reboot never clears rebootPending, so repeated calls
        // return early.
        mainHandler.post(new CacheTask(current, token, rebootGuestId, rebootGeneration));
    }

}
