/*
 * Forwards readings for one sensor slot of a HostSensorManager to its static dispatchEvent after
 * filtering. An event passes only while the manager runs, the display is active and this relay is
 * still the listener registered for its index. It must also carry enough values and be no older
 * than the last accepted timestamp. Continuous sensors are further throttled to one event per
 * period, and on-change readings are also cached in the manager's per-index arrays.
 */
package unnamed;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.dalbelix.app.hardware.sensors.HostSensorManager;

public final class SensorEventRelay
        implements SensorEventListener {

    public final HostSensorManager manager;

    public final int sensorIndex;

    public final int sensorType;

    public SensorEventRelay(
            final HostSensorManager manager,
            final int sensorIndex,
            final int sensorType
    ) {
        super();

        this.sensorIndex = sensorIndex;

        this.sensorType = sensorType;

        this.manager = manager;
    }

    @Override
    public final void onAccuracyChanged(
            final Sensor sensor,
            final int accuracy
    ) {
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        int reportingMode = event.sensor.getReportingMode();

        boolean onChange = (reportingMode == Sensor.REPORTING_MODE_ON_CHANGE);

        // A relay that has been replaced in listeners for the same index drops its events, so a
        // stale listener cannot feed the slot.
        if (!manager.stopped
                && HostSensorManager.displayActive
                && manager.listeners[sensorIndex] == this) {
            int[] valueCounts = HostSensorManager.valueCounts;
            if (
                    event.values.length >= valueCounts[sensorIndex]
                            && event.timestamp >= manager.registrationTimes[sensorIndex]
            ) {
                // Sensors that are not on-change need a strictly newer timestamp, while an
                // on-change event may repeat the last timestamp.
                if (onChange || event.timestamp != manager.registrationTimes[sensorIndex]) {
                    // Continuous sensors: drop events that arrive before the next scheduled slot.
                    if (event.sensor.getReportingMode() == Sensor.REPORTING_MODE_CONTINUOUS) {
                        // lastEventTimes holds the next allowed slot in nanoseconds, and the
                        // period is floored at 5,000,000 ns, which is 5 ms.
                        long delay = Math.max(5000000L, manager.periods[sensorIndex]);
                        long[] lastEventTimes = manager.lastEventTimes;
                        if (lastEventTimes[sensorIndex] != 0L
                                && event.timestamp < lastEventTimes[sensorIndex]) {
                            return;
                        }
                        if (lastEventTimes[sensorIndex] != 0L) {
                            long eventDelay = event.timestamp - lastEventTimes[sensorIndex];
                            if (eventDelay <= 4L * delay) {
                                // Moves the slot forward in whole periods past this event so it
                                // stays on the grid: with delay 10 ms, slot 100 ms and an event at
                                // 123 ms, 23/10+1 = 3 periods, so the new slot is 130 ms.
                                lastEventTimes[sensorIndex] += (eventDelay / delay + 1L) * delay;
                            } else {
                                // When the event is more than four periods late, the grid restarts
                                // at this event: with slot 100 ms and an event at 150 ms, the new
                                // slot is 160 ms.
                                lastEventTimes[sensorIndex] = event.timestamp + delay;
                            }
                        } else {
                            lastEventTimes[sensorIndex] = event.timestamp + delay;
                        }
                    }
                    // Becomes the newest accepted timestamp, which the checks above compare the
                    // next event against.
                    manager.registrationTimes[sensorIndex] = event.timestamp;
                    if (onChange) {
                        System.arraycopy(event.values, 0, manager.valueBuffers[sensorIndex], 0, valueCounts[sensorIndex]);
                        manager.eventTimestamps[sensorIndex] = event.timestamp;
                        // Accuracy is clamped into 0..3 both here and in the dispatch call.
                        manager.accuracies[sensorIndex] = Math.max(0, Math.min(3, event.accuracy));
                    }
                    // Index 5 passes its maximum range, capped at 5.0, as an extra argument; every
                    // other index passes 0.
                    HostSensorManager.dispatchEvent(manager.sessionId,
                            manager.handle, manager.baseTime,
                            manager.sequence, event.timestamp,
                            HostSensorManager.sensorIds[sensorIndex],
                            Math.max(0, Math.min(3, event.accuracy)), sensorType,
                            (
                                    sensorIndex == 5)
                                    ? Math.min(5.0F, event.sensor.getMaximumRange())
                                    : 0.0F, event.values);
                }
            }
        }
    }
}
