/*
 * Runs the guest runtime as an Android foreground service. Callers start it through
 * startServiceSafely, and onStartCommand then reads the intent action. Depending on the action, it
 * stops the runtime, or it picks a VM, goes foreground with media playback plus microphone and
 * camera types where allowed, and then launches a repair copy task or requests a start. The
 * service registers itself as a GuestMessageListener so that onStatusChanged can stop it once no
 * guest is running. Camera and audio grants live in static HostCameraManager and HostAudioManager
 * state, and every exit path either sets or clears them.
 */
package com.dalbelix.app.runtime;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.dalbelix.app.MainActivity;
import com.dalbelix.app.R;
import com.dalbelix.app.hardware.audio.HostAudioManager;
import com.dalbelix.app.hardware.camera.HostCameraManager;

import unnamed.CompatUtils;
import unnamed.CopyException;
import unnamed.DeviceProfile;
import unnamed.FeatureFlags;
import unnamed.FileCopyTask2;
import unnamed.ForegroundCompat;
import unnamed.GuestMessageListener;
import unnamed.GuestRuntimeManager;
import unnamed.HostActivity;
import unnamed.SharedStorage;
import unnamed.StartTask;
import unnamed.StringDecoder;
import unnamed.VmManager;

public final class DalbelixService extends Service implements GuestMessageListener {
    public static final int RESERVED;

    static {
        RESERVED = 0;
        // The decoded values are discarded; only the decoding runs here.
        StringDecoder.decode(new byte[]{}, "");
        StringDecoder.decode(new byte[]{}, "");
        StringDecoder.decode(new byte[]{}, "");
        StringDecoder.decode(new byte[]{}, "");
        StringDecoder.decode(new byte[]{}, "");
        StringDecoder.decode(new byte[]{}, "");
        StringDecoder.decode(new byte[]{}, "");
    }

    /**
     * An action matching the decoded string stops the runtime directly and starts no service.
     * Other actions go to startForegroundService. A RuntimeException from that call is logged
     * against the action and shown as a long toast, and the method returns false so the caller
     * knows the service did not start.
     */
    public static boolean startServiceSafely(HostActivity activity, Intent intent) {
        GuestRuntimeManager runtime = GuestRuntimeManager.getInstance(activity);
        if (StringDecoder.decode(new byte[]{}, "").equals(intent.getAction())) {
            runtime.stopRuntime(null);
            return true;
        }
        try {
            activity.startForegroundService(intent);
            return true;
        } catch (RuntimeException e) {
            runtime.logStartFailure(intent.getAction(), e);
            Toast.makeText(activity,
                    CompatUtils.primaryContext.getString(R.string.runtime_service_unavailable, new Object[0]),
                    Toast.LENGTH_LONG).show();
            return false;
        }
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    /**
     * Picks the foreground call by API level. Only R and later passes the service-type mask; on Q
     * it goes through a legacy helper, and older releases post under id 1, the same id that
     * onConfigurationChanged re-notifies.
     */
    public final void startForegroundCompat(Notification notification, int serviceType) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ForegroundCompat.startWithType(this, notification, serviceType);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ForegroundCompat.startLegacy(this, notification);
        } else {
            startForeground(1, notification);
        }
    }

    /**
     * Creates the low-importance channel on every call, then builds an ongoing notification that
     * opens MainActivity when tapped. FLAG_IMMUTABLE is required for PendingIntents on newer
     * Android releases.
     */
    public final Notification buildNotification() {
        NotificationManager manager = getSystemService(NotificationManager.class);
        String channelId = StringDecoder.decode(new byte[]{}, "");
        manager.createNotificationChannel(new NotificationChannel(channelId,
                CompatUtils.primaryContext.getString(R.string.runtime_channel, new Object[0]),
                NotificationManager.IMPORTANCE_LOW));

        PendingIntent intent = PendingIntent.getActivity(this, 0,
                new Intent(this, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);
        String builderId = StringDecoder.decode(new byte[]{}, "");
        return new Notification.Builder(this, builderId)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(CompatUtils.primaryContext.getString(R.string.app_name, new Object[0]))
                .setContentText(CompatUtils.primaryContext.getString(R.string.runtime_notification, new Object[0]))
                .setContentIntent(intent)
                .setOngoing(true)
                .build();
    }

    @Override
    public final void onStatusChanged(String guestId, boolean alive) {
        // A non-alive report stops the service only when the runtime also says no guest is
        // running; otherwise the service and its notification stay up.
        if (!alive && !GuestRuntimeManager.getInstance(this).isGuestRunning()) {
            stopForeground(STOP_FOREGROUND_REMOVE);
            stopSelf();
        }
    }

    @Override
    public final void onDestroy() {
        // Unregisters first so no further status callbacks reach a destroyed service. It then
        // withdraws the camera grant, pushes that to the native side when a camera instance
        // exists, and drops audio capture.
        GuestRuntimeManager.getInstance(this).listeners.remove(this);
        HostCameraManager.allowed = false;
        HostCameraManager camera = HostCameraManager.instance;
        if (camera != null) camera.updateNativeState();
        HostAudioManager.setCaptureWanted(false);
        super.onDestroy();
    }

    @Override
    public final void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        GuestRuntimeManager runtime = GuestRuntimeManager.getInstance(this);
        // The notification is rebuilt so its resource strings follow the new configuration, and it
        // replaces the one under id 1. A failure is only logged, so the tick below is still
        // scheduled.
        boolean managingGuest = runtime.isGuestRunning() || runtime.preparing;
        if (managingGuest) {
            try {
                getSystemService(NotificationManager.class).notify(1, buildNotification());
            } catch (RuntimeException e) {
                Log.w(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), e);
            }
        }
        runtime.scheduleTick();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        GuestRuntimeManager runtime = GuestRuntimeManager.getInstance(this);
        String action = intent == null ? StringDecoder.decode(new byte[]{}, "") : intent.getAction();

        // With nothing running or preparing, the service stops at once; stopSelfResult stops only
        // if startId is the latest start request. Otherwise stopRuntime receives a StartTask built
        // from this service and startId.
        if (StringDecoder.decode(new byte[]{}, "").equals(action)) {
            if (!runtime.isGuestRunning() && !runtime.preparing) {
                stopSelfResult(startId);
                return START_NOT_STICKY;
            }
            runtime.stopRuntime(new StartTask(this, startId, (byte) 1));
            return START_NOT_STICKY;
        }

        // These actions only apply while a guest is running or being prepared.
        boolean requiresActiveGuest = StringDecoder.decode(new byte[]{}, "").equals(action)
                || StringDecoder.decode(new byte[]{}, "").equals(action);
        // Guest-only actions with no guest clear both grants before stopping, so a grant left from
        // an earlier start does not persist.
        if (requiresActiveGuest && !runtime.isGuestRunning() && !runtime.preparing) {
            HostAudioManager.setCaptureWanted(false);
            HostCameraManager.allowed = false;
            HostCameraManager camera = HostCameraManager.instance;
            if (camera != null) camera.updateNativeState();
            stopSelfResult(startId);
            return START_NOT_STICKY;
        }

        VmManager manager = VmManager.getInstance(this);
        String requestedVmId = intent.getStringExtra(StringDecoder.decode(new byte[]{}, ""));
        DeviceProfile vm;
        boolean audioEnabled;
        boolean cameraDeviceSupported;
        try {
            // For these three actions a supplied VM id is saved first, so the getSelectedVm call
            // below returns it; other actions use the stored selection.
            if ((StringDecoder.decode(new byte[]{}, "").equals(action)
                    || StringDecoder.decode(new byte[]{}, "").equals(action)
                    || StringDecoder.decode(new byte[]{}, "").equals(action)) && requestedVmId != null) {
                manager.persistSelectedId(requestedVmId);
            }

            vm = manager.getSelectedVm();
            if (vm == null) {
                stopSelfResult(startId);
                return START_NOT_STICKY;
            }
            // Flags are copied only when no guest runs, leaving a running guest's set unchanged.
            // The mask keeps the low five bits, so 0x2B becomes 0x0B.
            if (!runtime.isGuestRunning()) {
                FeatureFlags.activeFlags = vm.flags & 0x1f;
            }
            Notification notification = buildNotification();
            int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
                    ? ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE | ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK
                    : ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK;
            try {
                // Audio needs feature bit 0 and record permission, and an exception from that
                // check counts as disabled.
                audioEnabled = FeatureFlags.isEnabled(0) && HostAudioManager.hasRecordPermission(this);
            } catch (RuntimeException e) {
                Log.w(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), e);
                audioEnabled = false;
            }
            cameraDeviceSupported = HostCameraManager.canServe(this);
            // For example, on API 34 with audio on and camera off, this gives MICROPHONE |
            // SPECIAL_USE | MEDIA_PLAYBACK.
            int fullType = (audioEnabled ? ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE : 0) | type
                    | (cameraDeviceSupported ? ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA : 0);
            try {
                startForegroundCompat(notification, fullType);
            } catch (SecurityException e) {
                // Retry without the camera type, then with the base type only.
                Log.w(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), e);
                // The fallbacks drop camera, then microphone too, and reset the matching booleans
                // so the grants published below match the types actually held. A SecurityException
                // on the last call reaches the outer catch.
                int withoutCamera = type | (audioEnabled ? ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE : 0);
                try {
                    startForegroundCompat(notification, withoutCamera);
                    cameraDeviceSupported = false;
                } catch (SecurityException e2) {
                    Log.w(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), e2);
                    startForegroundCompat(notification, type);
                    cameraDeviceSupported = false;
                    audioEnabled = false;
                }
            }
        } catch (RuntimeException e) {
            HostAudioManager.setCaptureWanted(false);
            HostCameraManager.allowed = false;
            HostCameraManager camera = HostCameraManager.instance;
            if (camera != null) camera.updateNativeState();
            runtime.logStartFailure(action, e);
            if (!runtime.isGuestRunning() && !runtime.preparing) stopSelfResult(startId);
            return START_NOT_STICKY;
        }

        // Grants are published only after a foreground start succeeded, so camera and audio follow
        // the types granted.
        HostAudioManager.setCaptureWanted(audioEnabled);
        HostCameraManager.allowed = cameraDeviceSupported;
        HostCameraManager camera = HostCameraManager.instance;
        if (camera != null) camera.updateNativeState();
        if (StringDecoder.decode(new byte[]{}, "").equals(action)) {
            String vmId = vm.uniqueId;
            String archiveName = intent.getStringExtra(StringDecoder.decode(new byte[]{}, ""));
            String archivePath = intent.getStringExtra(StringDecoder.decode(new byte[]{}, ""));
            // The block locks runtime, so the checks and the writes to preparing, generation and
            // pendingLaunch happen as one step for any other code that synchronizes on runtime.
            // The labeled breaks skip the rest of the block and fall through to listener
            // registration.
            repair:
            synchronized (runtime) {
                // Because && binds tighter than ||, the repair is refused while preparing, or
                // while a guest runs and the archive name differs from the decoded string; a null
                // name counts as differing.
                if (runtime.preparing || runtime.isGuestRunning()
                        && !StringDecoder.decode(new byte[]{}, "").equals(archiveName)) {
                    runtime.logStartFailure(action, new IllegalStateException(StringDecoder.decode(new byte[]{}, "")));
                    break repair;
                }
                VmManager repairManager = VmManager.getInstance(runtime.appContext);
                DeviceProfile repairVm = repairManager.getVm(vmId);
                if (repairVm == null) {
                    // This exception is thrown outside the try above, so it leaves onStartCommand
                    // unhandled.
                    throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, ""));
                }

                try {
                    // The lock is opened and closed at once as a probe. CopyException means the
                    // shared storage is busy, so the status is set and the repair is skipped.
                    SharedStorage.acquireLock(vmId).close();
                } catch (CopyException busy) {
                    runtime.setStatus(R.string.shared_in_use, false);
                    break repair;
                }

                boolean wasRunning = runtime.isGuestRunning();
                runtime.preparing = true;
                // The new generation number is passed to both beginLaunch and the copy task, tying
                // them to this preparation. Clearing pendingLaunch drops any queued launch.
                long preparationGeneration = runtime.generation.incrementAndGet();
                runtime.pendingLaunch = null;
                if (archiveName.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    runtime.beginLaunch(repairVm, preparationGeneration, R.string.preparation_repair_title, false);
                }
                if (wasRunning) runtime.setStatus(R.string.runtime_stopping, true);
                // The copy runs on the runtime's executor, off the calling thread.
                runtime.executor.execute(new FileCopyTask2(runtime, vmId,
                        preparationGeneration, wasRunning, repairVm, archiveName, repairManager, archivePath));
                runtime.scheduleTick();
            }
        } else if (!requiresActiveGuest) {
            String vmId = vm.uniqueId;
            // Non-repair actions that need no active guest request a start, with the alternate
            // flag set only for one decoded action.
            boolean alternateAction = StringDecoder.decode(new byte[]{}, "").equals(action);
            synchronized (runtime) {
                runtime.requestStart(vmId, alternateAction, false);
            }
        }
        // addIfAbsent keeps repeated start commands from registering twice; onDestroy removes the
        // entry.
        runtime.listeners.addIfAbsent(this);
        runtime.scheduleTick();
        return START_NOT_STICKY;
    }
}
