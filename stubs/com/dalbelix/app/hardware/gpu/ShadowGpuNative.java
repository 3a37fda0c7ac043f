// Stand-in for GpuNative's library: one renderer session that takes a window surface.
package com.dalbelix.app.hardware.gpu;

import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(GpuNative.class)
public final class ShadowGpuNative {
    public static long handle;
    public static Surface window;

    @Resetter
    public static synchronized void reset() {
        handle = 0;
        window = null;
    }

    @Implementation
    protected static synchronized String begin(long session, String path, String libraryDir, int videoWidth,
            int videoHeight, int frameRate, int bitrate, int quality, boolean enableVsync) {
        if (handle != 0) return "renderer already running";
        if (videoWidth <= 0 || videoHeight <= 0) return "bad size " + videoWidth + "x" + videoHeight;
        handle = session;
        return null;
    }

    @Implementation
    protected static synchronized void shutdown() {
        handle = 0;
        window = null;
    }

    @Implementation
    protected static synchronized int state() {
        return handle == 0 ? 0 : 1 | (window != null ? 2 : 0);
    }

    @Implementation
    protected static synchronized boolean window(Surface surface) {
        if (handle == 0) return false;
        window = surface;
        return true;
    }
}
