/*
 * Binds a remote GPU service, starts a session for one process token and then passes display
 * surfaces to it on a single worker thread. connect must run off the main thread. It binds the
 * service, waits for the interface, starts the session, checks the status bits and schedules a
 * probe every 250 ms. setSurface and flushPendingSurface keep only the newest surface and queue at
 * most one hand-off. syncSurface waits synchronously for a task on the same thread. The first
 * error is recorded once by fail, and close tears everything down once.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;
import android.view.Surface;

import com.dalbelix.app.hardware.gpu.GpuService;

import java.io.File;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public final class GpuServiceConnection implements AutoCloseable {

    // Single worker thread for surface hand-offs and the periodic task.
    public final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory((byte) 2));
    public final Context appContext;
    /**
     * connect waits up to 15 s on this future. fail completes it exceptionally, which ends that
     * wait early.
     */
    public final CompletableFuture<IGpuService> connectFuture = new CompletableFuture<>();
    /**
     * syncSurface and close wait on this future to learn that the service has gone. Only its
     * completion is checked here.
     */
    public final CompletableFuture<Void> disconnectedFuture = new CompletableFuture<>();
    /**
     * Holds the first error only. Once it is set, setSurface ignores new surfaces and connect
     * refuses to return.
     */
    public final AtomicReference<Exception> failure = new AtomicReference<>();
    public final AtomicBoolean closed = new AtomicBoolean();
    public final ServiceConnectionHandler serviceConnection = new ServiceConnectionHandler(this);
    public final long token;
    public final File directory;
    public final FailureConsumer errorCallback;
    /**
     * Guards errorCallback so that it fires at most once.
     */
    public final AtomicBoolean errorReported = new AtomicBoolean();
    /**
     * Stays true while a hand-off task is queued, so repeated setSurface calls queue at most one
     * task.
     */
    public final AtomicBoolean refreshScheduled = new AtomicBoolean();
    /**
     * Incremented by every setSurface and syncSurface call, so each PendingSurface and each sync
     * task gets a new, higher number.
     */
    public final AtomicLong surfaceSequence = new AtomicLong();
    public final AtomicReference<PendingSurface> pendingSurface = new AtomicReference<>();

    public volatile IGpuService remoteService;
    public volatile boolean ready;
    /**
     * Status bits returned by getStatus. fail and close reset them to 0.
     */
    public volatile int flags;
    /**
     * Set by connect and cleared by close, so unbindService runs once and only after a successful
     * bind.
     */
    public boolean bound;

    public GpuServiceConnection(final Context context, final File guestFiles, final long timestamp, final FailureConsumer errorCallback) {
        appContext = context.getApplicationContext();
        token = timestamp;
        directory = new File(guestFiles, StringDecoder.decode(new byte[]{}, ""));
        this.errorCallback = errorCallback;
    }

    // Must not be called on the main thread; binding waits for the service.
    public static GpuServiceConnection connect(final Context context, final File guestFiles, final ProcessRecord process, final FailureConsumer errorCallback) throws RemoteException, InterruptedException, ExecutionException, TimeoutException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            WindowInsetsApplier.throwIllegalState(StringDecoder.decode(new byte[]{}, ""));
            // This null return is reached only if throwIllegalState returns normally.
            return null;
        }
        var connection = new GpuServiceConnection(context, guestFiles, process.launchToken, errorCallback);
        try {
            // The result of the native library check becomes the asyncRendering argument passed to
            // start.
            var asyncRendering = NativeLibraryChecker.isNativeLibraryValid(connection.appContext);
            connection.bound = connection.appContext.bindService(new Intent(connection.appContext, GpuService.class), connection.serviceConnection, Context.BIND_AUTO_CREATE | Context.BIND_NOT_FOREGROUND);
            if (!connection.bound) throw new IllegalStateException(StringDecoder.decode(new byte[]{}, ""));
            // Blocks for up to 15 s. If fail runs during the wait, get throws ExecutionException,
            // which falls into the catch below.
            connection.remoteService = connection.connectFuture.get(15, TimeUnit.SECONDS);
            connection.remoteService.start(process.launchToken, new File(guestFiles, StringDecoder.decode(new byte[]{}, "")).toString(), process.width, process.height, process.densityDpi, process.frameRate, asyncRendering);
            connection.flags = connection.remoteService.getStatus(process.launchToken);
            // Bit 0 must be set for the service to be accepted.
            if ((connection.flags & 1) == 0) throw new IllegalStateException(StringDecoder.decode(new byte[]{}, ""));
            // ready is set before the failure check. A fail that arrives after this point goes to
            // errorCallback, and an earlier one makes connect throw.
            connection.ready = true;
            if (connection.failure.get() != null) throw new IllegalStateException(StringDecoder.decode(new byte[]{}, ""), connection.failure.get());
            // Periodic task every 250 ms.
            connection.executor.scheduleWithFixedDelay(new ProbeTask(connection, (byte) 0), 250L, 250L, TimeUnit.MILLISECONDS);
            return connection;
        } catch (final Exception e) {
            connection.close();
            throw e;
        }
    }

    public final void setSurface(final Surface surface) {
        // Once closed or failed, new surfaces are dropped and not even duplicated.
        if (closed.get() || failure.get() != null) return;
        Surface clone = null;
        if (surface != null) {
            // An invalid surface is ignored. A null surface still queues an empty hand-off.
            if (!surface.isValid()) return;
            // Duplicate the surface through a parcel so this object holds its own reference.
            var parcel = Parcel.obtain();
            try {
                surface.writeToParcel(parcel, 0);
                parcel.setDataPosition(0);
                clone = Surface.CREATOR.createFromParcel(parcel);
            } finally {
                parcel.recycle();
            }
        }
        var pending = new PendingSurface(surfaceSequence.incrementAndGet(), clone);
        // Only the newest surface is kept. A superseded one that was never handed off is released
        // here.
        var replaced = pendingSurface.getAndSet(pending);
        if (replaced != null) replaced.release();
        flushPendingSurface();
    }

    public final void flushPendingSurface() {

        // Once closed, only drop the pending surface.
        var closedNow = closed.get();
        if (closedNow) {
            var current = pendingSurface.getAndSet(null);
            if (current != null) current.release();
            return;
        }

        // Hand the pending surface to the executor unless a hand-off is already scheduled.
        if (!refreshScheduled.compareAndSet(false, true)) return;
        try {
            executor.execute(new ProbeTask(this, (byte) 1));
        } catch (final RejectedExecutionException error) {
            refreshScheduled.set(false);
            var current = pendingSurface.getAndSet(null);
            if (current != null) current.release();
            if (!closed.get()) fail(error);
        }
    }

    public final void fail(final Exception error) {
        flags = 0;
        while (!failure.compareAndSet(null, error)) if (failure.get() != null) break;
        // This unblocks connect if it is still waiting for the service. It has no effect once the
        // future is complete.
        connectFuture.completeExceptionally(error);
        // The callback fires at most once, and only after connect has succeeded and before close.
        if (ready && !closed.get() && errorReported.compareAndSet(false, true)) {
            Log.e(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), error);
            errorCallback.accept(error);
        }
    }

    public final boolean syncSurface() {

        // Drop any pending surface and wait up to a second for the executor to run the sync task.
        if (disconnectedFuture.isDone()) return false;
        // The sync task gets a new sequence number, higher than that of any PendingSurface created
        // so far.
        var sequence = surfaceSequence.incrementAndGet();
        var current = pendingSurface.getAndSet(null);
        if (current != null) current.release();
        SystemClock.uptimeMillis();
        try {
            // A timeout, an interruption or an exception inside the task all land in the catch.
            executor.submit(new AudioSessionScanTask(this, sequence, (byte) 1)).get(1000L, TimeUnit.MILLISECONDS);
            return true;
        } catch (final Exception error) {
            fail(error);
            try {
                // On failure the session is killed by token, and the disconnect is then awaited
                // for up to 250 ms. Errors from both steps are only logged.
                if (remoteService != null && !disconnectedFuture.isDone()) remoteService.kill(token);
            } catch (final RemoteException e) {
                Log.w(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), e);
            }
            try {
                disconnectedFuture.get(250L, TimeUnit.MILLISECONDS);
            } catch (final Exception e) {
                Log.w(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), e);
            }
            // catch (Exception) also catches InterruptedException, so the thread's interrupt
            // status is restored here.
            if (error instanceof InterruptedException) Thread.currentThread().interrupt();
            return false;
        }
    }

    @Override
    public final void close() {
        // Only the first call proceeds, and later calls return at once.
        if (!closed.compareAndSet(false, true)) return;
        flags = 0;
        // shutdownNow cancels the periodic task, drops queued tasks and interrupts any running
        // hand-off.
        executor.shutdownNow();
        var current = pendingSurface.getAndSet(null);
        if (current != null) current.release();
        try {
            var service = remoteService;
            // Errors from release are logged and not thrown, so unbinding still takes place in
            // finally.
            if (service != null) service.release(token);
        } catch (final Exception e) {
            Log.w(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), e);
        } finally {
            if (bound) {
                appContext.unbindService(serviceConnection);
                bound = false;
            }
            // Waits up to 2 s for the disconnect, but only when a service interface was obtained.
            if (remoteService != null) try {
                disconnectedFuture.get(2L, TimeUnit.SECONDS);
            } catch (final Exception e) {
                Log.w(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), e);
            }
        }
    }
}
