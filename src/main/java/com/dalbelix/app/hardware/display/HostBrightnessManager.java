/*
 * Keeps one brightness session for the current activity and overrides that activity's window
 * brightness only while the session's tag matches the pending brightness request. updateSession
 * runs on the main thread: it switches or refreshes the session and then calls
 * applyCurrentBrightness. accept swaps pendingBrightness under lock for a matching timestamp and
 * posts one update through mainHandler. applyCurrentBrightness snapshots the request under lock,
 * then either applies the requested level or restores the session's original brightness.
 */
package com.dalbelix.app.hardware.display;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.dalbelix.app.DisplayActivity;

import unnamed.MainThreadTask;
import unnamed.NamedTimestamp;
import unnamed.ScreenBrightnessState;
import unnamed.StringDecoder;
import unnamed.WindowInsetsApplier;

/**
 * Update and apply the activity's brightness and screen-on states.
 */
public final class HostBrightnessManager {
    /**
     * Read and replaced only while holding lock, and replaced whole rather than changed in place,
     * so a snapshot taken under the lock stays consistent.
     */
    public static NamedTimestamp pendingBrightness;
    /**
     * Set when an update is posted, so repeated requests post only once; it is not cleared in this
     * class.
     */
    public static boolean scheduled;

    static {
        StringDecoder.decode(new byte[]{},
                "");
    }

    public static final Object lock = new Object();

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static ScreenBrightnessState currentSession;

    public static void updateSession(DisplayActivity activity, String name,
            boolean keepScreenOn, boolean autoBrightness) {
        // Returns normally only on the main looper; on any other thread it throws through
        // throwIllegalState.
        checkBackgroundThread();
        // If the activity changes
        if (currentSession == null || currentSession.activityRef.get() != activity) {
            // A new session is created only when both flags are on and the activity is alive;
            // otherwise the old session is left untouched and nothing is applied.
            if (keepScreenOn && autoBrightness &&
                    !activity.isFinishing() && !activity.isDestroyed()) {
                // Restore and forget the previous brightness state, if an override was applied.
                if (currentSession != null && currentSession.fullscreen) {
                    // Puts the previous activity's window back to its original brightness before
                    // that session is dropped.
                    applyBrightness(currentSession, currentSession.originalBrightness, false);
                }
                currentSession = new ScreenBrightnessState(activity, name);
            } else {
                // Nothing needs to be done, return
                return;
            }
        }

        // Save updated options
        currentSession.keepScreenOn = keepScreenOn;
        currentSession.autoBrightness = autoBrightness;
        applyCurrentBrightness();
    }

    public static void scheduleBrightnessUpdate() {
        if (scheduled) return;
        scheduled = true;
        mainHandler.post(new MainThreadTask((byte) 10));
    }

    public static void applyCurrentBrightness() {
        NamedTimestamp localBrightness;
        synchronized (lock) {
            localBrightness = pendingBrightness;
        }
        if (currentSession == null) {
            return;
        }
        Activity activity = (Activity) currentSession.activityRef.get();
        if (activity == null) {
            // The activity is gone; drop the session.
            currentSession = null;
            return;
        }

        // All must hold: both flags on, activity alive, a pending request with this session's tag,
        // and a non-negative level.
        boolean fullscreen = currentSession.keepScreenOn && currentSession.autoBrightness &&
                !activity.isFinishing() && !activity.isDestroyed() &&
                localBrightness != null && currentSession.tag.equals(localBrightness.name) &&
                localBrightness.priority >= 0;
        if (fullscreen) {
            // Maps the 0..255 level onto the window's 0.0..1.0 range; for example, 128 / 255 gives
            // about 0.502.
            applyBrightness(currentSession, localBrightness.priority / 255f, true);
        } else if (currentSession.fullscreen) {
            // Restores the original brightness only when an override is currently marked active.
            applyBrightness(currentSession, currentSession.originalBrightness, false);
        }
    }

    public static void checkBackgroundThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return;
        }
        WindowInsetsApplier.throwIllegalState(StringDecoder.decode(new byte[]{}, ""));
    }

    /**
     * Rejects levels outside 0..255 and any timestamp that differs from the pending request. A
     * matching timestamp returns true even when the level is unchanged. For example, with pending
     * timestamp 5 at level 100, accept(5, 200) replaces the request and schedules an update,
     * accept(5, 100) returns true without posting, and accept(6, 100) returns false.
     */
    public static boolean accept(long localTimestamp, int brightness) {
        if (brightness < 0 || brightness > 255) {
            return false;
        }
        synchronized (lock) {
            NamedTimestamp localBrightness = pendingBrightness;
            if (localBrightness == null || localTimestamp != localBrightness.timestamp) {
                return false;
            } else if (localBrightness.priority != brightness) {
                pendingBrightness = new NamedTimestamp(localBrightness.name, localTimestamp,
                        brightness);
                scheduleBrightnessUpdate();
            }
        }
        return true;
    }

    public static void applyBrightness(ScreenBrightnessState session, float brightness,
            boolean locked) {
        Activity activity = (Activity) session.activityRef.get();
        if (activity == null) {
            return;
        }
        try {
            Window window = activity.getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // Calls setAttributes only when the value actually differs.
            if (Float.compare(layoutParams.screenBrightness, brightness) != 0) {
                layoutParams.screenBrightness = brightness;
                window.setAttributes(layoutParams);
            }

            // Marked only after the window update succeeds, so a failed attempt keeps the previous
            // override state.
            session.fullscreen = locked;
            // A later failure is logged again after a success
            session.brightnessOverridden = false;
        } catch (RuntimeException e) {
            // Warn only on the first failure in a row
            if (!session.brightnessOverridden) {
                Log.w(StringDecoder.decode(new byte[]{}, ""),
                        StringDecoder.decode(new byte[]{}, ""), e);
            }
            session.brightnessOverridden = true;
        }
    }
}
