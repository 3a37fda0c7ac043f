/*
 * Bundles many small deferred actions into one Runnable. Each instance pairs a target object with
 * a kind byte, and run() casts the target to the type that kind expects, then performs one short
 * action on it. The actions include recreating an activity, stepping spring animations for one
 * frame, loading an emoji font, closing readers or threads, and saving settings. Both fields are
 * final, so an instance repeats the same action each time it runs. Kind 1 reposts the scheduler's
 * stored runnable each frame while springs remain, and kind 11 delegates to loadEmojiFont(), which
 * reports through the loader's config under its lock.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.os.Trace;
import android.system.Os;
import android.system.OsConstants;
import android.system.StructUtsname;
import android.util.Log;
import android.view.Choreographer;
import android.view.View;

import androidx.core.widget.NestedScrollView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;
import com.dalbelix.app.DisplayActivity;
import com.dalbelix.app.hardware.ProxyConfigWriter;
import com.dalbelix.app.hardware.sensors.HostSensorManager;

import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;
import java.util.ArrayList;

/**
 * Each kind value expects one specific target type, so a mismatched pair fails with a
 * ClassCastException only when run() executes.
 */
public final class DispatchRunnable2 implements Runnable {
    // Selects which action run() performs on the target.
    public final byte kind;
    /**
     * Object the selected action works on; its runtime type must match the cast in the kind's
     * case.
     */
    public final Object target;

    /**
     * Takes the target first and the kind second, unlike the DispatchRunnable1 calls below, which
     * take the kind first.
     */
    public DispatchRunnable2(Object target, byte kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Builds an emoji typeface and its metadata from a blocking font fetch, then hands the result
     * to the loader's config callback. Every exception after the config check is caught, including
     * the one made from a non-zero result code, and routed to onError rather than thrown. Both
     * outcomes end in reset().
     */
    private final void loadEmojiFont() {
        EmojiFontLoader emojiFontLoader = (EmojiFontLoader) this.target;
        synchronized (emojiFontLoader.lock) {
            // A null config means nobody takes the result, so the method returns before fetching
            // and without calling reset().
            if (emojiFontLoader.config == null) {
                return;
            }
        }
        try {
            FontInfo fontInfo = emojiFontLoader.fetchFontsBlocking();
            int resultCode = fontInfo.resultCode;
            if (resultCode == 2) {
                // Only acquires the lock; no retry is scheduled here.
                synchronized (emojiFontLoader.lock) {
                }
            }
            // Any non-zero code, including 2, becomes an exception that the outer catch turns into
            // an onError call.
            if (resultCode != 0) {
                throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
            }
            ConnectionStatus connectionStatus;
            // Each Trace.beginSection must be paired with an endSection on every path. The nested
            // catches end their own section before rethrowing, so the outer catch ends only the
            // build section. The section at 98 is reached only on success.
            try {
                int traceFlag = TraceConfig.traceFlags;
                Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                Context context = emojiFontLoader.appContext;
                FontInfo[] fontInfos = new FontInfo[]{fontInfo};
                FontCompat typefaceImpl = FontCompat.impl;
                Trace.beginSection("TypefaceCompat.createFromFontInfo");
                Typeface createFromFontInfo;
                try {
                    // The single fetched font is wrapped in a one-element array, and the finally
                    // ends this trace section even if typeface creation throws.
                    createFromFontInfo = typefaceImpl.createFromFontInfo(context, fontInfos, 0);
                } finally {
                    Trace.endSection();
                }
                // The font file is memory-mapped read-only so its metadata can be parsed. A null
                // buffer or a null typeface is reported through onError as an unopenable file.
                MappedByteBuffer mapUriToBuffer = CompatUtils.mapReadOnly(emojiFontLoader.appContext, fontInfo.uri);
                if (mapUriToBuffer == null || createFromFontInfo == null) {
                    throw new RuntimeException("Unable to open file.");
                }
                try {
                    Trace.beginSection("EmojiCompat.MetadataRepo.create");
                    connectionStatus = new ConnectionStatus(createFromFontInfo, CompatUtils.parseMetadata(mapUriToBuffer));
                } catch (Throwable th) {
                    int metadataTraceFlag = TraceConfig.traceFlags;
                    Trace.endSection();
                    throw th;
                }
                Trace.endSection();
            } catch (Throwable th) {
                int buildTraceFlag = TraceConfig.traceFlags;
                Trace.endSection();
                throw th;
            }
            Trace.endSection();
            // The config is reread under the lock. If it was cleared during the fetch, the built
            // result is discarded, but reset() still runs.
            synchronized (emojiFontLoader.lock) {
                ColorResolver colorResolver = emojiFontLoader.config;
                if (colorResolver != null) {
                    colorResolver.onResult(connectionStatus);
                }
            }
            emojiFontLoader.reset();
        } catch (Throwable th) {
            // Failures from fetching, building or parsing all land here. They reach onError only
            // if a config is still set; otherwise they are dropped.
            synchronized (emojiFontLoader.lock) {
                ColorResolver colorResolver = emojiFontLoader.config;
                if (colorResolver != null) {
                    colorResolver.onError(th);
                }
            }
            emojiFontLoader.reset();
        }
    }

    /**
     * Dispatches on kind. Every case returns after its single action, so no case falls through
     * into the next.
     */
    @Override
    public final void run() {
        Object obj = this.target;
        switch (this.kind) {
            case 0:
                // Recreates an activity unless it is finishing. From API 28 the platform
                // recreate() is used directly. Below that, the activity-thread path needs at least
                // one reflected stop method, and on API 26/27 it also needs the relaunch method.
                Activity activity = (Activity) obj;
                if (!activity.isFinishing()) {
                    Handler handler = ReflectHolder.handler;
                    Method method = ReflectHolder.relaunchMethod;
                    int sdkInt = Build.VERSION.SDK_INT;
                    if (sdkInt >= Build.VERSION_CODES.P) {
                        activity.recreate();
                        return;
                    }
                    // On API 26/27 relaunch through the activity thread; on any failure fall back to recreate().
                    if (((sdkInt != Build.VERSION_CODES.O && sdkInt != Build.VERSION_CODES.O_MR1) || method != null)
                            && (ReflectHolder.performStopActivity3ParamsMethod != null || ReflectHolder.performStopActivity2ParamsMethod != null)) {
                        // Any reflection failure leaves the try, and so does a null token or
                        // activity thread, ending in the plain recreate() below.
                        try {
                            Object token = ReflectHolder.tokenField.get(activity);
                            if (token != null) {
                                Object activityThread = ReflectHolder.mainThreadField.get(activity);
                                if (activityThread != null) {
                                    Application application = activity.getApplication();
                                    // A lifecycle tracker is registered, and a message carrying
                                    // the token is posted before relaunching. The finally posts a
                                    // second message with the application and tracker even when
                                    // the relaunch throws.
                                    ActivityLifecycleTracker activityLifecycleTracker = new ActivityLifecycleTracker(activity);
                                    application.registerActivityLifecycleCallbacks(activityLifecycleTracker);
                                    handler.post(new DispatchRunnable1((byte) 1, activityLifecycleTracker, token, false));
                                    // Only API 26/27 invokes the reflected relaunch. For example,
                                    // SDK_INT 27 with a non-null method invokes it, while SDK_INT
                                    // 25 needs only one stop method and calls recreate() inside
                                    // the tracking window.
                                    boolean relaunch = sdkInt == Build.VERSION_CODES.O || sdkInt == Build.VERSION_CODES.O_MR1;
                                    try {
                                        if (relaunch) {
                                            // Arguments are passed positionally, so their count
                                            // and order must match the reflected method's
                                            // signature. Otherwise invoke throws, and the outer
                                            // catch falls back to a plain recreate().
                                            method.invoke(activityThread, token, null, null, 0, Boolean.FALSE, null, null, Boolean.FALSE, Boolean.FALSE);
                                        } else {
                                            activity.recreate();
                                        }
                                    } finally {
                                        handler.post(new DispatchRunnable1((byte) 2, application, activityLifecycleTracker, false));
                                    }
                                    return;
                                }
                            }
                        } catch (Throwable ignored) {
                        }
                    }
                    activity.recreate();
                    return;
                }
                return;
            case 1:
                // Runs one choreographer frame for every spring animation held by the scheduler.
                // Finished springs are not removed during the loop; their slots are set to null
                // and listDirty is raised, so indexes stay valid while iterating. The nulls are
                // purged afterwards.
                FrameScheduler scheduler = (FrameScheduler) obj;
                long uptimeMillis = SystemClock.uptimeMillis();
                ArrayList callbacks = scheduler.callbacks;
                // Two timestamps are taken: uptimeMillis stamps each spring's frame, while
                // currentTime is compared against per-animation delay entries.
                long currentTime = SystemClock.uptimeMillis();
                // Advance every running spring by one frame.
                for (int index = 0; index < callbacks.size(); index++) {
                    SpringAnimation springAnimation = (SpringAnimation) callbacks.get(index);
                    if (springAnimation == null) {
                        continue;
                    }
                    FrameQueue frameQueue = scheduler.frameQueue;
                    // A spring whose delay entry is at or after now is skipped this frame. Once
                    // the delay has passed, the entry is removed and the spring runs.
                    Long delayedUntil = (Long) frameQueue.get(springAnimation);
                    if (delayedUntil != null) {
                        if (delayedUntil >= currentTime) {
                            continue;
                        }
                        frameQueue.remove(springAnimation);
                    }
                    long lastUpdateTime = springAnimation.lastUpdateTime;
                    // A zero lastUpdateTime marks a first frame. The spring only records the time
                    // and reports its current value, without stepping the physics.
                    if (lastUpdateTime == 0L) {
                        springAnimation.lastUpdateTime = uptimeMillis;
                        springAnimation.doAnimationFrame(springAnimation.value);
                        continue;
                    }
                    springAnimation.lastUpdateTime = uptimeMillis;
                    float scale = FrameScheduler.getInstance().durationScale;
                    // Elapsed time is divided by the global duration scale, so at scale 0.5 a 16
                    // ms gap becomes 32 ms of simulated time. A scale of 0 yields
                    // Integer.MAX_VALUE instead of a division by zero.
                    long deltaTime = scale == 0.0f ? Integer.MAX_VALUE : (long) ((uptimeMillis - lastUpdateTime) / scale);
                    boolean pendingStart = springAnimation.pendingStart;
                    float pendingStartValue = springAnimation.pendingStartValue;
                    boolean finished;
                    // Float.MAX_VALUE in pendingStartValue means no pending target. A pending
                    // start skips the physics: the spring takes any pending target, snaps to its
                    // final position with zero velocity, and finishes this frame.
                    if (pendingStart) {
                        if (pendingStartValue != Float.MAX_VALUE) {
                            springAnimation.springForce.finalPosition = pendingStartValue;
                            springAnimation.pendingStartValue = Float.MAX_VALUE;
                        }
                        springAnimation.value = (float) springAnimation.springForce.finalPosition;
                        springAnimation.velocity = 0.0f;
                        springAnimation.pendingStart = false;
                        finished = true;
                    } else {
                        SpringSimulation springForce = springAnimation.springForce;
                        float value = springAnimation.value;
                        float velocity = springAnimation.velocity;
                        float newValue;
                        // When a new target is pending, the frame is split in half. The first half
                        // integrates toward the old final position, then the target is switched
                        // and the second half continues from the mid state. For example, a 16 ms
                        // delta runs two 8 ms steps, while a 17 ms delta also runs two 8 ms steps,
                        // losing 1 ms to integer division.
                        if (pendingStartValue != Float.MAX_VALUE) {
                            long halfDelta = deltaTime / 2L;
                            Offset midState = springForce.getValueAt(value, velocity, halfDelta);
                            SpringSimulation updatedForce = springAnimation.springForce;
                            updatedForce.finalPosition = springAnimation.pendingStartValue;
                            springAnimation.pendingStartValue = Float.MAX_VALUE;
                            Offset endState = updatedForce.getValueAt(midState.offsetX, midState.offsetY, halfDelta);
                            newValue = endState.offsetX;
                            springAnimation.value = newValue;
                            springAnimation.velocity = endState.offsetY;
                        } else {
                            Offset endState = springForce.getValueAt(value, velocity, deltaTime);
                            newValue = endState.offsetX;
                            springAnimation.value = newValue;
                            springAnimation.velocity = endState.offsetY;
                        }
                        // The value is clamped into the finite float range before the rest test.
                        springAnimation.value = Math.max(newValue, -Float.MAX_VALUE);
                        springAnimation.value = Math.min(springAnimation.value, Float.MAX_VALUE);
                        float clampedValue = springAnimation.value;
                        float currentVelocity = springAnimation.velocity;
                        SpringSimulation restForce = springAnimation.springForce;
                        // The spring is at rest only when both its speed and its distance to the
                        // final position are below their thresholds. It is then placed exactly on
                        // the final position.
                        if (Math.abs(currentVelocity) < restForce.velocityThreshold && Math.abs(clampedValue - ((float) restForce.finalPosition)) < restForce.valueThreshold) {
                            springAnimation.value = (float) springAnimation.springForce.finalPosition;
                            springAnimation.velocity = 0.0f;
                            finished = true;
                        } else {
                            finished = false;
                        }
                    }
                    // Clamped again on both paths so doAnimationFrame never receives an infinite
                    // value.
                    springAnimation.value = Math.min(springAnimation.value, Float.MAX_VALUE);
                    springAnimation.value = Math.max(springAnimation.value, -Float.MAX_VALUE);
                    springAnimation.doAnimationFrame(springAnimation.value);
                    // A finished spring is detached from the shared scheduler instance. Its delay
                    // entry is dropped, its callback slot is nulled rather than removed, and
                    // lastUpdateTime and started are reset so a later start begins with a fresh
                    // first frame.
                    if (finished) {
                        ArrayList endListeners = springAnimation.endListeners;
                        springAnimation.running = false;
                        FrameScheduler instance = FrameScheduler.getInstance();
                        instance.frameQueue.remove(springAnimation);
                        ArrayList instanceCallbacks = instance.callbacks;
                        int indexOf = instanceCallbacks.indexOf(springAnimation);
                        if (indexOf >= 0) {
                            instanceCallbacks.set(indexOf, null);
                            instance.listDirty = true;
                        }
                        springAnimation.lastUpdateTime = 0L;
                        springAnimation.started = false;
                        // Each end listener is read as an ItemHolder, and its progress bar is
                        // hidden once the drawable level reaches 10000. A bar that is not yet
                        // visible only loses its pending show task. A visible bar honours
                        // minShowTime: with minShowTime 500 and 200 ms shown, hideTask is posted
                        // 300 ms later.
                        for (int listenerIndex = 0; listenerIndex < endListeners.size(); listenerIndex++) {
                            if (endListeners.get(listenerIndex) != null) {
                                DelayedProgressBar progressBar = ((ItemHolder) endListeners.get(listenerIndex)).progressBar;
                                if (progressBar.getProgressDrawable() != null
                                        && progressBar.getProgressDrawable().getLevel() == 10000) {
                                    HideTask hideTask = progressBar.hideTask;
                                    if (progressBar.getVisibility() != View.VISIBLE) {
                                        progressBar.removeCallbacks(progressBar.showTask);
                                    } else {
                                        progressBar.removeCallbacks(hideTask);
                                        long shownFor = SystemClock.uptimeMillis() - progressBar.showStartTime;
                                        long minShowTime = progressBar.minShowTime;
                                        if (shownFor >= minShowTime) {
                                            hideTask.run();
                                        } else {
                                            progressBar.postDelayed(hideTask, minShowTime - shownFor);
                                        }
                                    }
                                }
                            }
                        }
                        // Null listener entries are purged from back to front, so removals do not
                        // shift entries still to be checked.
                        for (int size = endListeners.size() - 1; size >= 0; size--) {
                            if (endListeners.get(size) == null) {
                                endListeners.remove(size);
                            }
                        }
                    }
                }
                // Null slots left by finished springs are purged only after the loop. On API 33
                // and above, an empty list also unregisters the duration-scale listener.
                if (scheduler.listDirty) {
                    for (int size = callbacks.size() - 1; size >= 0; size--) {
                        if (callbacks.get(size) == null) {
                            callbacks.remove(size);
                        }
                    }
                    if (callbacks.size() == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        ValueAnimator.unregisterDurationScaleChangeListener(scheduler.durationScaleListener);
                        scheduler.durationScaleListener = null;
                    }
                    scheduler.listDirty = false;
                }
                // While any spring remains, the scheduler's stored runnable is posted for the next
                // frame through the choreographer, which keeps the loop going. With none left,
                // nothing is posted and the loop stops.
                if (callbacks.size() > 0) {
                    DispatchRunnable2 postRunnable = scheduler.postRunnable;
                    scheduler.choreographer.postFrameCallback(new FrameCallbackAdapter(postRunnable));
                }
                return;
            case 2:
                ((CarouselLayoutManager) obj).refreshKeylineState();
                return;
            case 3:
                ((ViewStateUpdater) obj).update(true);
                return;
            // Runs the stored callback once and then clears it, so a repeated post does nothing.
            // If the callback throws, the slot is not cleared.
            case 4:
                RunnableSlot runnableSlot = (RunnableSlot) obj;
                Runnable runnable = runnableSlot.resultCallback;
                if (runnable != null) {
                    runnable.run();
                    runnableSlot.resultCallback = null;
                    return;
                }
                return;
            case 5:
                StatusReporter.report((StatusReporter) obj);
                return;
            case 6:
                ((RenderThrottle) obj).reset();
                return;
            // Starts the guest display session. Any exception is logged, and a DispatchRunnable of
            // kind 3 carrying that exception is queued on the UI thread.
            case 7:
                DisplayActivity displayActivity = (DisplayActivity) obj;
                int defaultFlag = DisplayActivity.DEFAULT_FLAG;
                try {
                    ColorResolver.startSession(displayActivity, displayActivity.vmId, displayActivity.guestLabel);
                } catch (Exception e) {
                    Log.e(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), e);
                    displayActivity.runOnUiThread(new DispatchRunnable(displayActivity, e, (byte) 3));
                }
                return;
            // Mirrors the popup's current visibility into both the end icon's checked state and
            // popupDirty.
            case 8:
                DropdownIconDelegate dropdownIconDelegate = (DropdownIconDelegate) obj;
                boolean isPopupShowing = dropdownIconDelegate.autoCompleteView.isPopupShowing();
                dropdownIconDelegate.setEndIconChecked(isPopupShowing);
                dropdownIconDelegate.popupDirty = isPopupShowing;
                return;
            // Publishes a snapshot to the listener. The finally clears pending and records the
            // time under the notifier's monitor even when publishing throws, so the pending flag
            // never stays set after a failed publish.
            case 9:
                ThrottledNotifier throttledNotifier = (ThrottledNotifier) obj;
                try {
                    throttledNotifier.listener.publish(throttledNotifier.snapshot());
                } finally {
                    synchronized (throttledNotifier) {
                        throttledNotifier.pending = false;
                        throttledNotifier.lastRunTime = SystemClock.elapsedRealtime();
                    }
                }
                return;
            // Scrolls so the prompt layout's top reaches the scroll origin, but only while the
            // binding exists and both flags are set. smoothScrollBy takes deltas, so the current
            // scroll is subtracted. For example, scrollY 120 and a prompt top of 400 scroll down
            // by 280, and any horizontal scroll is undone.
            case 10:
                EnvironmentTutorialDialog helpScreen = (EnvironmentTutorialDialog) obj;
                int defaultFlags = EnvironmentTutorialDialog.DEFAULT_FLAGS;
                FormViews binding = helpScreen.binding;
                if (binding != null && helpScreen.onlineHelpSelected && helpScreen.previewVisible) {
                    NestedScrollView nestedScrollView = binding.scrollView;
                    int top = binding.promptLayout.getTop();
                    nestedScrollView.smoothScrollBy(0 - nestedScrollView.getScrollX(), top - nestedScrollView.getScrollY(), false);
                    return;
                }
                return;
            case 11:
                loadEmojiFont();
                return;
            // quitSafely lets messages that are already due run before the thread's looper stops.
            case 12:
                ((HandlerThread) obj).quitSafely();
                return;
            // Readers are released before the close future completes, so anything waiting on the
            // future resumes only after the release.
            case 13:
                CameraController readerSession = (CameraController) obj;
                readerSession.releaseReaders();
                readerSession.closeFuture.complete(null);
                return;
            case 14:
                ((ImageReader) obj).close();
                return;
            // Appends three entries to the builder: the kernel release and machine name from
            // uname, and the system page size.
            case 15:
                StringBuilder sb = (StringBuilder) obj;
                StructUtsname uname = Os.uname();
                FeatureFlags.appendField(sb, StringDecoder.decode(new byte[]{}, ""), uname.release);
                FeatureFlags.appendField(sb, StringDecoder.decode(new byte[]{}, ""), uname.machine);
                FeatureFlags.appendField(sb, StringDecoder.decode(new byte[]{}, ""), Os.sysconf(OsConstants._SC_PAGESIZE));
                return;
            // The pending flag is cleared before applyProxy runs rather than after, so it stays
            // false even when the update fails. Errors are reported and logged, not rethrown.
            case 16:
                ProxyConfigWriter proxyUpdater = (ProxyConfigWriter) obj;
                proxyUpdater.updatePending.set(false);
                try {
                    proxyUpdater.applyProxy();
                } catch (Exception e) {
                    AudioErrorLogger.log(proxyUpdater.reportHandle, StringDecoder.decode(new byte[]{}, ""), e);
                    Log.w(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), e);
                }
                return;
            case 17:
                HostSensorManager hostSensorManager = (HostSensorManager) obj;
                int[] sensorTypes = HostSensorManager.sensorTypes;
                hostSensorManager.updateSensors();
                return;
            // Shows the dialog only when state is not saved, a show was requested, and no fragment
            // with the tag exists, so repeated posts do not stack dialogs. The request flag is
            // cleared before showing.
            case 18:
                DialogLauncher dialogLauncher = (DialogLauncher) obj;
                if (!dialogLauncher.stateSaved && dialogLauncher.showPending && dialogLauncher.host.fragments().findByTag(StringDecoder.decode(new byte[]{}, "")) == null) {
                    dialogLauncher.showPending = false;
                    dialogLauncher.show();
                    return;
                }
                return;
            case 19:
                MaterialButton materialButton = (MaterialButton) obj;
                int[] stateSet = MaterialButton.CHECKABLE_STATE_SET;
                materialButton.updateIcon();
                return;
            // Sends ON_PAUSE when nothing is resumed, then ON_STOP when nothing is started.
            // ON_STOP also requires pauseSent, so a stop is never dispatched before its pause. For
            // example, resumedCounter 0 with startedCounter 1 sends only ON_PAUSE.
            case 20:
                AppLifecycleTracker lifecycleTracker = (AppLifecycleTracker) obj;
                androidx.lifecycle.LifecycleRegistry registry = lifecycleTracker.registry;
                if (lifecycleTracker.resumedCounter == 0) {
                    lifecycleTracker.pauseSent = true;
                    registry.handleLifecycleEvent(LifecycleEvent.ON_PAUSE);
                }
                if (lifecycleTracker.startedCounter == 0 && lifecycleTracker.pauseSent) {
                    registry.handleLifecycleEvent(LifecycleEvent.ON_STOP);
                    lifecycleTracker.stopSent = true;
                    return;
                }
                return;
            case 21:
                DelayedStarter delayedStarter = (DelayedStarter) obj;
                if (delayedStarter.cancelled) {
                    return;
                }
                delayedStarter.start();
                return;
            // The side sheet's state is reset to 0 only when it is exactly 2; every other state is
            // left unchanged.
            case 22:
                SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) ((BehaviorRef) obj).behavior;
                byte state = sideSheetBehavior.state;
                if (state == 2 && state != 0) {
                    sideSheetBehavior.state = 0;
                    return;
                }
                return;
            case 23:
                TextInputLayout textInputLayout = (TextInputLayout) obj;
                int[][] errorStates = TextInputLayout.EDIT_TEXT_BACKGROUND_RIPPLE_STATE;
                textInputLayout.inputFrame.requestLayout();
                return;
            // Parses the current state, stores its encoding with a wall-clock timestamp in
            // preferences, and then posts an UpdateTask to the main handler. Any failure is
            // logged, and the task is posted with a null record. elapsedRealtime stays 0 if the
            // failure happened during parsing, before it was read.
            case 24:
                ForegroundRefresher foregroundRefresher = (ForegroundRefresher) obj;
                LegacySpanChecker legacySpanChecker = foregroundRefresher.clock;
                long elapsedRealtime = 0L;
                SettingsRecord record;
                try {
                    record = SettingsRecord.parse(foregroundRefresher.updateSource.currentState());
                    legacySpanChecker.getClass();
                    long currentTimeMillis = System.currentTimeMillis();
                    elapsedRealtime = SystemClock.elapsedRealtime();
                    SharedPreferences.Editor edit = foregroundRefresher.preferences.edit();
                    // commit() writes synchronously and returns false on failure. That false
                    // result is turned into an IOException, so it joins the same catch path as a
                    // parse error.
                    if (!edit.putString(StringDecoder.decode(new byte[]{0, 41, 40, 49, 26, 20, 65, 64, 36, 13, 34, 1, 54}, ""), record.encode()).putLong(StringDecoder.decode(new byte[]{2, 0, 62, 36, 56, 18, 13, 42, 54, 4, 4, 56, 29, 46, 8, 55, 0, 11, 15, 35, 37}, ""), currentTimeMillis).commit()) {
                        throw new IOException(StringDecoder.decode(new byte[]{33, 80, 95, 34, 35, 25, 24, 22, 1, 2, 0, 62, 39, 64, 115, 55, 18, 85, 80, 56, 41, 77, 91, 9, 10, 22, 26, 48, 33, 70, 50, 54, 11, 94, 95}, ""));
                    }
                } catch (Exception e) {
                    Log.w(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), e);
                    record = null;
                }
                foregroundRefresher.mainHandler.post(new UpdateTask(foregroundRefresher, record, elapsedRealtime));
                return;
            // Any kind value without its own case, including negative bytes, treats the target as
            // a RefreshTarget.
            default:
                ((RefreshTarget) obj).refresh();
                return;
        }
    }
}
