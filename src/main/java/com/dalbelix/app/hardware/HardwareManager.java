/*
 * Starts and stops one session of host hardware bridges that share a random nonzero handle. start
 * first tears down any previous session, draws the handle, and wires audio, camera, clipboard,
 * location, sensors, brightness, power, proxy and DNS support to it. It then writes the handle and
 * two further tokens into a file in runtimeDir. stop zeroes the handle and releases the bridges.
 * Clipboard and location teardown is posted to their handlers as instances of this class, whose
 * run does nothing once a new session has set the handle again. Both static methods are
 * synchronized on the class.
 */
package com.dalbelix.app.hardware;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.Proxy;
import android.os.Build;
import android.system.ErrnoException;
import android.util.Log;

import com.dalbelix.app.hardware.audio.HostAudioManager;
import com.dalbelix.app.hardware.camera.HostCameraManager;
import com.dalbelix.app.hardware.clipboard.HostClipboardManager;
import com.dalbelix.app.hardware.display.HostBrightnessManager;
import com.dalbelix.app.hardware.location.HostLocationManager;
import com.dalbelix.app.hardware.power.HostPowerManager;
import com.dalbelix.app.hardware.sensors.HostSensorManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;

import unnamed.AssetCacheInstaller;
import unnamed.AudioErrorLogger;
import unnamed.DeviceProfile;
import unnamed.GuestRuntimeManager;
import unnamed.NamedTimestamp;
import unnamed.NetworkAddressReader;
import unnamed.StartServiceRunnable;
import unnamed.StringDecoder;

public final class HardwareManager implements Runnable {
    public static final SecureRandom secureRandom = new SecureRandom();
    /**
     * Zero means no session is running; run and nextToken rely on this.
     */
    public static volatile long sessionHandle;
    /**
     * Selects what run tears down: 0 for clipboard, anything else for location.
     */
    public final byte kind;

    public HardwareManager(byte kind) {
        this.kind = kind;
    }

    public static long nextToken() {
        long token;
        do {
            // Masking the sign bit makes the token non-negative, and the loop rejects zero, so
            // results fall in 1 to Long.MAX_VALUE and zero stays free to mean "none".
            token = secureRandom.nextLong() & Long.MAX_VALUE;
        } while (token == 0L);
        return token;
    }

    public static synchronized void start(Context context, File runtimeDir, DeviceProfile profile, ExecutorService executor)
            throws InterruptedException, JSONException {
        // Tears down the previous session before any static field is overwritten.
        stop();
        Context app = context.getApplicationContext();
        long handle = nextToken();
        sessionHandle = handle;

        HostAudioManager.nativeHandle = handle;
        HostAudioManager.appContext = (Application) app;
        HostAudioManager.audioManager = app.getSystemService(AudioManager.class);
        HostAudioManager.running = true;
        try {
            HostAudioManager.audioManager.registerAudioRecordingCallback(HostAudioManager.recordingCallback,
                    HostAudioManager.mainHandler);
            HostAudioManager.callbackRegistered = true;
        } catch (RuntimeException e) {
            Log.w(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), e);
        }
        HostAudioManager.mainHandler.post(HostAudioManager.pendingTask);

        HostCameraManager camera = new HostCameraManager(app, handle);
        HostCameraManager.instance = camera;
        camera.registerListeners();
        camera.updateNativeState();

        // Clipboard and location start on their own handlers with kinds 0 and 1, the same handlers
        // their teardown is posted to, so start and stop keep their order.
        HostClipboardManager.mainHandler.post(new StartServiceRunnable((byte) 0, handle, app));
        HostLocationManager.mainHandler.post(new StartServiceRunnable((byte) 1, handle, app));
        HostSensorManager.start(app, handle);

        long brightnessToken = nextToken();
        synchronized (HostBrightnessManager.lock) {
            HostBrightnessManager.pendingBrightness = new NamedTimestamp(profile.uniqueId, brightnessToken, -1);
        }
        long rebootToken = nextToken();
        synchronized (HostPowerManager.lock) {
            HostPowerManager.context = app;
            HostPowerManager.rebootToken = rebootToken;
            HostPowerManager.guestId = profile.uniqueId;
            // Records the runtime manager's current generation alongside the reboot token.
            HostPowerManager.generation = GuestRuntimeManager.getInstance(app).generation.get();
            HostPowerManager.rebootPending = false;
        }

        ProxyConfigWriter writer = new ProxyConfigWriter(app, runtimeDir, executor, handle);
        ProxyConfigWriter.instance = writer;
        IntentFilter filter = new IntentFilter(Proxy.PROXY_CHANGE_ACTION);
        // From Android 13 a runtime receiver must declare an export flag; exported lets the
        // system's proxy-change broadcast reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            app.registerReceiver(writer.receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            app.registerReceiver(writer.receiver, filter);
        }
        writer.receiverRegistered = true;
        try {
            writer.connectivityManager.registerNetworkCallback(new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build(), writer.networkCallback);
            writer.networkCallbackRegistered = true;
        } catch (RuntimeException e) {
            writer.defaultValue = NetworkAddressReader.describeActiveNetwork(writer.connectivityManager);
        }
        writer.scheduleUpdate();
        HostLegacyDns.start(app, handle);

        try {
            AssetCacheInstaller.writeFileAtomically(runtimeDir, StringDecoder.decode(new byte[]{}, ""),
                    (handle + StringDecoder.decode(new byte[]{}, "") + rebootToken + StringDecoder.decode(new byte[]{}, "")
                            + brightnessToken + StringDecoder.decode(new byte[]{}, "")).getBytes(StandardCharsets.US_ASCII));
        } catch (ErrnoException | IOException e) {
            AudioErrorLogger.log(handle, StringDecoder.decode(new byte[]{}, ""), e);
        }
    }

    public static synchronized void stop() {
        // Zeroed first, so the teardown runnables posted below act unless a later start has set a
        // new handle before they run.
        sessionHandle = 0L;
        ProxyConfigWriter.stop();
        HostSensorManager.stop();
        HostCameraManager.release();
        HostAudioManager.releaseAll();
        HostClipboardManager.mainHandler.post(new HardwareManager((byte) 0));
        HostLocationManager.mainHandler.post(new HardwareManager((byte) 1));
        synchronized (HostBrightnessManager.lock) {
            HostBrightnessManager.pendingBrightness = null;
        }
        synchronized (HostPowerManager.lock) {
            HostPowerManager.context = null;
            HostPowerManager.rebootToken = 0L;
            HostPowerManager.rebootPending = false;
        }
    }

    @Override
    public final void run() {
        // Skips teardown when a new session started after this runnable was posted, so that
        // session's clipboard or location service is not stopped.
        if (sessionHandle != 0L) return;
        if (kind == 0) {
            HostClipboardManager current = HostClipboardManager.instance;
            HostClipboardManager.instance = null;
            if (current != null) current.stopListening();
        } else {
            HostLocationManager.stopAll();
        }
    }
}
