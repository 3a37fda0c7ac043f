/*
 * Passes a new window surface to the native GPU side for the current handle. Surface ids must
 * strictly increase, and surfaceValid records whether a non-null surface was accepted. A stale
 * handle or surface id returns false without calling native code.
 */
package com.dalbelix.app.hardware.gpu;

import android.util.Log;
import android.view.Surface;

import java.util.concurrent.Callable;

import unnamed.GpuServiceStub;
import unnamed.StringDecoder;

public final class WindowSurfaceTask implements Callable {
    public final GpuServiceStub host;
    public final long handle;
    public final long surfaceId;
    public final Surface surface;

    public WindowSurfaceTask(
            GpuServiceStub host,
            long handle,
            long surfaceId,
            Surface surface
    ) {
        this.host = host;
        this.handle = handle;
        this.surfaceId = surfaceId;
        this.surface = surface;
    }

    @Override
    public final Object call() {
        GpuServiceStub stub = host;
        long startHandle = handle;
        long startSurfaceId = surfaceId;
        Surface startSurface = surface;
        // Don't accept duplicated or stale surfaces
        if (startHandle == stub.gpuService.currentHandle && stub.gpuService.currentHandle != 0L &&
                startSurfaceId > stub.gpuService.lastSurfaceId) {
            // Recorded before the native call, so a failed attach still uses up this id. For
            // example, with last id 4, id 5 is tried once and a repeated id 5 is rejected.
            stub.gpuService.lastSurfaceId = startSurfaceId;

            // Hand the surface to native code
            boolean attached = GpuNative.window(startSurface);
            // A null surface leaves surfaceValid false even if native reports success.
            stub.gpuService.surfaceValid = attached && startSurface != null;
            if (!attached) {
                Log.w(StringDecoder.decode(new byte[]{},
                        ""),
                        StringDecoder.decode(new byte[]{}, "") + startSurfaceId);
            }
            return attached;
        }
        return Boolean.FALSE;
    }
}
