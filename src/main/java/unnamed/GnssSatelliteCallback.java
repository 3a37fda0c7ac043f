/*
 * Turns GNSS status updates into type-3 packets and passes them to HostLocationManager.publish. A
 * packet is built only when the callback's session id matches the manager's current session,
 * source 1 is active, and bit 4 of previousFlags is set.
 */
package unnamed;

import android.location.GnssStatus;

import com.dalbelix.app.hardware.location.HostLocationManager;

import java.nio.ByteBuffer;

/**
 * 卫星状态回调：将 GnssStatus 转换为类型 3 的数据包并交给 HostLocationManager 发布。
 *
 * 包格式：[int count][int padding] + [int svid][int constellation][int flags][int padding][float cn0][float elev][float azim][float freqHz] × count
 */
public final class GnssSatelliteCallback extends GnssStatus.Callback {
      public final long sessionId;

    public GnssSatelliteCallback(long sessionId) {
        this.sessionId = sessionId;
    }

    @Override 
    public final void onSatelliteStatusChanged(GnssStatus gnssStatus) {
        // Callbacks registered for an older session fail the id check and publish nothing.
        if (this.sessionId == HostLocationManager.sessionId && HostLocationManager.isSourceActive(1) && (HostLocationManager.previousFlags & 4) != 0) {
            // At most 128 satellites are written. Size is an 8-byte header plus 32 bytes each, so
            // 10 satellites take 10 × 32 + 8 = 328 bytes.
            int min = Math.min(128, gnssStatus.getSatelliteCount());
            ByteBuffer newBuffer = HostLocationManager.newBuffer(3, min * 32 + 8);
            newBuffer.putInt(min).putInt(0);
            for (int i = 0; i < min; i++) {
                // The flag bits are: 1 ephemeris, 2 almanac, 4 used in fix, 8 carrier frequency
                // present.
                int flags = (gnssStatus.hasEphemerisData(i) ? 1 : 0) | (gnssStatus.hasAlmanacData(i) ? 2 : 0) | (gnssStatus.usedInFix(i) ? 4 : 0) | (gnssStatus.hasCarrierFrequencyHz(i) ? 8 : 0);
                newBuffer.putInt(gnssStatus.getSvid(i)).putInt(gnssStatus.getConstellationType(i)).putInt(flags).putInt(0);
                // A missing carrier frequency is written as 0.0, so readers should check flag 8
                // instead of the value.
                newBuffer.putFloat(gnssStatus.getCn0DbHz(i)).putFloat(gnssStatus.getElevationDegrees(i)).putFloat(gnssStatus.getAzimuthDegrees(i)).putFloat(gnssStatus.hasCarrierFrequencyHz(i) ? gnssStatus.getCarrierFrequencyHz(i) : 0.0f);
            }
            HostLocationManager.publish(newBuffer);
        }
    }
}
