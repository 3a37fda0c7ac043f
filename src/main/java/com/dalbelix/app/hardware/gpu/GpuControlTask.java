/*
 * Runs one control command for the GPU service, chosen by opcode. Opcode 0 stops the native side,
 * but only for the current handle or when no handle is active; any other opcode returns a status
 * bitmask for the current handle.
 */
package com.dalbelix.app.hardware.gpu;

import java.util.concurrent.Callable;

import unnamed.GpuServiceStub;
import unnamed.StringDecoder;
import unnamed.WindowInsetsApplier;

public final class GpuControlTask implements Callable {
    public final byte opcode;
    public final GpuServiceStub host;
    public final long handle;

    public GpuControlTask(
            GpuServiceStub host,
            long handle,
            byte opcode
    ) {
        this.opcode = opcode;
        this.host = host;
        this.handle = handle;
    }

    @Override
    public final Object call() {
        switch (opcode) {
            case 0: {
                GpuServiceStub stub = host;
                long startHandle = handle;
                // A handle of 0 means nothing is running, so a stop is allowed then too; a
                // different live handle throws instead.
                if (startHandle == stub.gpuService.currentHandle || stub.gpuService.currentHandle == 0L) {
                    if (stub.gpuService.nativeStarted) {
                        GpuNative.shutdown();
                    }
                    stub.gpuService.currentHandle = 0L;
                    stub.gpuService.surfaceValid = false;
                } else {
                    WindowInsetsApplier.throwIllegalState(StringDecoder.decode(new byte[]{}, ""));
                }
                return null;
            }
            default: {
                GpuServiceStub stub = host;
                long startHandle = handle;
                int result = 0;
                if (startHandle == stub.gpuService.currentHandle && stub.gpuService.currentHandle != 0L) {
                    int nativeFlags = GpuNative.state();
                    // Bit 1 copies native bit 1. When native bit 2 is set, bit 4 is added, plus
                    // bit 2 if the surface is valid. For example, native 3 with a valid surface
                    // gives 7, and native 2 with no surface gives 4. A stale or zero handle gives
                    // 0.
                    result = ((nativeFlags & 1) |
                            ((nativeFlags & 2) != 0 ?
                                    (stub.gpuService.surfaceValid ? 2 : 0) | 4 : 0)
                    );
                }
                return Integer.valueOf(result);
            }
        }
    }
}
