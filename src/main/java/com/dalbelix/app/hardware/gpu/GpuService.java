package com.dalbelix.app.hardware.gpu;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import unnamed.GpuServiceStub;
import unnamed.NamedThreadFactory;
import unnamed.StringDecoder;

/**
 * Service that runs native GPU tasks on a single worker thread.
 */
public final class GpuService extends Service {
    public static final int NO_ERROR = 0;

    public final ThreadPoolExecutor executor = new ThreadPoolExecutor(
            1, 1, 0L, TimeUnit.MILLISECONDS,
            new ArrayBlockingQueue<>(8),
            new NamedThreadFactory((byte) 1));
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Binder handed out to clients.
     */
    public final GpuServiceStub binder;

    // Mutable states
    public boolean nativeStarted;
    public volatile long currentHandle;
    public long lastSurfaceId;
    public boolean surfaceValid;

    public GpuService() {
        super();
        binder = new GpuServiceStub(this);
    }

    /**
     * Runs a task on this service's GPU thread.
     *
     * @throws SecurityException if identity checks fail.
     */
    public final Object runOnGpuThread(Callable callable) {
        // Only callers with this app's own UID are accepted.
        if (Binder.getCallingUid() != Process.myUid()) {
            throw new SecurityException(StringDecoder.decode(new byte[]{}, ""));
        }
        // Wait up to 15 seconds; on timeout the process kills itself.
        Future future = executor.submit(callable);
        try {
            return future.get(15L, TimeUnit.SECONDS);
        } catch (TimeoutException e) {
            Log.e(StringDecoder.decode(new byte[]{}, ""),
                    StringDecoder.decode(new byte[]{}, ""), e);
            Process.killProcess(Process.myPid());
            throw new IllegalStateException(StringDecoder.decode(new byte[]{}, ""), e);
        } catch (InterruptedException e) {
            // Restore the interrupt flag
            Thread.currentThread().interrupt();
            throw new IllegalStateException(StringDecoder.decode(new byte[]{}, ""), e);
        } catch (ExecutionException e) {
            // Rethrow the task's cause
            Log.e(StringDecoder.decode(new byte[]{}, ""),
                    StringDecoder.decode(new byte[]{}, ""), e.getCause());
            throw new IllegalStateException(StringDecoder.decode(new byte[]{}, ""), e.getCause());
        }
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public final void onDestroy() {
        executor.shutdownNow();
        // The process does not outlive the service.
        Process.killProcess(Process.myPid());
        super.onDestroy();
    }
}
