/*
 * Feeds host location fixes into HostLocationManager for one session. A fix is published only
 * while this listener's session is current and source 3 is active, and only when newer than both
 * the last state change and the last accepted fix. Provider enable and disable events ask the
 * manager to recompute its state.
 */
package unnamed;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import com.dalbelix.app.hardware.location.HostLocationManager;

public final class TimedLocationListener implements LocationListener {
    public final long session;

    public TimedLocationListener(long session) {
        this.session = session;
    }

    @Override
    public final void onLocationChanged(Location location) {
        if (session != HostLocationManager.sessionId || !HostLocationManager.isSourceActive(3)) {
            return;
        }
        long time = location.getElapsedRealtimeNanos();
        // Compares elapsed-realtime nanoseconds, so stale or repeated fixes are dropped.
        if (time <= HostLocationManager.lastStateChangeNanos || time <= HostLocationManager.lastRequestTimeNanos) {
            return;
        }
        HostLocationManager.lastRequestTimeNanos = time;
        // Passes 1 for the GPS provider and 2 for any other.
        HostLocationManager.publishLocation(location, LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? 1 : 2);
    }

    @Override
    public final void onProviderEnabled(String provider) {
        HostLocationManager.updateState();
    }

    @Override
    public final void onProviderDisabled(String provider) {
        HostLocationManager.updateState();
    }
}
