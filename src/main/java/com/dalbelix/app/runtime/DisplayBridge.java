/*
 * Java side of a native display session, kept as static state. stateLock guards the fields and
 * every call into the native layer, and transitionLock serializes start, stop, attach and release
 * so they cannot interleave. An activity is accepted only while its handle matches sessionHandle.
 * When a GpuServiceConnection is present, it receives the surface in place of nativeSurface. Its
 * syncSurface is called with only transitionLock held, so getState and detachActivity are not
 * blocked while it runs.
 */
package com.dalbelix.app.runtime;

import android.view.Surface;

import com.dalbelix.app.DisplayActivity;

import unnamed.GpuServiceConnection;
import unnamed.StringDecoder;

public final class DisplayBridge {
    static {
        System.loadLibrary(StringDecoder.decode(new byte[]{}, ""));
    }

    public static final Object stateLock = new Object();
    public static final Object transitionLock = new Object();
    public static long sessionHandle;
    public static long pendingHandle;
    public static DisplayActivity activeActivity;
    public static GpuServiceConnection bridgeSession;

    /**
     * Combines the native state bits with the low two bits of the session flags; those service
     * bits count as 0 when there is no session or it is closed or has failed. Example: native 4
     * and flags 7 give 4 | 3 = 7.
     */
    public static int getState() {
        synchronized (stateLock) {
            int state = nativeState();
            GpuServiceConnection session = bridgeSession;
            int serviceState = session == null ? 0 :
                    session.closed.get() || session.failure.get() != null ? 0 :
                            session.flags & 3;
            return state | serviceState;
        }
    }

    public static boolean start(String socketPath, int[] supportedTouchKinds, long handle, GpuServiceConnection session) {
        // The native side starts first; if it refuses, the fields keep their previous values.
        if (!nativeStart(socketPath, supportedTouchKinds, handle, session != null)) return false;
        synchronized (transitionLock) {
            synchronized (stateLock) {
                sessionHandle = handle;
                pendingHandle = 0;
                activeActivity = null;
                bridgeSession = session;
            }
        }
        return true;
    }

    public static void stop() {
        synchronized (transitionLock) {
            GpuServiceConnection session;
            synchronized (stateLock) {
                sessionHandle = 0;
                pendingHandle = 0;
                session = bridgeSession;
            }
            // Handles are cleared before syncSurface, so attach calls made during the sync fail
            // the handle check; the activity and session are dropped only after the sync returns.
            if (session != null) session.syncSurface();
            synchronized (stateLock) {
                activeActivity = null;
                bridgeSession = null;
            }
        }
        // The native session stops only after both locks are released.
        nativeStop();
    }

    public static void attachActivity(DisplayActivity activity, Surface surface, long handle) {
        synchronized (transitionLock) {
            GpuServiceConnection session = null;
            synchronized (stateLock) {
                // A zero or stale handle is ignored, including any handle after stop has set
                // sessionHandle to 0.
                if (handle == 0 || handle != sessionHandle) return;
                // Switching from another activity while a session exists turns native output off
                // first. If syncSurface then fails, the method returns and the previous activity
                // stays recorded.
                if (activeActivity != null && activeActivity != activity) {
                    session = bridgeSession;
                }
                if (session != null) nativeActive(false);
            }
            if (session != null && !session.syncSurface()) return;
            synchronized (stateLock) {
                activeActivity = activity;
                GpuServiceConnection currentSession = bridgeSession;
                // The surface goes to the service session when there is one, otherwise straight to
                // the native layer.
                if (currentSession != null) currentSession.setSurface(surface);
                else nativeSurface(surface);
                nativeActive(true);
            }
        }
    }

    public static void detachActivity(DisplayActivity activity, long handle) {
        synchronized (stateLock) {
            // Only the current activity of the current session can turn output off; the surface is
            // left as it is.
            if (activeActivity == activity && handle == sessionHandle) {
                nativeActive(false);
            }
        }
    }

    public static void releaseActivity(long handle, Object activity) {
        synchronized (transitionLock) {
            GpuServiceConnection session;
            synchronized (stateLock) {
                // While sessionHandle is 0 any handle passes, so only the activity identity has to
                // match.
                if (activeActivity != activity
                        || sessionHandle != 0 && handle != sessionHandle) return;
                nativeActive(false);
                session = bridgeSession;
                // Without a session, the native surface is cleared here under the lock; with one,
                // syncSurface runs after the lock is released.
                if (session == null) nativeSurface(null);
            }
            if (session != null) session.syncSurface();
            synchronized (stateLock) {
                activeActivity = null;
            }
        }
    }

    private static native boolean nativeStart(String socketPath, int[] supportedTouchKinds,
                                              long handle, boolean inputUseTd);

    private static native void nativeStop();

    private static native int nativeState();

    private static native void nativeSurface(Surface surface);

    private static native void nativeActive(boolean active);

    public static native boolean touch(int action, int x, int y, int[] ids, float[] values,
                                       long deviceId, long handle);

    public static native boolean back();

    public static native boolean home();

    public static native void cancel();
}
