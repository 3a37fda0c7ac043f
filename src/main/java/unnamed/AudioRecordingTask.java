/*
 * Records a client audio session starting or stopping in the static state of HostAudioManager,
 * then recomputes whether capture is allowed. The task does nothing while the native handle is
 * zero.
 */
package unnamed;

import android.media.AudioManager;
import android.util.Log;

import com.dalbelix.app.hardware.audio.HostAudioManager;

public final class AudioRecordingTask implements Runnable {
    public final boolean start;
    public final int sessionId;

    public AudioRecordingTask(int sessionId, boolean start) {
        this.start = start;
        this.sessionId = sessionId;
    }

    @Override
    public void run() {
        // A zero handle skips everything, including the capture update at the end.
        if (HostAudioManager.nativeHandle == 0) {
            return;
        }
        // Starting claims the client session and clears the silenced flag. It then passes the
        // manager's current active recording configurations to onRecordingConfigsChanged, so they
        // are evaluated right away.
        if (this.start) {
            HostAudioManager.clientSessionId = this.sessionId;
            HostAudioManager.clientSilenced = false;
            AudioManager manager = HostAudioManager.audioManager;
            if (manager != null) {
                try {
                    HostAudioManager.onRecordingConfigsChanged(manager.getActiveRecordingConfigurations());
                } catch (RuntimeException e) {
                    Log.w(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), e);
                }
            }
        } else if (HostAudioManager.clientSessionId == this.sessionId) {
            HostAudioManager.clientSessionId = 0;
            HostAudioManager.clientSilenced = false;
        }
        HostAudioManager.updateCaptureAllowed();
    }
}
