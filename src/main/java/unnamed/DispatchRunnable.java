/*
 * Packs one small deferred task into a Runnable: kind picks the task, and first and second carry
 * its two arguments. Each branch casts those arguments to the types it expects, so a mismatched
 * pair fails with ClassCastException when run. The check-item build chains on by posting a kind 5
 * instance with its result to the main handler. The camera and sensor tasks signal a waiting
 * CompletableFuture or CountDownLatch. Any kind without its own case falls through the switch to
 * delivering a search progress update.
 */
package unnamed;

import android.app.Activity;
import android.app.ActivityManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.hardware.camera2.CameraAccessException;
import android.os.SystemClock;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.material.button.MaterialButton;
import com.dalbelix.app.DisplayActivity;
import com.dalbelix.app.MainActivity;
import com.dalbelix.app.R;
import com.dalbelix.app.hardware.camera.HostCameraManager;
import com.dalbelix.app.hardware.sensors.HostSensorManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.function.Consumer;

public final class DispatchRunnable implements Runnable {
    public final Object second;
    /**
     * This is the branch selector: values 0 to 13 each have a case, and any other value reaches
     * the search-results code after the switch.
     */
    public final byte kind;
    public final Object first;

    @Override
    public final void run() {
        int i = 0;
        switch (kind) {
            case 0:
                {
                    Releasable task = (Releasable) first;
                    Runnable runnable = (Runnable) second;
                    // The task is released in finally, so the release happens even when the
                    // wrapped runnable throws.
                    try {
                        runnable.run();
                    } finally {
                        task.release();
                    }
                    return;
                }
            case 1:
                {
                    String key = (String) first;
                    Bitmap bitmap = (Bitmap) second;
                    HashMap pendingCallbacks = BitmapCache.pendingCallbacks;
                    List waiters;
                    // The waiter list is removed under the map's lock, so it is taken at most
                    // once. Consumers then run outside the lock, and a key with no waiters does
                    // nothing.
                    synchronized (pendingCallbacks) {
                        waiters = (List) pendingCallbacks.remove(key);
                    }
                    if (waiters != null) {
                        for (Consumer consumer : (List<Consumer>) waiters) {
                            consumer.accept(bitmap);
                        }
                    }
                    return;
                }
            case 2:
                {
                    ObserverHolder holder = (HostActivity) first;
                    androidx.activity.OnBackPressedDispatcher dispatcher = (androidx.activity.OnBackPressedDispatcher) second;
                    int deviceTags = ObserverHolder.observerCount;
                    // Adds a BackCallbackAdapter, which links the dispatcher to the holder, as an
                    // observer of the holder's lifecycle.
                    holder.lifecycle.addObserver(new BackCallbackAdapter(dispatcher, holder));
                    return;
                }
        
            
            case 3:
                {
                    DisplayActivity activity = (DisplayActivity) first;
                    Exception e = (Exception) second;
                    int DEFAULT_FLAG = DisplayActivity.DEFAULT_FLAG;
                    // Shows the text from MainActivity.describeError as a long toast.
                    Toast.makeText(activity, MainActivity.describeError(e), Toast.LENGTH_LONG).show();
                    return;
                }
            
            case 4:
                {
                    DeviceCheckManager manager = (DeviceCheckManager) first;
                    CheckRequest request = (CheckRequest) second;
                    // Builds the items on the current thread and publishes them with postValue. It
                    // then hands the same list to the main handler as a kind 5 task.
                    ArrayList items = manager.buildCheckItems();
                    manager.checkItems.postValue(items);
                    manager.mainHandler.post(new DispatchRunnable(request, items, (byte) 5));
                    return;
                }
            case 5:
                {
                    CheckRequest request = (CheckRequest) first;
                    ArrayList items = (ArrayList) second;
                    DialogOwner owner = request.owner;
                    int expected = request.generation;
                    String key = request.key;
                    // The result is dropped unless the owner is not released, its generation still
                    // equals the one captured in the request, and its vmName still matches the
                    // request key. This keeps a reply to an older or different request from
                    // overwriting newer state.
                    if (!owner.released && owner.generation == expected && Objects.equals(key, owner.vmName)) {
                        owner.pendingRequest = false;
                        ArrayList matchedItems = new ArrayList();
                        ArrayList otherItems = new ArrayList();
                        int size = items.size();
                        while (i < size) {
                            Object item = items.get(i);
                            i++;
                            CheckItem item2 = (CheckItem) item;
                            // Items whose id equals the decoded constant are skipped, as are items
                            // in the READY, UNKNOWN or none state. ColorResolver.isBlocking then
                            // sends each remaining item to matchedItems or to otherItems.
                            if (!StringDecoder.decode(new byte[]{ }, "").equals(item2.id)) {
                                CheckState state = item2.state;
                                if (state != CheckState.READY && state != CheckState.UNKNOWN && state != CheckState.none) {
                                    if (ColorResolver.isBlocking(item2)) {
                                        matchedItems.add(item2);
                                    } else {
                                        otherItems.add(item2);
                                    }
                                }
                            }
                        }
                        // Stores both lists on the owner and moves it to phase 4 before calling
                        // evaluate.
                        owner.preflightResult = new Callback(matchedItems, otherItems, (byte) 12);
                        owner.phase = 4;
                        owner.evaluate();
                    }
                    return;
                }
            case 6:
                {
                    HostCameraManager manager = (HostCameraManager) first;
                    CompletableFuture future = (CompletableFuture) second;
                    Map resumedActivities = HostCameraManager.resumedActivities;
                    try {
                        CameraConfigUtils cameras = manager.cameraList;
                        // The cached camera list is rebuilt when it is absent or empty, so an
                        // earlier scan that found nothing is tried again on every request.
                        if (cameras == null || ((ArrayList)cameras.cameras).isEmpty()) {
                            manager.cameraList = manager.createCameraList();
                        }
                        future.complete(manager.cameraList.listCameras(manager.cameraAllowed));
                    } catch (CameraAccessException e) {
                        Log.w(StringDecoder.decode(new byte[]{ }, ""), StringDecoder.decode(new byte[]{ }, ""), e);
                        // On a camera-access or runtime failure the future still completes, with a
                        // zero-filled int array of length 538, so a caller waiting on it is not
                        // left blocked.
                        future.complete(new int[538]);
                    } catch (RuntimeException e) {
                        Log.w(StringDecoder.decode(new byte[]{ }, ""), StringDecoder.decode(new byte[]{ }, ""), e);
                        future.complete(new int[538]);
                    }
                    return;
                }
            case 7:
                {
                    StringBuilder builder = (StringBuilder) first;
                    ActivityManager manager = (ActivityManager) second;
                    // Appends a field that carries ActivityManager.isBackgroundRestricted to the
                    // builder.
                    FeatureFlags.appendField(builder, StringDecoder.decode(new byte[]{ }, ""), manager.isBackgroundRestricted());
                }
                return;
            case 8:
                {
                    HostSensorManager manager = (HostSensorManager) first;
                    CountDownLatch latch = (CountDownLatch) second;
                    int[] sensorTypes = HostSensorManager.sensorTypes;
                    try {
                        // Releases sensor slots 0 through 8 in order.
                        for (; i < 9; i++) {
                            manager.releaseSensor(i);
                        }
                        manager.getClass();
                    } finally {
                        // This runs even if a release throws, so a thread waiting on the latch
                        // always resumes. The sensor thread's looper is then told to quit after
                        // delivering the messages already due.
                        latch.countDown();
                        manager.thread.quitSafely();
                    }
                    return;
                }
            case 10:
                {
                    MaterialButton button = (MaterialButton) first;
                    Runnable runnable = (Runnable) second;
                    int[] stateSet = MaterialButton.CHECKABLE_STATE_SET;
                    // The runnable always runs first. Saved layout params are then restored once,
                    // and the saved copy and width are reset so a later run skips the restore; a
                    // layout pass is requested in every case.
                    runnable.run();
                    LinearLayout.LayoutParams params = button.originalLayoutParams;
                    if (params != null) {
                        button.setLayoutParams(params);
                        button.originalLayoutParams = null;
                        button.originalWidth = -2.1474836E9f;
                    }
                    button.requestLayout();
                    return;
                }
            case 11:
                ((FontCallback) first).onTypefaceReady((Typeface) second);
                return;
            case 13:
                {
                    DeviceCheckManager manager = (DeviceCheckManager) first;
                    try {
                        // The flags are reset in finally under the manager's lock, so a failed
                        // build still clears refreshing. lastRefreshTime uses elapsedRealtime,
                        // which counts from boot and ignores wall-clock changes.
                        manager.checkItems.postValue(manager.buildCheckItems());
                    } finally {
                        synchronized (manager) {
                            manager.refreshing = false;
                            manager.lastRefreshTime = SystemClock.elapsedRealtime();
                        }
                    }
                    return;
                }
            case 12:
                {
                    GuestRuntimeManager runtimeManager = (GuestRuntimeManager) first;
                    Runnable runnable = (Runnable) second;
                    try {
                        // The follow-up runnable is posted to the main handler only when stopping
                        // succeeds and a runnable was given. Any exception is logged instead and
                        // sets the stop-failed status.
                        runtimeManager.stopGuestProcess(false);
                        runtimeManager.setStatus(R.string.runtime_stopped, false);
                        if (runnable != null) {
                            runtimeManager.mainHandler.post(runnable);
                        }
                    } catch (Exception e) {
                        runtimeManager.appendLog(new StringBuilder(StringDecoder.decode(new byte[]{ }, "")).append(e).append(StringDecoder.decode(new byte[]{ }, "")).toString());
                        runtimeManager.setStatus(R.string.runtime_stop_failed, false);
                    }
                    return;
                }
            case 9:
                {
                    Activity activity = (MainActivity) first;
                    Exception e = (Exception) second;
                    int DEFAULT_TAB = MainActivity.DEFAULT_MODE;
                    // The dialog is shown only while the activity is neither finishing nor
                    // destroyed, because a window cannot be attached to an activity that is going
                    // away.
                    if (!activity.isFinishing() && !activity.isDestroyed()) {
                        DialogBuilder dialogBuilder = new DialogBuilder(activity);
                        DialogParams params = dialogBuilder.params;
                        Object[] args = new Object[0];
                        params.title = CompatUtils
                            .primaryContext
                            .getString(R.string.operation_incomplete, args);
                        params.message = MainActivity.describeError(e);
                        Object[] understoodArgs = new Object[0];
                        // The single understood button is given no click listener.
                        dialogBuilder.setNegativeButton(CompatUtils.primaryContext.getString(R.string.understood, understoodArgs), null);
                        dialogBuilder.show();
                    }
                    return;
                }
        }
        // Kinds without a case land here: the progress update goes to the view model's results and
        // loading is cleared. If the search was cancelled, the update is dropped.
        SearchViewModel viewModel = (SearchViewModel) first;
        ProgressUpdate update = (ProgressUpdate) second;
        if (!viewModel.cancelled) {
            viewModel.loading = false;
            viewModel.results
                .setValue(update);
        }
    }

    /**
     * Only stores its arguments; no work happens until run is called.
     */
    public DispatchRunnable(Object first, Object second, byte kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }
}
