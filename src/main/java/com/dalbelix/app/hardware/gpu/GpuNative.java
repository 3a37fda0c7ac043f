/*
 * JNI entry points into a native library, which the static initializer loads. begin returns null
 * on success or an error text; the other three methods stop the native side, read its state flags,
 * and attach a surface.
 */
package com.dalbelix.app.hardware.gpu;

import android.view.Surface;

import unnamed.StringDecoder;

final class GpuNative {
    static {
        System.loadLibrary(StringDecoder.decode(new byte[]{}, ""));
    }

    public static native String begin(
        long handle,
        String socketPath,
        String libraryDir,
        int videoWidth,
        int videoHeight,
        int frameRate,
        int bitrate,
        int quality,
        boolean enableVsync
    );

    public static native void shutdown();

    public static native int state();

    public static native boolean window(Surface surface);
}
