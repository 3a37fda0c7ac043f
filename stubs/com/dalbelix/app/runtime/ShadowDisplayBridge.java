// Stand-in for DisplayBridge's native library: keeps the display session and records the input it is given.
package com.dalbelix.app.runtime;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(DisplayBridge.class)
public final class ShadowDisplayBridge {
    public static final List<String> input = new ArrayList<>();
    public static long handle;
    public static boolean gpu;
    public static boolean active;

    @Resetter
    public static synchronized void reset() {
        input.clear();
        handle = 0;
        gpu = false;
        active = false;
    }

    @Implementation
    protected static synchronized boolean nativeStart(String path, int[] display, long session, boolean inputUseTd) {
        if (handle != 0 || path == null || display == null || display.length < 6 || display[0] <= 0 || display[1] <= 0) {
            return false;
        }
        handle = session;
        gpu = inputUseTd;
        return true;
    }

    @Implementation
    protected static synchronized void nativeStop() {
        handle = 0;
        active = false;
    }

    @Implementation
    protected static synchronized int nativeState() {
        if (handle == 0) return 0;
        return gpu ? 4 : 6;
    }

    @Implementation
    protected static synchronized void nativeActive(boolean shown) {
        active = shown && handle != 0;
    }

    @Implementation
    protected static synchronized boolean touch(int action, int x, int y, int[] ids, float[] values, long deviceId, long session) {
        if (handle == 0 || session != handle || !active) return false;
        input.add("touch " + action + " " + x + " " + y);
        return true;
    }

    @Implementation
    protected static synchronized boolean back() {
        if (handle == 0) return false;
        input.add("back");
        return true;
    }

    @Implementation
    protected static synchronized boolean home() {
        if (handle == 0) return false;
        input.add("home");
        return true;
    }

    @Implementation
    protected static synchronized void cancel() {
        if (handle != 0) input.add("cancel");
    }
}
