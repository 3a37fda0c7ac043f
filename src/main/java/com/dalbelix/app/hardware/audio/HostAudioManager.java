/*
 * Keeps process-wide static audio state shared between Android framework callbacks and a native
 * peer identified by nativeHandle, and forwards audio focus changes and a capture-allowed decision
 * to that peer. updateCaptureAllowed recomputes the decision from its inputs whenever one changes:
 * a feature flag, captureWanted, record permission, clientSilenced and microphone mute.
 * recordingSession, playbackDemand and setCaptureWanted hand their work to the main looper through
 * mainHandler. releaseAll clears nativeHandle first, so guarded paths stop calling native code
 * during teardown.
 */
package com.dalbelix.app.hardware.audio;

import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.AudioRecordingConfiguration;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

import unnamed.AudioErrorLogger;
import unnamed.AudioRecordingTask;
import unnamed.DeferredTask;
import unnamed.FeatureFlags;
import unnamed.PlaybackDemandTask;
import unnamed.RecordingCallback;
import unnamed.StringDecoder;

// Android AudioFocus state fanout, recording activity/permission tracking,
// and capture-allowed policy enforcement.
public final class HostAudioManager {
    /**
     * Bound to the main looper, so every runnable posted here runs on the main thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static final RecordingCallback recordingCallback = new RecordingCallback();
    /**
     * Removed in releaseAll, so a queued run of this task does not fire after teardown.
     */
    public static final DeferredTask pendingTask = new DeferredTask((byte) 1);

    /**
     * Zero means there is no native peer; updateCaptureAllowed and onRecordingConfigsChanged do
     * nothing while it is zero.
     */
    public static long nativeHandle;
    public static android.app.Application appContext;
    public static android.media.AudioManager audioManager;
    public static AudioFocusRequest focusRequest;
    public static boolean callbackRegistered;
    public static boolean running;
    /**
     * Incremented by every abandonFocus call, so a value read earlier no longer matches once focus
     * has been abandoned.
     */
    public static long focusGeneration;
    public static boolean captureWanted;
    public static boolean captureAllowed;
    /**
     * Audio session id of the capture being watched; values of zero or below make
     * onRecordingConfigsChanged ignore all updates.
     */
    public static int clientSessionId;
    public static boolean clientSilenced;
    public static long focusTimestamp;
    public static long lastFocusTimestamp;
    public static int focusState;

    /**
     * State 4 saves the current timestamp as lastFocusTimestamp and abandons focus after notifying
     * native code; every other state only notifies native code.
     */
    public static void setFocusState(int newState) {
        focusState = newState;
        if (newState == 4) {
            lastFocusTimestamp = focusTimestamp;
            nativeFocus(nativeHandle, focusTimestamp, newState);
            abandonFocus();
        } else {
            nativeFocus(nativeHandle, focusTimestamp, newState);
        }

        android.util.Log.i(StringDecoder.decode(new byte[]{}, ""), new StringBuilder(StringDecoder.decode(new byte[]{}, "")).append(newState).append(StringDecoder.decode(new byte[]{}, "")).append(Long.toUnsignedString(focusTimestamp)).toString());
    }

    /**
     * The request is cleared before the framework call, so a second call finds null and skips the
     * abandon; framework runtime failures are logged and swallowed.
     */
    public static void abandonFocus() {
        focusGeneration++;
        android.media.AudioFocusRequest request = focusRequest;
        focusRequest = null;
        android.media.AudioManager audioManager = HostAudioManager.audioManager;
        try {
            if (audioManager != null && request != null) {
                audioManager.abandonAudioFocusRequest(request);
            }
        } catch (RuntimeException e) {
            android.util.Log.w(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), e);
        }
    }

    /**
     * The old handle is kept in a local so native code can still be told once that capture is not
     * allowed; appContext and audioManager are cleared last because unregistering the callback
     * still needs audioManager.
     */
    public static void releaseAll() {
        long handle = nativeHandle;
        nativeHandle = 0;
        running = false;
        abandonFocus();
        unregisterRecordingCallback();
        mainHandler.removeCallbacks(pendingTask);
        if (handle != 0) {
            nativeCaptureAllowed(handle, false);
        }
        appContext = null;
        audioManager = null;
    }

    public static void unregisterRecordingCallback() {
        try {
            if (callbackRegistered && audioManager != null) {
                audioManager.unregisterAudioRecordingCallback(recordingCallback);
            }
        } catch (RuntimeException e) {
            android.util.Log.w(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), e);
        } finally {
            // Reset in finally, so a failed unregister still counts as unregistered and is not
            // attempted again.
            callbackRegistered = false;
        }
    }

    public static boolean hasRecordPermission(android.content.ContextWrapper context) {
        return context.checkSelfPermission(StringDecoder.decode(new byte[]{}, "")) == android.content.pm.PackageManager.PERMISSION_GRANTED;
    }

    /**
     * With feature flag 0 off, permission is never required and this returns false.
     */
    public static boolean needsPermission(android.content.ContextWrapper context) {
        return FeatureFlags.isEnabled(0) && !hasRecordPermission(context);
    }

    /**
     * Only the first configuration whose client session matches is used. If none matches,
     * clientSilenced keeps its old value and nothing is recomputed.
     */
    public static void onRecordingConfigsChanged(List<AudioRecordingConfiguration> configs) {
        if (nativeHandle != 0 && clientSessionId > 0) {
            for (AudioRecordingConfiguration config : configs) {
                if (config.getClientAudioSessionId() != clientSessionId) {
                    continue;
                }
                // isClientSilenced exists from API 29 (Q), so older releases always treat the
                // client as not silenced.
                clientSilenced = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q && config.isClientSilenced();
                updateCaptureAllowed();
                return;
            }
        }
    }

    private static native void nativeCaptureAllowed(long handle, boolean allowed);

    private static native void nativeFocus(long handle, long timestamp, int state);

    public static void recordingSession(int audioSessionId, boolean active) {
        AudioRecordingTask task = new AudioRecordingTask(audioSessionId, active);
        mainHandler.post(task);
    }

    /**
     * When called off the main thread it re-posts itself, so captureWanted and the recompute
     * always happen on the main thread.
     */
    public static void setCaptureWanted(boolean wanted) {
        if (android.os.Looper.myLooper() != android.os.Looper.getMainLooper()) {
            Runnable task = () -> setCaptureWanted(wanted);
            mainHandler.post(task);
            return;
        }

        captureWanted = wanted;
        updateCaptureAllowed();
    }

    public static void playbackDemand(long sessionHandle, long nowNanos, boolean active) {
        PlaybackDemandTask task = new PlaybackDemandTask(sessionHandle, nowNanos, active);
        mainHandler.post(task);
    }

    /**
     * The result starts false and a RuntimeException from the permission or mute checks leaves it
     * false. The change is logged only when it differs, but native code is told every time; for
     * example, two calls that both give true log once and notify twice.
     */
    public static void updateCaptureAllowed() {
        if (appContext != null && nativeHandle != 0) {
            boolean allowed = false;
            try {
                if (FeatureFlags.isEnabled(0) && captureWanted && hasRecordPermission(appContext)
                        && !clientSilenced) {
                    AudioManager manager = audioManager;
                    if (manager != null && !manager.isMicrophoneMute()) {
                        allowed = true;
                    }
                }
            } catch (RuntimeException e) {
                AudioErrorLogger.log(nativeHandle, StringDecoder.decode(new byte[]{}, ""), e);
            }

            if (allowed != captureAllowed) {
                captureAllowed = allowed;
                android.util.Log.i(StringDecoder.decode(new byte[]{}, ""), new StringBuilder(StringDecoder.decode(new byte[]{}, "")).append(allowed).toString());
            }
            nativeCaptureAllowed(nativeHandle, allowed);
        }
    }
}
