/*
 * Runs one audio-focus decision for the host audio manager. Tasks whose handle is no longer
 * current, or that arrive after the manager stops running, do nothing. An inactive task gives up
 * focus and sets focus state 0. An active task asks for media playback focus once and sets state 1
 * if it is granted, or 4 otherwise.
 */
package unnamed;

import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.util.Log;

import com.dalbelix.app.hardware.audio.HostAudioManager;

public final class PlaybackDemandTask implements Runnable {
    public final long handle;
    public final long nowNanos;
    public final boolean active;

    public PlaybackDemandTask(long handle, long nowNanos, boolean active) {
        this.handle = handle;
        this.nowNanos = nowNanos;
        this.active = active;
    }

    @Override
    public final void run() {
        if (handle != HostAudioManager.nativeHandle || !HostAudioManager.running) {
            return;
        }
        if (!active) {
            // Focus is given up first, then the time is recorded and the state is set.
            HostAudioManager.abandonFocus();
            HostAudioManager.focusTimestamp = nowNanos;
            HostAudioManager.setFocusState(0);
            return;
        }
        AudioManager manager = HostAudioManager.audioManager;
        // Nothing is requested if there is no AudioManager, a request is already stored, or
        // nowNanos equals lastFocusTimestamp.
        if (manager == null || HostAudioManager.focusRequest != null || nowNanos == HostAudioManager.lastFocusTimestamp) {
            return;
        }
        HostAudioManager.focusTimestamp = nowNanos;
        int result;
        try {
            // The listener holds this handle and the current focus generation, and changes are
            // delivered on the main handler.
            AudioFocusRequest request = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .build())
                    .setOnAudioFocusChangeListener(new AudioFocusListener(handle, HostAudioManager.focusGeneration), HostAudioManager.mainHandler)
                    .build();
            // The request is stored before the call is made, so a request that throws stays stored
            // and stops later tasks from asking again.
            HostAudioManager.focusRequest = request;
            result = manager.requestAudioFocus(request);
        } catch (RuntimeException e) {
            Log.w(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), e);
            // A thrown exception counts as a failed request, which leads to state 4.
            result = AudioManager.AUDIOFOCUS_REQUEST_FAILED;
        }
        // Any result other than granted, delayed included, gives state 4.
        HostAudioManager.setFocusState(result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED ? 1 : 4);
    }
}
