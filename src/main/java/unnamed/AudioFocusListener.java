/*
 * Forwards audio-focus changes to HostAudioManager as small state codes. Each listener is bound to
 * one native handle and one focus generation. Callbacks are dropped unless both still match the
 * manager's current values and the manager is running.
 */
package unnamed;

import android.media.AudioManager;

import com.dalbelix.app.hardware.audio.HostAudioManager;

/**
 * 音频焦点监听器：跟踪 AudioManager 焦点变化，
 * 并将焦点状态写入 HostAudioManager。
 */
public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
      public final long handle;
    public final long generation;

    public AudioFocusListener(long handle, long generation) {
        this.handle = handle;
        this.generation = generation;
    }

    @Override 
    public final void onAudioFocusChange(int focusChange) {
        // A listener left over from an earlier handle or generation fails this check, so it cannot
        // overwrite the current focus state.
        if (HostAudioManager.nativeHandle == this.handle && HostAudioManager.focusGeneration == this.generation && HostAudioManager.running) {
            // Both transient losses (with or without ducking) map to 3, a permanent loss to 4, and
            // a gain to 1. Any other change code, such as a transient gain, changes nothing.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                HostAudioManager.setFocusState(3);
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                HostAudioManager.setFocusState(4);
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                HostAudioManager.setFocusState(1);
            }
        }
    }
}
