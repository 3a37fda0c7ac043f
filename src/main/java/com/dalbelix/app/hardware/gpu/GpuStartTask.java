/*
 * Checks a start request and then starts the native GPU side. It rejects a second start, a
 * non-positive handle, a socket path with the wrong suffix or outside the app's files directory,
 * and an existing non-socket file at that path. currentHandle is recorded only if native begin
 * reports no error; the control and surface tasks compare their handle against it.
 */
package com.dalbelix.app.hardware.gpu;

import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;

import unnamed.GpuServiceStub;
import unnamed.StringDecoder;
import unnamed.WindowInsetsApplier;

public final class GpuStartTask implements Callable {
    public final GpuServiceStub host;
    public final long handle;
    public final String socketPath;
    public final int videoWidth;
    public final int videoHeight;
    public final int frameRate;
    public final int bitrate;
    public final int quality;
    public final boolean enableVsync;

    public GpuStartTask(
            GpuServiceStub host,
            long handle,
            String socketPath,
            int videoWidth,
            int videoHeight,
            int frameRate,
            int bitrate,
            int quality,
            boolean enableVsync
    ) {
        this.host = host;
        this.handle = handle;
        this.socketPath = socketPath;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.frameRate = frameRate;
        this.bitrate = bitrate;
        this.quality = quality;
        this.enableVsync = enableVsync;
    }

    @Override
    public final Object call()
            throws ErrnoException, IOException {
        // Reject repeated starts and invalid handles; require a socket path.
        GpuServiceStub stub = host;
        long startHandle = handle;
        String startSocketPath = socketPath;
        int startVideoWidth = videoWidth;
        int startVideoHeight = videoHeight;
        int startFrameRate = frameRate;
        int startBitrate = bitrate;
        int startQuality = quality;
        boolean startEnableVsync = enableVsync;
        // nativeStarted is never cleared in the shown code, so once it is set, every later start
        // fails here.
        if (stub.gpuService.nativeStarted || startHandle <= 0L) {
            WindowInsetsApplier.throwIllegalState(StringDecoder.decode(new byte[]{},
                    ""));
        } else if (startSocketPath == null || !startSocketPath.endsWith(StringDecoder.decode(new byte[]{}, ""))) {
            WindowInsetsApplier.throwIOException(StringDecoder.decode(new byte[]{}, ""));
        } else {
            // Only socket paths inside the app's files directory are accepted.
            File socketFile = new File(startSocketPath);
            String safePath = stub.gpuService.getFilesDir().getCanonicalPath();
            String realPath = socketFile.getCanonicalPath();
            // Both paths are canonical, so ".." segments and symlinked directories are resolved
            // first. Appending the separator rejects sibling directories that share the prefix,
            // such as one named "files2".
            if (!realPath.startsWith(safePath + File.separator)) {
                WindowInsetsApplier.throwIOException(StringDecoder.decode(new byte[]{}, ""));
            } else {
                // The canonical path lies strictly inside the files directory, so it always has a
                // parent here.
                Path socketDir = socketFile.getParentFile().toPath();
                // Works even if the directory already exists.
                Files.createDirectories(socketDir);

                try {
                    // An existing file at the path must be a socket
                    if (!OsConstants.S_ISSOCK(Os.lstat(startSocketPath).st_mode)) {
                        throw new IOException(StringDecoder.decode(new byte[]{}, ""));
                    }
                } catch (ErrnoException e) {
                    // Only continue if the file did not exist
                    if (e.errno != OsConstants.ENOENT)
                        throw e;
                }

                // Finally, attempt to start the native service.
                stub.gpuService.nativeStarted = true;
                String errText = GpuNative.begin(
                        startHandle,
                        startSocketPath,
                        stub.gpuService.getApplicationInfo().nativeLibraryDir,
                        startVideoWidth,
                        startVideoHeight,
                        startFrameRate,
                        startBitrate,
                        startQuality,
                        startEnableVsync
                );
                // A non-null result is an error message.
                if (errText != null) {
                    WindowInsetsApplier.throwIllegalState(errText);
                } else {
                    // Published only on success; until then, control and surface tasks see no
                    // matching handle.
                    stub.gpuService.currentHandle = startHandle;
                }
            }
        }
        return null;
    }
}
