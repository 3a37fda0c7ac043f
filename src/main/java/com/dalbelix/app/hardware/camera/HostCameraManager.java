/*
 * Serves camera requests from native code with the device cameras, and tells native code whether
 * the camera may be used right now. Native callers enter through static methods that route to the
 * single live instance. Camera work is posted to one worker thread, while the caller blocks up to
 * 4000 ms on a future. updateNativeState combines release, closing, the allowed flag and canServe
 * into one flag and pushes it to native code. Activity visibility changes feed resumedActivities
 * and displayId, then re-run that check and start DalbelixService. release clears the instance,
 * removes the listeners and posts teardown to the worker.
 */
package com.dalbelix.app.hardware.camera;

import android.app.AppOpsManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Display;

import com.dalbelix.app.DisplayActivity;
import com.dalbelix.app.runtime.DalbelixService;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import unnamed.ByteStrings;
import unnamed.CameraCallbackRunnable;
import unnamed.CameraRequestTask;
import unnamed.HostCameraCompletionConsumer;
import unnamed.ConnectivityReceiver;
import unnamed.FeatureFlags;
import unnamed.CameraConfigUtils;
import unnamed.DispatchRunnable;
import unnamed.StringDecoder;
import unnamed.OpsModeWatcher;
import unnamed.CameraCapabilities;
import unnamed.CameraTask;
import unnamed.CameraController;
import unnamed.AudioErrorLogger;

/**
 * Serves camera requests from native code with the device cameras.
 *
 * <p>Camera2 work runs on a dedicated worker thread; native callers wait on it
 * with a timeout.
 */
public final class HostCameraManager {

    static {
        // Runs once when the class is initialized; the decoded result is discarded.
        StringDecoder.decode(new byte[]{}, "");
    }

    /** The single live manager. The native entry points route to it. */
    public static volatile HostCameraManager instance;

    /**
     * Holds the display of the most recently shown activity; createCameraList reads it to choose
     * the rotation, and it stays on the default display until an activity reports one.
     */
    public static volatile int displayId = Display.DEFAULT_DISPLAY;

    // Every display activity that's currently visible.
    public static final Map<DisplayActivity, Boolean> resumedActivities =
            Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * updateNativeState requires this to be true; startDalbelixService clears it when the service
     * cannot be started.
     */
    public static volatile boolean allowed = false;

    /**
     * Clearing instance first makes later static calls return early, and the flags are set before
     * native code is told the camera is unavailable.
     */
    public static void release() {
        var manager = instance;
        instance = null;
        if (manager == null) return;
        manager.released = true;
        manager.cameraAllowed = false;
        nativeAllowed(manager.nativeHandle, false);
        // Each listener is removed in its own try, so a failure in one does not skip the other,
        // and the finally resets the flag either way.
        if (manager.receiverRegistered) {
            try {
                manager.appContext.unregisterReceiver(manager.stateReceiver);
            } catch (RuntimeException e) {
                Log.w(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), e);
            } finally {
                manager.receiverRegistered = false;
            }
        }
        var ops = manager.appOps;
        if (ops != null && manager.opsWatching) {
            try {
                ops.stopWatchingMode(manager.opsListener);
            } catch (RuntimeException e) {
                Log.w(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), e);
            } finally {
                manager.opsWatching = false;
            }
        }
        // Teardown goes through the worker so it runs after any camera work already queued there,
        // since one looper runs posted tasks in order.
        manager.workerHandler.post(new CameraTask(manager, (byte) 0));
    }

    /** @return the camera description filled in on the worker thread, or an empty one. */
    public static int[] describe() {
        var manager = instance;
        // Without a live manager the caller gets a zero-filled 538-element array instead of null,
        // as it also does on timeout or failure.
        if (manager == null || manager.released) return new int[538];
        var future = new CompletableFuture<int[]>();
        manager.workerHandler.post(new DispatchRunnable(manager, future, (byte) 6));
        try {
            // A timeout, interruption or failure on the worker all end in the catch below.
            return future.get(4000, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            return new int[538];
        }
    }

    /** Runs a camera command on the worker thread and waits for its result. */
    public static int command(long session, int cmd, int[] args, long arg) {
        var manager = instance;
        // With no manager, command 4 still reports 0, so closing never fails; any other command
        // gets -13.
        if (manager == null || manager.released) return cmd == 4 ? 0 : -13;
        if (cmd == 4) {
            // Close requests are posted without waiting for them.
            manager.workerHandler.post(new CameraCallbackRunnable(manager, session, (byte) 0));
            return 0;
        }
        // Other commands wait for the worker to complete this future, for at most 4000 ms.
        var rq = new CompletableFuture<Integer>();
        manager.workerHandler.post(new CameraRequestTask(manager, session, cmd, args, arg, rq, (byte) 1));
        try {
            return rq.get(4000, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            // Don't block the caller past the timeout; clean up on the worker later.
            rq.complete(-110);
            manager.workerHandler.post(new CameraCallbackRunnable(manager, session, (byte) 1));
            return -110;
        }
    }

    /** Hands a YUV frame to native code. */
    public static void pushYuv(long handle, long ts, int width, int height, ByteBuffer y, ByteBuffer u, ByteBuffer v, int[] info, int aeState, int awbState, int afState, int colorSpace) {
        nativeYuv(handle, ts, width, height, y, u, v, info, aeState, awbState, afState, colorSpace);
    }

    /** Reports a failure code to native code. */
    public static void reportFailure(long handle, int reason) {
        nativeFailure(handle, reason);
    }

    /** Hands a JPEG frame to native code. */
    public static void pushJpeg(long handle, long id, long ts, int width, int height, ByteBuffer jpeg, int position, int length) {
        nativeJpeg(handle, id, ts, width, height, jpeg, position, length);
    }

    private static native void nativeJpeg(long handle, long id, long ts, int width, int height, ByteBuffer jpeg, int position, int length);

    // ---- Activity visibility management ---- //

    public static void onActivityVisibility(DisplayActivity who, DisplayActivity tracked, boolean visible) {
        // Follow the display of the visible activity.
        if (visible) {
            // getDisplay returns null while the view is not attached; displayId then keeps its
            // previous value.
            var d = who.getWindow().getDecorView().getDisplay();
            if (d != null) displayId = d.getDisplayId();
        }
        // Maintain the list of the visible activities on the Java side.
        if (visible) {
            // Keys are weak, so an activity that is collected without reporting itself hidden
            // drops out, and isEmpty checks stop counting it.
            resumedActivities.put(tracked, Boolean.TRUE);
        } else {
            resumedActivities.remove(tracked);
        }
        startDalbelixService(who);
    }

    /** Start the launcher service if needed. */
    public static void startDalbelixService(Context who) {
        // Native state is recomputed before the service start so native code sees the visibility
        // change first; without a manager nothing is started.
        var m = instance;
        if (m != null) m.updateNativeState();
        if (m == null) return;

        // Launch DalbelixService.
        var rs = new Intent(who, DalbelixService.class).setAction(StringDecoder.decode(new byte[]{}, ""));
        try {
            // A foreground start is used while some activity is visible; a plain start from the
            // background can be refused by the system with an exception.
            if (!resumedActivities.isEmpty()) {
                who.startForegroundService(rs);
            } else {
                who.startService(rs);
            }
        } catch (RuntimeException e) {
            Log.w(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), e);
            allowed = false;
            // instance is read again because release may have cleared it since the first read.
            m = instance;
            if (m != null) m.updateNativeState();
        }
    }

    // Whether the app op is allowed, foreground-only or default.
    public static boolean isOpAllowed(Context appContext) {
        var mgr = appContext.getSystemService(AppOpsManager.class);
        // A missing AppOpsManager counts as allowed, but a failing check counts as denied.
        if (mgr == null) return true;
        int mode;
        try {
            // unsafeCheckOpNoThrow exists from Android Q; older releases use checkOpNoThrow with
            // the same arguments.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                mode = mgr.unsafeCheckOpNoThrow(StringDecoder.decode(new byte[]{}, ""), android.os.Process.myUid(), appContext.getPackageName());
            } else {
                mode = mgr.checkOpNoThrow(StringDecoder.decode(new byte[]{}, ""), android.os.Process.myUid(), appContext.getPackageName());
            }
        } catch (RuntimeException e) {
            Log.w(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), e);
            return false;
        }
        // MODE_FOREGROUND and MODE_DEFAULT pass as well as MODE_ALLOWED, so only modes such as
        // MODE_IGNORED or MODE_ERRORED deny.
        return mode == AppOpsManager.MODE_ALLOWED || mode == AppOpsManager.MODE_FOREGROUND || mode == AppOpsManager.MODE_DEFAULT;
    }

    /** Stops serving the camera and waits for native code to report it closed. */
    public static boolean awaitClosed() {
        var manager = instance;
        if (manager == null) return true;
        // Setting closing first makes updateNativeState compute false, which tells native code and
        // posts teardown; native code is then waited on for up to 15000 ms.
        manager.closing = true;
        manager.updateNativeState();
        return nativeAwaitClosed(manager.nativeHandle, 15_000);
    }

    public static boolean isPermissionGranted(Context ctx) {
        return ctx.checkSelfPermission(StringDecoder.decode(new byte[]{}, "")) == PackageManager.PERMISSION_GRANTED;
    }

    // The camera may be served while an activity is visible, access is granted and the keyguard is not locked.
    public static boolean canServe(Context ctx) {
        try {
            var km = ctx.getSystemService(KeyguardManager.class);
            // Cheaper checks short-circuit before the app op query; even when all pass, a locked
            // keyguard still refuses, and any exception is logged and treated as refusal.
            if (FeatureFlags.isEnabled(1) && !resumedActivities.isEmpty() && isPermissionGranted(ctx)
                    && isOpAllowed(ctx)) {
                if (km != null && km.isKeyguardLocked()) {
                    return false;
                }
                return true;
            }
        } catch (RuntimeException e) {
            var manager = instance;
            if (manager != null) AudioErrorLogger.log(manager.nativeHandle, StringDecoder.decode(new byte[]{}, ""), e);
        }
        return false;
    }

    // ---- Implementation part ---- //

    public final Context appContext;

    public final AppOpsManager appOps;

    public final HandlerThread workerThread;
    public final Handler workerHandler;

    /**
     * Handle passed to every native call and to AudioErrorLogger to identify this manager on the
     * native side.
     */
    public final long nativeHandle;


    public final CameraManager cameraManager;

    /**
     * Controller of the stream opened by command 2; handleCommand rejects a second open while it
     * is set.
     */
    public CameraController activeSession;
    /**
     * While this controller's closeFuture is incomplete, handleCommand defers a new open until it
     * finishes.
     */
    public CameraController pendingSession;

    /**
     * Built lazily on the first open and then reused, so its rotation is the one in effect at that
     * first build.
     */
    public CameraConfigUtils cameraList;

    /**
     * These three are volatile because caller threads read them in static methods while other
     * threads write them.
     */
    public volatile boolean released;
    public volatile boolean closing;
    public volatile boolean cameraAllowed;
    public boolean receiverRegistered;
    public boolean opsWatching;

    public final OpsModeWatcher opsListener;

    /**
     * Built in a field initializer, so it holds this before the constructor body has run.
     */
    public final ConnectivityReceiver stateReceiver = new ConnectivityReceiver(this, (byte) 1);

    public HostCameraManager(Context context, long nativeHandle) {
        // The application context is kept so the manager does not hold on to an activity.
        appContext = context.getApplicationContext();
        this.nativeHandle = nativeHandle;

        cameraManager = appContext.getSystemService(CameraManager.class);
        appOps = appContext.getSystemService(AppOpsManager.class);

        workerThread = new HandlerThread(StringDecoder.decode(new byte[]{}, ""));
        // The thread must be started before getLooper; the Handler then runs every posted task
        // serially on this one thread.
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
        opsListener = new OpsModeWatcher(this);
    }

    /**
     * Must be called once after construction; release undoes only what the two flags record as
     * registered.
     */
    public final void registerListeners() {
        var context = appContext;
        var ops = appOps;
        if (ops != null) {
            try {
                ops.startWatchingMode(StringDecoder.decode(new byte[]{}, ""), context.getPackageName(), opsListener);
                opsWatching = true;
            } catch (RuntimeException e) {
                // A failed op watch is only logged, leaving opsWatching false so release skips
                // stopWatchingMode.
                Log.w(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), e);
            }
        }
        var filter = new IntentFilter();
        filter.addAction(StringDecoder.decode(new byte[]{}, ""));
        filter.addAction(StringDecoder.decode(new byte[]{}, ""));
        filter.addAction(StringDecoder.decode(new byte[]{}, ""));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 a flag is required; RECEIVER_NOT_EXPORTED blocks broadcasts from
            // other apps, though system broadcasts still arrive.
            context.registerReceiver(stateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(stateReceiver, filter);
        }
        receiverRegistered = true;
    }

    public final CameraConfigUtils createCameraList() throws CameraAccessException {
        DisplayManager dm = appContext.getSystemService(DisplayManager.class);
        var display = dm == null ? null : dm.getDisplay(displayId);
        // Rotation in degrees, 90 per display quadrant.
        int rotation = display == null ? 0 : display.getRotation() * 90;
        return new CameraConfigUtils(cameraManager, rotation);
    }

    // Tell the native layer whether the camera is available.
    public final void updateNativeState() {
        // Example: an activity is visible and access is granted but the keyguard is locked, so
        // canServe is false, allow is false and teardown task 2 is posted.
        boolean allow = !released && !closing && allowed && canServe(appContext);
        cameraAllowed = allow;
        nativeAllowed(nativeHandle, allow);

        // Only a refusal posts work; a change to allowed just updates the flag and native code.
        if (!allow) workerHandler.post(new CameraTask(this, (byte) 2));
    }

    /**
     * Runtime exceptions from block are logged with name appended to the message and swallowed;
     * Errors still propagate.
     */
    public final void runSafely(String name, Runnable block) {
        try {
            block.run();
        } catch (RuntimeException e) {
            AudioErrorLogger.log(nativeHandle, ByteStrings.appendDecoded(new byte[]{}, "", new StringBuilder(StringDecoder.decode(new byte[]{}, "")).append(name)), e);
        }
    }

    // On use by Native side.

    private static native void nativeAllowed(long handle, boolean allowed);
    private static native boolean nativeAwaitClosed(long handle, int timeoutMs);
    private static native void nativeFailure(long handle, int reason);
    private static native void nativeYuv(long handle, long ts, int width, int height, ByteBuffer y, ByteBuffer u, ByteBuffer v, int[] info, int aeState, int awbState, int afState, int colorSpace);

    // Command 2 opens a stream; 3, 5 and 6 act on the open one.
    public final void handleCommand(long session, int cmd, int[] args, long arg, CompletableFuture<Integer> result) {

        // A future that is already done, for example one the caller timed out with -110, is
        // skipped without touching the camera.
        if (result.isDone()) return;
        if (!cameraAllowed || released) {
            result.complete(-13);
            return;
        }
        var controller = activeSession;
        try {
            if (cmd == 2) {
                if (controller != null) {
                    // Only one stream may be open; a second open gets -16 until the active one is
                    // cleared.
                    result.complete(-16);
                    return;
                }
                // Guard against racing new opens by waiting for the in-flight one.

                var pending = pendingSession;
                if (pending != null && !pending.closeFuture.isDone()) {
                    // The whole request is handed to a consumer on the close future and result
                    // stays incomplete here, so the caller's 4000 ms wait still applies.
                    pending.closeFuture.whenComplete(new HostCameraCompletionConsumer(this, session, cmd, args, arg, result));
                    return;
                }
                var cl = cameraList;
                if (cl == null) {
                    cl = createCameraList();
                    cameraList = cl;
                }

                // args must hold exactly 8 values, with args[0] a camera index; with two cameras
                // only 0 and 1 pass.
                if (args.length != 8 || args[0] < 0 || args[0] >= ((ArrayList<?>) cl.cameras).size()) {
                    result.complete(-22);
                    return;
                }
                var caps = (CameraCapabilities) ((ArrayList<?>) cameraList.cameras).get(args[0]);
                // The arguments are passed in the order 1, 2, 4, 5, 3, not array order; args[6]
                // and args[7] are not checked here.
                if (!caps.isSupportedConfiguration(args[1], args[2], args[4], args[5], args[3])) {
                    result.complete(-22);
                    return;
                }
                controller = new CameraController(this, session, caps, args, result);
                // activeSession is set before open so that a failure thrown from open finds this
                // session in the catch blocks; result goes to the controller rather than being
                // completed here.
                activeSession = controller;
                controller.open();
                return;
            }
            // Commands 3, 5 and 6 need an open controller whose cameraKey matches this session.
            if (controller == null || controller.cameraKey != session || controller.closed) {
                result.complete(-22);
                return;
            }
            if (cmd == 3) {
                controller.startPreview();
            } else if (cmd == 5) {
                controller.applySettings(args);
            } else if (cmd == 6) {
                controller.captureStill(arg, args);
            } else {
                result.complete(-22);
                return;
            }
            // These commands report 0 as soon as the controller call returns without throwing.
            result.complete(0);
        } catch (CameraAccessException e) {
            // CAMERA_IN_USE and MAX_CAMERAS_IN_USE map to -16 and every other reason to -5.
            int code = e.getReason() == CameraAccessException.CAMERA_IN_USE
                    || e.getReason() == CameraAccessException.MAX_CAMERAS_IN_USE ? -16 : -5;
            result.complete(code);
            var current = activeSession;
            // Only a controller for this same session is failed, so a stale request cannot tear
            // down another session's stream.
            if (current != null && current.cameraKey == session) current.fail(code);
        } catch (SecurityException e) {
            result.complete(-13);
            var current = activeSession;
            if (current != null && current.cameraKey == session) current.fail(-13);
        } catch (RuntimeException e) {
            Log.w(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), e);
            result.complete(-22);
            var current = activeSession;
            if (current != null && current.cameraKey == session) current.fail(-22);
        }
    }
}
