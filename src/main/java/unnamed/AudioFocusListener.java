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

    public AudioFocusListener(long j, long j2) {
        this.handle = j;
        this.generation = j2;
    }

    @Override 
    public final void onAudioFocusChange(int i) {
        long j = this.handle;
        long j2 = this.generation;
        // A listener whose handle or generation no longer matches is ignored, and so is any
        // callback while not running.
        if (HostAudioManager.nativeHandle == j && HostAudioManager.focusGeneration == j2 && HostAudioManager.running) {
            // Transient loss, with or without ducking, maps to 3. Permanent loss (-1) maps to 4
            // and gain (1) maps to 1. Other values are ignored.
            if (i == -3 || i == -2) {
                HostAudioManager.setFocusState(3);
            } else if (i == -1) {
                HostAudioManager.setFocusState(4);
            } else if (i == 1) {
                HostAudioManager.setFocusState(1);
            }
        }
    }
}
