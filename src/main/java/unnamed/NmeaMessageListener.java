/*
 * Passes NMEA sentences to HostLocationManager only while this listener's session matches the
 * current sessionId, source 1 is active and bit 4 of previousFlags is set. Each sentence is
 * published as a type 4 buffer holding the 8-byte timestamp followed by the sentence bytes.
 */
package unnamed;

import android.location.OnNmeaMessageListener;

import com.dalbelix.app.hardware.location.HostLocationManager;

import java.nio.charset.StandardCharsets;

public final class NmeaMessageListener implements OnNmeaMessageListener {
    public final long session;

    public NmeaMessageListener(long session) {
        this.session = session;
    }

    @Override
    public final void onNmeaMessage(String message, long timestamp) {
        if (message == null || session != HostLocationManager.sessionId || !HostLocationManager.isSourceActive(1)
                || (HostLocationManager.previousFlags & 4) == 0) {
            return;
        }
        // Characters outside ASCII are replaced when encoded with US_ASCII.
        byte[] ascii = message.getBytes(StandardCharsets.US_ASCII);
        // Caps the payload at 256 bytes: a 300-character sentence yields 256 bytes in a buffer of
        // 264.
        int length = Math.min(ascii.length, 256);
        HostLocationManager.publish(HostLocationManager.newBuffer(4, 8 + length).putLong(timestamp).put(ascii, 0, length));
    }
}
