/*
 * Forwards each change in the system's list of active audio recording configurations to the host
 * audio manager, passing the list unchanged.
 */
package unnamed;

import android.media.AudioManager;
import android.media.AudioRecordingConfiguration;

import com.dalbelix.app.hardware.audio.HostAudioManager;

import java.util.List;

public final class RecordingCallback extends AudioManager.AudioRecordingCallback {
    @Override
    public final void onRecordingConfigChanged(List<AudioRecordingConfiguration> configs) {
        HostAudioManager.onRecordingConfigsChanged(configs);
    }
}
