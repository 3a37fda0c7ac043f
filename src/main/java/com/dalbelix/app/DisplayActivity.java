/*
 * Shows a running guest's display on a SurfaceView and a loading overlay with a boot-stage label
 * until that guest's display has been marked shown. Lifecycle callbacks keep the resumed,
 * hasWindowFocus and surfaceReady flags. attachSurface hands the surface to DisplayBridge only
 * when all three hold and a launch exists, and detaches it otherwise. refreshBootState is the
 * central reconciliation pass, run on guest messages and status changes. It compares the active
 * launch's launchToken with currentGuestId, attachedGuestId and displayedGuestId, and queues
 * status and scan work on a single background thread. onStart registers the activity as a
 * listener, onResume attaches, onPause detaches and onStop unregisters.
 */
package com.dalbelix.app;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalbelix.app.apps.GuestControl;
import com.dalbelix.app.hardware.audio.HostAudioManager;
import com.dalbelix.app.hardware.camera.HostCameraManager;
import com.dalbelix.app.hardware.clipboard.HostClipboardManager;
import com.dalbelix.app.hardware.display.HostBrightnessManager;
import com.dalbelix.app.hardware.location.HostLocationManager;
import com.dalbelix.app.hardware.sensors.HostSensorManager;
import com.dalbelix.app.runtime.DisplayBridge;
import com.dalbelix.app.runtime.DalbelixService;
import com.dalbelix.app.update.UpdateUi;

import java.util.ArrayList;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import unnamed.DeviceProfile;
import unnamed.BoundsChangeListener;
import unnamed.GuestMessageListener;
import unnamed.VmManager;
import unnamed.SurfaceCallback;
import unnamed.BootController;
import unnamed.SavedStateRestorer;
import unnamed.ProcessRecord;
import unnamed.ButtonClickListener;
import unnamed.FetchGuestStatusTask;
import unnamed.TouchForwarder;
import unnamed.PermissionRequester;
import unnamed.ScreenBrightnessState;
import unnamed.FeatureFlags;
import unnamed.StringDecoder;
import unnamed.BootEventListener;
import unnamed.DispatchRunnable2;
import unnamed.WindowFlags;
import unnamed.LayoutHolder;
import unnamed.ViewUtils;
import unnamed.DisplayCutoutUtils;
import unnamed.PendingAction;
import unnamed.SpaceServiceController;
import unnamed.PixelGrid;
import unnamed.RenderThrottle;
import unnamed.ConfigHolder;
import unnamed.PeriodicRefreshTask;
import unnamed.GuestRuntimeManager;
import unnamed.ActionHandler;
import unnamed.InsetsCompat;
import unnamed.WindowInsetsControllerApi30;
import unnamed.AudioSessionScanTask;
import unnamed.HostActivity;
import unnamed.LegacyInsetsController;
import unnamed.DisplayInsetsUtils;
import unnamed.CompatUtils;
import unnamed.DisplayConfig;
import unnamed.ViewCompatHelper;

/**
 * Added to both GuestRuntimeManager's and GuestControl's listener lists in onStart, and removed
 * from both in onStop.
 */
public final class DisplayActivity extends HostActivity implements GuestMessageListener, BootEventListener {
    public static final int DEFAULT_FLAG = 0;
    /**
     * Its layout params are resized by updateLayoutBounds so the guest's aspect ratio is kept
     * inside the padded root.
     */
    public GuestSurfaceView surfaceView;
    public UpdateUi updateUi;
    public FrameLayout rootLayout;
    public View loadingOverlay;
    public TextView loadingStageText;
    /**
     * Resolved in onCreate to the uniqueId of the matching or selected VM. Null when no VM is
     * found, which makes refreshBootState leave for MainActivity unless an update screen is
     * pending.
     */
    public String vmId;
    /**
     * Shown in the loading overlay while the guest is not running; replaced by each
     * onStatusChanged call.
     */
    public String statusText;
    /**
     * Launch token whose display has been shown; the overlay hides only while this equals the
     * active launch's token.
     */
    public long displayedGuestId;
    public PermissionRequester locationTracker;
    /**
     * Incremented on pause and on focus loss; refreshBootState passes its current value to
     * FetchGuestStatusTask. It is volatile so a read from another thread sees increments made on
     * the main thread.
     */
    public volatile long pauseCounter;
    /**
     * refreshTask is posted here in onResume and removed in onPause.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final PeriodicRefreshTask refreshTask;
    public final RenderThrottle renderQueue = new RenderThrottle();
    /**
     * Starts at ZERO; updateLayoutBounds splits these insets between root and overlay padding.
     */
    public InsetsCompat windowInsets = InsetsCompat.ZERO;
    public boolean surfaceReady;
    public boolean hasWindowFocus;
    public boolean resumed;
    public boolean homeRequested;
    public boolean connectRequested;
    public String guestLabel;
    /**
     * A single thread, so queued status, scan and connect tasks run one at a time in submission
     * order; onDestroy shuts it down.
     */
    public final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
    public SavedStateRestorer cameraSession;
    public SpaceServiceController audioController;
    /**
     * Messages scanned by currentBootStageText; cleared when the active launch changes.
     */
    public ArrayList bootProcessList = new ArrayList<>();
    public long bootTargetId;
    /**
     * While true, refreshBootState queues no further AudioSessionScanTask.
     */
    public boolean refreshInFlight;
    /**
     * While true, refreshBootState queues no further FetchGuestStatusTask.
     */
    public boolean restartInProgress;
    /**
     * Launch token seen on the last refreshBootState pass; 0 when no launch exists.
     */
    public long currentGuestId;
    /**
     * Token last passed to DisplayBridge.attachActivity; it is not cleared on detach, so detach
     * and release reuse it.
     */
    public long attachedGuestId;
    /**
     * Uptime in milliseconds before which no new scan is queued.
     */
    public long nextRetryTime;
    /**
     * Uptime gate for queuing a status fetch; reset to 0 when the launch changes.
     */
    public long retryDelayUntil;
    /**
     * Launch token whose status check was abandoned after five attempts.
     */
    public long skippedBootId;
    public int retryCount;

    /**
     * The activity's own context is not attached yet while it is being constructed, so the default
     * status string comes from CompatUtils.primaryContext.
     */
    public DisplayActivity() {
        statusText = CompatUtils.primaryContext.getString(R.string.runtime_starting, new Object[0]);
        refreshTask = new PeriodicRefreshTask(this, (byte) 3);
    }

    /**
     * Works out which sensor rotation to publish so the orientation shown on screen matches the
     * one the guest asks for. It stores the result together with the active flag in
     * HostSensorManager's static fields and posts a dispatch only when either value changed.
     */
    public final void updateOrientation(boolean active) {
        ProcessRecord processRecord = GuestRuntimeManager.getInstance(this).activeLaunch;
        int guestOrientation = processRecord == null ? DisplayConfig.load(this).orientation : processRecord.orientation;
        Display display = rootLayout.getDisplay();
        int displayRotation;
        if (display == null) {
            displayRotation = 0;
        } else {
            displayRotation = this.rootLayout.getDisplay().getRotation();
        }
        int orientation = getResources().getConfiguration().orientation;

        // A guest orientation of 0 means portrait and any other value means landscape, matching
        // applyScreenOrientation.
        final int wantLandscape = guestOrientation != 0 ? 1 : 0;
        final int sensorRotation = HostSensorManager.rotation;
        // A 90 or 270 degree display rotation is a quarter turn.
        final int sideways = (displayRotation == Surface.ROTATION_90 || displayRotation == Surface.ROTATION_270) ? 1 : 0;

        // Sensor rotation needed so that the shown orientation matches the requested one
        int target = 0;
        if (orientation == Configuration.ORIENTATION_PORTRAIT || orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int landscape = (orientation == Configuration.ORIENTATION_LANDSCAPE) ? 1 : 0;
            // On a quarter-turned display the configuration's landscape flag is inverted to get
            // what is actually shown. Example: configuration landscape with ROTATION_90 gives
            // shown = 0, so a landscape guest is mismatched, and the next branch sets target to
            // ROTATION_90.
            int shown = sideways != 0 ? landscape ^ 1 : landscape;
            if (shown != wantLandscape) {
                if (landscape == wantLandscape && sideways != 0) {
                    target = displayRotation;
                } else if ((sensorRotation & 1) == 0) {
                    target = Surface.ROTATION_90;
                } else {
                    target = sensorRotation;
                }
            }
        } else {
            // For an undefined or square configuration, the sensor rotation is passed through
            // unchanged.
            target = sensorRotation;
        }
        // Returns early so no duplicate dispatch is posted when neither the active flag nor the
        // rotation changed.
        if (HostSensorManager.displayActive == active && HostSensorManager.rotation == target) {
            return;
        }
        HostSensorManager.displayActive = active;
        HostSensorManager.rotation = target;
        // The static fields are updated even when no manager instance exists; only the dispatch is
        // skipped.
        final HostSensorManager instance = HostSensorManager.instance;
        if (instance != null) {
            instance.handler.post(new DispatchRunnable2(instance, (byte) 17));
        }
    }

    /**
     * CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward and removes activities
     * above it instead of stacking a new one. The optional action goes in a second extra, and
     * finish() removes this activity from the back stack.
     */
    public final void returnToMain(final String action) {
        final Intent intent = new Intent(this, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra(StringDecoder.decode(new byte[]{}, ""), vmId);
        if (action != null) intent.putExtra(StringDecoder.decode(new byte[]{}, ""), action);
        startActivity(intent);
        finish();
    }

    public final void applyScreenOrientation() {
        ProcessRecord processRecord = GuestRuntimeManager.getInstance(this).activeLaunch;
        int guestOrientation = processRecord == null ? DisplayConfig.load(this).orientation : processRecord.orientation;

        int requested;
        if (guestOrientation == 0) {
            requested = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else {
            requested = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        // Only requests an orientation when it differs, so an unchanged value is not requested
        // again.
        if (getRequestedOrientation() != requested) {
            setRequestedOrientation(requested);
        }
    }

    public final void refreshBootState() {
        // With no VM there is nothing to show. The activity stays only while the update UI reports
        // a newer update.
        if (this.vmId == null) {
            if (!updateUi.hasNewerUpdate()) {
                returnToMain(null);
            }
            return;
        }

        GuestRuntimeManager instance = GuestRuntimeManager.getInstance(this);
        ProcessRecord activeLaunch = instance.activeLaunch;
        long timestamp;
        if (activeLaunch == null) {
            timestamp = 0L;
        } else {
            timestamp = activeLaunch.launchToken;
        }

        // Reset boot progress when the launch changes
        if (this.currentGuestId != timestamp) {
            this.currentGuestId = timestamp;
            this.bootProcessList.clear();
            // Clearing the retry gates and counters gives the new launch a fresh set of five
            // status fetches and an immediate scan.
            this.nextRetryTime = 0L;
            this.skippedBootId = 0L;
            this.retryCount = 0;
            this.retryDelayUntil = 0L;
            ((TextView) findViewById(R.id.loading_process_count))
                    .setText(CompatUtils.getLocalizedQuantityString(R.plurals.boot_process_count, 0));
            ((TextView) findViewById(R.id.loading_processes))
                    .setText(getString(R.string.boot_process_waiting));
        }

        // Reattach surface to new guest
        if (activeLaunch != null && attachedGuestId != activeLaunch.launchToken) {
            // Orientation and bounds are applied before attaching so the surface is sized for the
            // new guest. attachedGuestId changes only when the attach succeeds, so this block
            // repeats on later passes until it does.
            applyScreenOrientation();
            updateLayoutBounds();
            attachSurface();
        }

        int state = DisplayBridge.getState();
        // Both bits of mask 6 must be set in the bridge state: 6 or 7 qualifies, 2 or 4 does not.
        boolean guestRunning = (instance.isGuestRunning() && (state & 6) == 6) && GuestControl.connected;

        // Guest is up but its display has not been shown yet: check its status in the background
        if (guestRunning && activeLaunch != null && displayedGuestId != timestamp && skippedBootId != timestamp) {
            // A fetch needs the activity resumed, focused and with a ready surface, no fetch
            // already in progress, and the uptime delay passed.
            boolean readyToRestart = resumed && hasWindowFocus && surfaceReady && !restartInProgress && SystemClock.uptimeMillis() >= retryDelayUntil;
            if (readyToRestart) {
                // After five queued fetches for one launch, the launch is recorded as skipped. The
                // enclosing check is then bypassed on later passes, so the display gets marked
                // shown without further checks.
                boolean tooManyRetries = retryCount >= 5;
                if (tooManyRetries) {
                    Log.w(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
                    skippedBootId = timestamp;
                } else {
                    restartInProgress = true;
                    bootTargetId = timestamp;
                    // The pause counter at queue time is handed to the task along with the launch
                    // token.
                    final long token = pauseCounter;
                    retryCount++;
                    backgroundExecutor.execute(new FetchGuestStatusTask(this, token, timestamp));
                }
            }
            // For the rest of this pass the guest counts as not running: the render queue is
            // reset, displayedGuestId is left alone and no home request is sent.
            guestRunning = false;
        }

        if (!guestRunning) {
            renderQueue.reset();
        }

        if (guestRunning && activeLaunch != null) {
            displayedGuestId = activeLaunch.launchToken;
            synchronized (DisplayBridge.stateLock) {
                // pendingHandle is set under stateLock only when this launch owns the bridge
                // session. onCreate checks the same pair of handles to restore displayedGuestId
                // after the activity is recreated.
                if (activeLaunch.launchToken != 0 && activeLaunch.launchToken == DisplayBridge.sessionHandle) {
                    DisplayBridge.pendingHandle = activeLaunch.launchToken;
                }
            }
        }

        // The overlay stays up while the guest is not running, no launch exists, or the launch has
        // not been marked shown.
        boolean showLoading = (!instance.isGuestRunning() || activeLaunch == null || activeLaunch.launchToken != displayedGuestId);
        loadingOverlay.setVisibility(showLoading ? View.VISIBLE : View.GONE);
        loadingStageText.setText(!instance.isGuestRunning() ? statusText : currentBootStageText());

        if (showLoading && resumed) {
            long now = SystemClock.uptimeMillis();
            // Scans are throttled to one in flight and at most one per second. Example: a scan
            // queued at uptime 5000 ms allows the next one at 6000 ms at the earliest.
            if (!refreshInFlight && now >= nextRetryTime && GuestRuntimeManager.getInstance(this).isGuestRunning()) {
                refreshInFlight = true;
                nextRetryTime = now + 1000L;
                ProcessRecord runningGuest = GuestRuntimeManager.getInstance(this).activeLaunch;
                // Falls back to token 0 if the launch disappeared between the checks.
                long interfaceSid = runningGuest != null ? runningGuest.launchToken : 0L;
                backgroundExecutor.execute(new AudioSessionScanTask(this, interfaceSid, (byte) 0));
            }
        }

        if (!updateUi.hasNewerUpdate() && guestRunning && resumed && hasWindowFocus && homeRequested) {
            // homeRequested is cleared only when DisplayBridge.home() returns true, so a failed
            // request is retried on a later pass.
            if (DisplayBridge.home()) homeRequested = false;
        }

        // connectRequested makes this a one-shot per activity instance; guestLabel comes from the
        // launching intent.
        if (!updateUi.hasNewerUpdate() && guestLabel != null && !connectRequested && GuestControl.connected) {
            connectRequested = true;
            backgroundExecutor.execute(new DispatchRunnable2(this, (byte) 7));
        }
    }

    /**
     * Fits the guest display into the root layout. When the current size and insets match the
     * launch snapshot, the insets are dropped so the surface spans the whole window. The surface
     * is then scaled to the largest size that keeps the guest's aspect ratio.
     */
    public final void updateLayoutBounds() {
        ProcessRecord pr = GuestRuntimeManager.getInstance(this).activeLaunch;
        if (pr == null) return;
        final DisplayInsetsUtils snap = pr.snapshot;
        final PixelGrid grid = snap.pixelGrid;

        int curW = rootLayout.getWidth();
        int curH = rootLayout.getHeight();
        InsetsCompat raw = windowInsets;

        // Classify: if snapshot matches current bounds, zero the insets (fullscreen)
        final boolean isFullscreen = snap.valid && Math.abs(curW - grid.width) <= 2 && Math.abs(curH - grid.height) <= 2
                && Math.abs(raw.left - grid.offsets[0]) <= 2 && Math.abs(raw.top - grid.offsets[1]) <= 2
                && Math.abs(raw.right - grid.offsets[2]) <= 2 && Math.abs(raw.bottom - grid.offsets[3]) <= 2;
        InsetsCompat effectiveInsets = isFullscreen ? InsetsCompat.ZERO : windowInsets;

        // Root padding
        if (rootLayout.getPaddingLeft()  != effectiveInsets.left || rootLayout.getPaddingTop()    != effectiveInsets.top ||
            rootLayout.getPaddingRight() != effectiveInsets.right || rootLayout.getPaddingBottom()   != effectiveInsets.bottom) {
            // The render queue is reset before the padding changes the drawable area.
            renderQueue.reset();
            rootLayout.setPadding(effectiveInsets.left, effectiveInsets.top, effectiveInsets.right, effectiveInsets.bottom);
        }

        // Overlay: compensate for root padding
        int oLeft = windowInsets.left   - effectiveInsets.left;
        int oTop  = windowInsets.top    - effectiveInsets.top;
        int oRight = windowInsets.right  - effectiveInsets.right;
        int oBottom = windowInsets.bottom - effectiveInsets.bottom;
        if (loadingOverlay.getPaddingLeft() != oLeft || loadingOverlay.getPaddingTop() != oTop ||
            loadingOverlay.getPaddingRight() != oRight || loadingOverlay.getPaddingBottom() != oBottom) {
            loadingOverlay.setPadding(oLeft, oTop, oRight, oBottom);
        }

        // Surface size AFTER padding was set
        int innerW = rootLayout.getWidth()  - rootLayout.getPaddingLeft() - rootLayout.getPaddingRight();
        int innerH = rootLayout.getHeight() - rootLayout.getPaddingTop()  - rootLayout.getPaddingBottom();
        // Skipped before the first layout, when the width or height is still 0 or the padding
        // consumes it.
        if (innerW > 0 && innerH > 0) {
            // Example: an inner area of 1080x2000 and a 720x1280 guest give scale min(1.5, 1.5625)
            // = 1.5, so the surface is 1080x1920. The floor and the minimum of 1 keep each side at
            // least one pixel.
            double scale = Math.min((double) innerW / pr.width, (double) innerH / pr.height);
            int sW = Math.max(1, (int) Math.floor(pr.width * scale));
            int sH = Math.max(1, (int) Math.floor(pr.height * scale));
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
            // setLayoutParams requests a new layout, so it is called only when the size actually
            // changes.
            if (lp.width != sW || lp.height != sH) {
                renderQueue.reset();
                lp.width = sW;
                lp.height = sH;
                surfaceView.setLayoutParams(lp);
            }
        }
    }

    /**
     * Attaching needs a ready surface, an active launch, and the activity both resumed and
     * focused. If any of these is missing, the surface is detached using the last attached token.
     */
    public final void attachSurface() {
        final ProcessRecord pr = GuestRuntimeManager.getInstance(this).activeLaunch;
        if (surfaceReady && pr != null && resumed && hasWindowFocus) {
            DisplayBridge.attachActivity(this, surfaceView.getHolder().getSurface(), pr.launchToken);
            attachedGuestId = pr.launchToken;
        } else {
            DisplayBridge.detachActivity(this, attachedGuestId);
        }
    }

    /**
     * Picks the highest tier matched by any boot message and returns that stage's label; an empty
     * list gives tier 0, the first label. Example: one message in the tier-2 pattern and one in a
     * tier-1 pattern yield tier 2.
     */
    public final String currentBootStageText() {
        int tier = 0;
        for (Object o : bootProcessList) {
            String msg = (String) o;
            if (msg.contains(StringDecoder.decode(new byte[]{}, "")))            tier = Math.max(tier, 4);
            else if (msg.contains(StringDecoder.decode(new byte[]{}, "")))         tier = Math.max(tier, 2);
            else if (msg.contains(StringDecoder.decode(new byte[]{}, "")) || msg.contains(StringDecoder.decode(new byte[]{}, ""))) tier = Math.max(tier, 1);
        }
        return new String[]{
                CompatUtils.primaryContext.getString(R.string.boot_stage_environment, new Object[0]),
                CompatUtils.primaryContext.getString(R.string.boot_core, new Object[0]),
                CompatUtils.primaryContext.getString(R.string.boot_services, new Object[0]),
                CompatUtils.primaryContext.getString(R.string.boot_interface, new Object[0]),
                CompatUtils.primaryContext.getString(R.string.boot_desktop, new Object[0])
        }[tier];
    }

    @Override
    public final void onGuestMessage(final JSONObject payload) {
        // The action field selects one of four handlers; any other action just triggers a refresh.
        final String action = payload.optString(StringDecoder.decode(new byte[]{}, ""));
        if (action.equals(StringDecoder.decode(new byte[]{}, ""))) {
            // The flag is set before refreshing so the home request goes out as soon as
            // refreshBootState finds the guest running and the activity focused.
            homeRequested = true;
            refreshBootState();
            return;
        }
        if (action.equals(StringDecoder.decode(new byte[]{}, ""))) {
            returnToMain(null);
            return;
        }
        if (action.equals(StringDecoder.decode(new byte[]{}, ""))) {
            stopDalbelixService();
            return;
        }
        if (action.equals(StringDecoder.decode(new byte[]{}, ""))) {
            returnToMain(StringDecoder.decode(new byte[]{}, ""));
            return;
        }

        refreshBootState();
    }

    /**
     * Sends a service intent with a fixed action through startServiceSafely, then leaves this
     * screen.
     */
    public final void stopDalbelixService() {
        DalbelixService.startServiceSafely(this, new Intent(this, DalbelixService.class).setAction(StringDecoder.decode(new byte[]{}, "")));
        returnToMain(null);
    }

    @Override
    public final void onStatusChanged(final String statusText, final boolean success) {
        // The stored status is what the loading overlay shows while the guest is not running.
        this.statusText = statusText;
        refreshBootState();
    }

    @Override
    public final void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // The three helpers are created before setContentView, and onResume uses them.
        audioController = new SpaceServiceController(this, new ConfigHolder((byte) 15));
        cameraSession = new SavedStateRestorer(this, new ConfigHolder((byte) 15));
        locationTracker = new PermissionRequester(this, new ConfigHolder((byte) 15));

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // The started flag makes the boot controller start at most once, even across recreations
        // of this activity.
        if (getBootController() != null) {
            BootController bootController = getBootController();
            if (!bootController.started) {
                bootController.started = true;
                bootController.start(false);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final WindowManager.LayoutParams attributes = getWindow().getAttributes();
            // From R onward the cutout mode is ALWAYS; on P and Q it is SHORT_EDGES.
            DisplayCutoutUtils.setLayoutInDisplayCutoutMode(attributes, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) ? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS : WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
            getWindow().setAttributes(attributes);
        }

        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowFlags.configureWindow(window);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowFlags.configureWindowLegacy(window);
        } else {
            View decorView = window.getDecorView();
            // Before R, these legacy flags lay content out behind the system bars; the insets then
            // arrive through the listener set below.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_display);
        rootLayout = findViewById(R.id.display_root);
        surfaceView = findViewById(R.id.vm_display);
        updateUi = new UpdateUi(this, new DispatchRunnable2(renderQueue, (byte) 6));
        surfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);
        surfaceView.setOnTouchListener(new TouchForwarder(this, (byte) 0));
        surfaceView.setContentDescription(CompatUtils.primaryContext.getString(R.string.desktop_description, new Object[0]));
        ((FrameLayout.LayoutParams) surfaceView.getLayoutParams()).gravity = Gravity.CENTER;
        loadingOverlay = findViewById(R.id.loading_overlay);
        loadingStageText = findViewById(R.id.loading_stage);
        final ProcessRecord activeLaunch = GuestRuntimeManager.getInstance(this).activeLaunch;
        if (activeLaunch != null) {
            final long timestamp = activeLaunch.launchToken;
            boolean displayIsTarget = false;
            synchronized (DisplayBridge.stateLock) {
                // Restores displayedGuestId after recreation only when this launch is both the
                // bridge session and the pending handle, which refreshBootState sets once the
                // display is shown.
                if (timestamp != 0L && timestamp == DisplayBridge.sessionHandle && timestamp == DisplayBridge.pendingHandle) {
                    displayIsTarget = true;
                }
            }
            if (displayIsTarget) {
                displayedGuestId = activeLaunch.launchToken;
            }
        }
        // The overlay starts visible unless the display was already shown.
        loadingOverlay.setVisibility(displayedGuestId == 0L ?  View.VISIBLE : View.GONE);
        vmId = getIntent().getStringExtra(StringDecoder.decode(new byte[]{}, ""));
        final VmManager instance = VmManager.getInstance(this);
        // This local copy shadows the field: the intent's id picks a specific VM, and null falls
        // back to the selected VM.
        String vmId = this.vmId;
        DeviceProfile vm;
        if (vmId == null) {
            vm = instance.getSelectedVm();
        } else {
            vm = instance.getVm(vmId);
        }
        // An id that matches no VM ends as null, so the first refreshBootState returns to
        // MainActivity.
        vmId = null;
        if (vm != null) {
            vmId = vm.uniqueId;
        }
        this.vmId = vmId;
        guestLabel = getIntent().getStringExtra(StringDecoder.decode(new byte[]{}, ""));
        // The home request may come from the intent, defaulting to false.
        homeRequested = getIntent().getBooleanExtra(StringDecoder.decode(new byte[]{}, ""), false);
        findViewById(R.id.loading_stop).setOnClickListener(new ButtonClickListener(this, (byte) 1));
        ActionHandler insetsHandler = new ActionHandler(this, (byte) 1);
        WeakHashMap viewMap = ViewCompatHelper.viewMap;
        ViewUtils.setWindowInsetsListener(rootLayout, insetsHandler);
        rootLayout.addOnLayoutChangeListener(new BoundsChangeListener(this, (byte) 1));
        surfaceView.getHolder().addCallback(new SurfaceCallback(this));
        // Back presses are handled by a registered callback rather than by overriding
        // onBackPressed.
        backDispatcher().addCallback(this, new PendingAction(this, (byte) 0));
        applyScreenOrientation();
    }

    @Override
    public final void onDestroy() {
        // Brightness is restored only if this activity owns the current session and it is in
        // fullscreen mode; the session is cleared either way.
        HostBrightnessManager.checkBackgroundThread();
        if (HostBrightnessManager.currentSession != null && HostBrightnessManager.currentSession.activityRef.get() == this) {
            final ScreenBrightnessState instance = HostBrightnessManager.currentSession;
            if (instance != null && instance.fullscreen) {
                HostBrightnessManager.applyBrightness(instance, instance.originalBrightness, false);
            }
            HostBrightnessManager.currentSession = null;
        }
        DisplayBridge.releaseActivity(attachedGuestId, this);
        // shutdownNow drops queued tasks and interrupts the running one.
        backgroundExecutor.shutdownNow();
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        // The counter is bumped first, then the sensor state is marked inactive, host services are
        // told the activity is no longer resumed, the surface is detached and the periodic refresh
        // is stopped.
        ++pauseCounter;
        updateOrientation(false);
        HostLocationManager.setCallback(locationTracker, false);
        resumed = false;
        HostClipboardManager.updateState(resumed, hasWindowFocus);
        HostBrightnessManager.updateSession(this, vmId, resumed, hasWindowFocus);
        renderQueue.reset();
        DisplayBridge.detachActivity(this, attachedGuestId);
        mainHandler.removeCallbacks(refreshTask);
        super.onPause();
    }

    @Override
    public final void onResume() {
        // Window appearance and layout flags are reapplied with the controller that matches the
        // SDK level before the surface is attached.
        super.onResume();
        resumed = true;
        final Window window = getWindow();

        LegacyInsetsController windowHelper;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            windowHelper = new WindowInsetsControllerApi30(window, new LayoutHolder(rootLayout), (byte) 1);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            windowHelper = new LegacyInsetsController(window, new LayoutHolder(rootLayout), (byte) 1);
        } else {
            windowHelper = new LegacyInsetsController(window, new LayoutHolder(rootLayout), (byte) 0);
        }

        windowHelper.applyControllerAppearance();
        windowHelper.applyLayoutFlags();

        attachSurface();
        // Starts the periodic refresh that onPause removes.
        mainHandler.post(refreshTask);
        HostClipboardManager.updateState(resumed, hasWindowFocus);
        HostBrightnessManager.updateSession(this, vmId, resumed, hasWindowFocus);
        SpaceServiceController controller = audioController;
        // Asks for the audio permission only when the host audio manager reports it is needed.
        if (HostAudioManager.needsPermission((HostActivity) controller.host)) {
            controller.request();
        }

        HostCameraManager.startDalbelixService(cameraSession.activity);
        HostLocationManager.setCallback(locationTracker, true);
        // Orientation is published last, after the location callback is enabled.
        updateOrientation(true);
    }

    @Override
    public final void onStart() {
        super.onStart();
        final GuestRuntimeManager instance = GuestRuntimeManager.getInstance(this);
        // addIfAbsent keeps a restart from registering this activity twice.
        instance.listeners.addIfAbsent(this);
        instance.scheduleTick();
        GuestControl.listeners.add(this);
        HostCameraManager.onActivityVisibility(this, this, true);
    }

    @Override
    public final void onStop() {
        // Undoes onStart in reverse order before the superclass call.
        HostCameraManager.onActivityVisibility(this, this, false);
        GuestRuntimeManager.getInstance(this).listeners.remove(this);
        GuestControl.listeners.remove(this);
        super.onStop();
    }

    @Override
    public final void onWindowFocusChanged(final boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        this.hasWindowFocus = hasWindowFocus;
        HostClipboardManager.updateState(resumed, hasWindowFocus);
        HostBrightnessManager.updateSession(this, vmId, resumed, this.hasWindowFocus);
        // Losing focus is treated like a pause for the counter and the render queue. Regaining it
        // reapplies the window appearance, and orientation is republished only if the activity is
        // also resumed.
        if (!hasWindowFocus) {
            ++pauseCounter;
            renderQueue.reset();
        } else {
            final Window window = getWindow();

            LegacyInsetsController windowHelper;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                windowHelper = new WindowInsetsControllerApi30(window, new LayoutHolder(rootLayout), (byte) 1);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                windowHelper = new LegacyInsetsController(window, new LayoutHolder(rootLayout), (byte) 1);
            } else {
                windowHelper = new LegacyInsetsController(window, new LayoutHolder(rootLayout), (byte) 0);
            }

            windowHelper.applyControllerAppearance();
            windowHelper.applyLayoutFlags();
            if (resumed) {
                updateOrientation(true);
            }
        }
        // Runs in both cases: it attaches when focus returns and detaches when focus is lost.
        attachSurface();
    }
}
