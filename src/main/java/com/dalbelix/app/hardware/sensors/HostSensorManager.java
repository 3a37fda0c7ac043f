/*
 * Bridges Android sensors to native code for one session at a time. start stops any earlier
 * instance, sends native an empty catalog, builds a manager with its own HandlerThread, posts a
 * ProcessWatcher there and waits up to 3 seconds for it. configure and stop also post their work
 * to that thread, so the handler's FIFO queue keeps them in order. buildCatalog writes a
 * fixed-size little-endian catalog of usable sensors. updateSensors reconciles listeners with
 * enabledMask, reports the outcome through nativeState and replays cached events.
 */
package com.dalbelix.app.hardware.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import unnamed.AudioErrorLogger;
import unnamed.DispatchRunnable;
import unnamed.WindowInsetsApplier;
import unnamed.FeatureFlags;
import unnamed.ProcessWatcher;
import unnamed.SensorEventRelay;
import unnamed.StringDecoder;
import unnamed.UpdateTask;

public final class HostSensorManager {
    static {
        StringDecoder.decode(new byte[]{}, "");
    }

    /**
     * Index i in these three tables, and in every per-sensor array below, names the same sensor;
     * index 5 is the proximity sensor, which buildCatalog and updateSensors treat specially.
     */
    public static final int[] sensorTypes = {
        Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_GYROSCOPE,
        Sensor.TYPE_LIGHT, Sensor.TYPE_PRESSURE, Sensor.TYPE_PROXIMITY,
        Sensor.TYPE_GRAVITY, Sensor.TYPE_LINEAR_ACCELERATION, Sensor.TYPE_ROTATION_VECTOR
    };
    /**
     * Floats per event for each index, used to size valueBuffers; the rotation vector carries 4.
     */
    public static final int[] valueCounts = {
        3, 3, 3, 1, 1, 1, 3, 3, 4
    };
    public static final int[] sensorIds = {
        1, 2, 4, 5, 6, 8, 9, 10, 11
    };
    /**
     * configure compares its session against this field, so calls for a replaced or stopped
     * session are dropped.
     */
    public static volatile HostSensorManager instance;
    public static volatile boolean displayActive;
    /**
     * updateSensors copies this once per pass, so every listener and event in that pass uses the
     * same rotation.
     */
    public static volatile int rotation;
    public final long sessionId;
    public final SensorManager sensorManager;
    /**
     * Stays null for an index with no usable sensor.
     */
    public final Sensor[] sensors = new Sensor[9];
    public final SensorEventListener[] listeners = new SensorEventListener[9];
    /**
     * Requested period and latency in nanoseconds; updateSensors converts them to microseconds
     * when registering.
     */
    public final long[] periods = new long[9];
    public final long[] latencies = new long[9];
    public final long[] registrationTimes = new long[9];
    public final long[] lastEventTimes = new long[9];
    /**
     * Only on-change sensors get a buffer.
     */
    public final float[][] valueBuffers = new float[9][];
    /**
     * A value above zero marks a cached event that updateSensors replays.
     */
    public final long[] eventTimestamps = new long[9];
    public final int[] accuracies = new int[9];
    /**
     * Values last accepted by registerListener, compared with the requested ones to detect
     * changes.
     */
    public final long[] registeredPeriods = new long[9];
    public final long[] registeredLatencies = new long[9];
    public final int[] registeredRotations = new int[9];
    public final HandlerThread thread = new HandlerThread(StringDecoder.decode(new byte[]{}, ""));
    public final Handler handler;
    /**
     * Set by stop before its task is posted, so buildCatalog and updateSensors stop talking to
     * native.
     */
    public volatile boolean stopped;
    /**
     * While zero, updateSensors does nothing.
     */
    public long handle;
    public long baseTime;
    /**
     * Incremented on each updateSensors pass and sent with both state calls and every replayed
     * event.
     */
    public long sequence;
    /**
     * Bit i enables index i.
     */
    public int enabledMask;

    public HostSensorManager(Context context, long sessionId) {
        this.sessionId = sessionId;
        sensorManager = context.getSystemService(SensorManager.class);
        // The thread must be started before getLooper is called, since the Handler needs its
        // looper.
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static void start(Context context, long sessionId) throws InterruptedException {
        stop();
        // Same size and format value as buildCatalog's output, but the record count at offset 4
        // stays zero.
        byte[] empty = ByteBuffer.allocate(1808).order(ByteOrder.LITTLE_ENDIAN).putInt(3).array();
        nativeCatalog(sessionId, empty);
        HostSensorManager starting = new HostSensorManager(context.getApplicationContext(), sessionId);
        // Published before the worker runs; an UpdateTask posted by configure now queues behind
        // the ProcessWatcher.
        instance = starting;
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<RuntimeException> startFailure = new AtomicReference<>();
        starting.handler.post(new ProcessWatcher(starting, sessionId, startFailure, done));
        if (!done.await(3, TimeUnit.SECONDS)) {
            stop();
            WindowInsetsApplier.throwIllegalState(StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        // A failure recorded by the worker is rethrown on the caller's thread.
        if (startFailure.get() != null) throw startFailure.get();
        AudioErrorLogger.logEvent(sessionId, StringDecoder.decode(new byte[]{}, ""),
                starting.sensorManager == null
                        ? StringDecoder.decode(new byte[]{}, "")
                        : StringDecoder.decode(new byte[]{}, ""));
    }

    public static void configure(long sessionId, long baseTime, byte[] payload) {
        HostSensorManager current = instance;
        // Besides the session check, the payload must be exactly 232 bytes.
        if (current == null || current.sessionId != sessionId || payload == null
                || payload.length != 232) return;
        current.handler.post(new UpdateTask(current, baseTime, payload, (byte) 1));
    }

    public static void stop() {
        HostSensorManager current = instance;
        // Cleared first so that configure ignores this session from here on.
        instance = null;
        if (current != null) {
            current.stopped = true;
            CountDownLatch unregistered = new CountDownLatch(1);
            // post returns false once the looper is quitting; then the thread is only told to
            // quit.
            if (!current.handler.post(new DispatchRunnable(current, unregistered, (byte) 8))) {
                current.thread.quitSafely();
                return;
            }
            try {
                // On timeout this only logs and does not quit the thread; an interrupt is passed
                // on by restoring the flag.
                if (!unregistered.await(3, TimeUnit.SECONDS)) {
                    Log.e(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
                }
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public static void dispatchEvent(long sessionId, long handle, long baseTime, long sequence, long timestamp,
            int sensorId, int accuracy, int rotation, float proximityDistance, float[] values) {
        nativeEvent(sessionId, handle, baseTime, sequence, timestamp, sensorId, accuracy,
                rotation, proximityDistance, values);
    }

    /**
     * Unregister errors are logged and ignored; the slot is cleared anyway so the next update can
     * register afresh.
     */
    public final void releaseSensor(int index) {
        SensorEventListener listener = listeners[index];
        if (listener != null && sensorManager != null) {
            try {
                sensorManager.unregisterListener(listener);
            } catch (RuntimeException error) {
                Log.w(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), error);
            }
        }
        listeners[index] = null;
        lastEventTimes[index] = 0;
    }

    public final void buildCatalog() {
        // 1808 = 8-byte header + 9 records of 200 bytes (40 bytes of fields plus two 80-byte
        // strings).
        ByteBuffer catalog = ByteBuffer.allocate(1808).order(ByteOrder.LITTLE_ENDIAN);
        // Header: format value, then the record count patched in at offset 4.
        catalog.putInt(3).putInt(0);
        int records = 0;
        // With no SensorManager the loop is skipped and the catalog holds zero records.
        for (int i = 0; sensorManager != null && i < sensors.length; i++) {
            try {
                // Index 5 prefers the wake-up variant and reports a fixed range and resolution.
                Sensor sensor = sensorManager.getDefaultSensor(sensorTypes[i], i == 5);
                // Falls back to the other variant when the preferred one is missing.
                if (sensor == null) sensor = sensorManager.getDefaultSensor(sensorTypes[i], i != 5);
                // Only continuous and on-change sensors are kept.
                if (sensor == null || (sensor.getReportingMode() != Sensor.REPORTING_MODE_CONTINUOUS
                        && sensor.getReportingMode() != Sensor.REPORTING_MODE_ON_CHANGE)) continue;
                float maximum = sensor.getMaximumRange();
                float resolution = sensor.getResolution();
                float power = sensor.getPower();
                if (!Float.isFinite(maximum) || maximum <= 0 || !Float.isFinite(resolution) || resolution <= 0
                        || !Float.isFinite(power) || power < 0) continue;
                // getMinDelay and getMaxDelay are in microseconds; e.g. a minimum delay of 0 or
                // 2500 gives the 5 ms floor of 5_000_000 ns, a maximum delay of 0 defaults to 1 s,
                // and slowest is capped at 10 s but never below fastest.
                long fastest = Math.max(5_000_000L, sensor.getMinDelay() * 1_000L);
                long maximumLatency = sensor.getMaxDelay() > 0 ? sensor.getMaxDelay() * 1_000L : 1_000_000_000L;
                long slowest = Math.max(fastest, Math.min(10_000_000_000L, maximumLatency));
                // Also skips sensors whose fastest rate is slower than 10 s, e.g. a minimum delay
                // of 20_000_000 µs.
                if (fastest > 10_000_000_000L) continue;
                // Stored only after every check passes, so an enabled index whose sensor was
                // skipped is reported as failed.
                sensors[i] = sensor;
                if (sensor.getReportingMode() == Sensor.REPORTING_MODE_ON_CHANGE) {
                    valueBuffers[i] = new float[valueCounts[i]];
                }
                // Record: id, mode (1 continuous, 2 on-change), range, resolution, power, version,
                // then fastest and slowest in ns.
                catalog.putInt(sensorIds[i])
                        .putInt(sensor.getReportingMode() == Sensor.REPORTING_MODE_CONTINUOUS ? 1 : 2)
                        .putFloat(i == 5 ? 1f : maximum).putFloat(i == 5 ? 1f : resolution).putFloat(power).putInt(sensor.getVersion())
                        .putLong(fastest).putLong(slowest);
                putFixedString(catalog, sensor.getName());
                putFixedString(catalog, sensor.getVendor());
                records++;
            } catch (RuntimeException error) {
                Log.w(StringDecoder.decode(new byte[]{}, ""),
                        StringDecoder.decode(new byte[]{}, "") + sensorTypes[i], error);
            }
        }
        // Patches the record count into the header slot reserved at offset 4.
        catalog.putInt(4, records);
        if (!stopped && AudioErrorLogger.isEnabled(sessionId)) {
            nativeCatalog(sessionId, catalog.array());
            Log.i(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "") + records);
        }
    }

    public final void updateSensors() {
        if (stopped || handle == 0) return;
        long state = ++sequence;
        // Display activity and FeatureFlags.isEnabled(4) must both hold; otherwise every listener
        // is released.
        boolean active = displayActive && FeatureFlags.isEnabled(4);
        boolean suspended = !active;
        int localRotation = rotation;
        // The first state call has empty masks and commit true and comes before any listener
        // changes; the second reports the results.
        nativeState(sessionId, handle, baseTime, state, 0, 0, suspended, true);
        int registered = 0;
        int failed = 0;
        for (int i = 0; i < sensors.length; i++) {
            int bit = 1 << i;
            // Disabled: release. Enabled but no sensor: release and mark failed. Suspended:
            // release without failing. Otherwise make sure it is registered.
            if ((enabledMask & bit) == 0) {
                releaseSensor(i);
            } else if (sensors[i] == null) {
                releaseSensor(i); failed |= bit;
            } else if (suspended) {
                releaseSensor(i);
            } else {
                // Re-registers only if there is no listener or period, latency or rotation
                // changed; unchanged listeners keep running.
                if (listeners[i] == null || registeredPeriods[i] != periods[i]
                        || registeredLatencies[i] != latencies[i] || registeredRotations[i] != localRotation) {
                    releaseSensor(i);
                    // The relay is built with the rotation, so a rotation change needs a new
                    // listener.
                    listeners[i] = new SensorEventRelay(this, i, localRotation);
                    try {
                        // Nanoseconds to microseconds, rounding up, clamped to 5 ms to 10 s; e.g.
                        // 16_666_667 ns gives 16_667 µs and 1_000_000 ns gives 5_000 µs. Latency
                        // is truncated and clamped to 250 ms.
                        int period = (int) Math.max(5_000, Math.min(10_000_000, (periods[i] + 999) / 1_000));
                        int latency = (int) Math.max(0, Math.min(250_000, latencies[i] / 1_000));
                        boolean accepted = sensorManager.registerListener(listeners[i], sensors[i],
                                period, latency, handler);
                        if (accepted) {
                            registeredPeriods[i] = periods[i]; registeredLatencies[i] = latencies[i];
                            registeredRotations[i] = localRotation;
                        } else { listeners[i] = null; failed |= bit; continue; }
                    } catch (RuntimeException error) {
                        // Unregisters in case the failed registration left the listener partly
                        // attached.
                        try { sensorManager.unregisterListener(listeners[i]); } catch (RuntimeException ignored) {}
                        listeners[i] = null; failed |= bit;
                        Log.w(StringDecoder.decode(new byte[]{}, ""),
                                StringDecoder.decode(new byte[]{}, "") + sensorTypes[i], error); continue;
                    }
                }
                registered |= bit;
            }
        }
        nativeState(sessionId, handle, baseTime, state, registered, failed, suspended, false);
        // For each registered index with a cached event, sends it again tagged with this pass's
        // sequence; proximity gets a distance of at most 5, other sensors 0.
        for (int i = 0; i < sensors.length; i++) {
            if ((registered & 1 << i) == 0) continue;
            long timestamp = eventTimestamps[i];
            if (timestamp <= 0) continue;
            nativeEvent(sessionId, handle, baseTime, state, timestamp, sensorIds[i],
                    accuracies[i], localRotation,
                    i == 5 ? Math.min(5f, sensors[i].getMaximumRange()) : 0f,
                    valueBuffers[i]);
        }
        Log.i(StringDecoder.decode(new byte[]{}, ""),
                StringDecoder.decode(new byte[]{}, "") + registered
                        + StringDecoder.decode(new byte[]{}, "") + failed
                        + StringDecoder.decode(new byte[]{}, "") + suspended);
    }

    /**
     * Writes a fixed 80-byte field; since at most 79 bytes are copied into freshly allocated
     * zeroed space, the field always ends with a zero byte.
     */
    public static void putFixedString(ByteBuffer catalog, String value) {
        if (value == null) value = "";
        byte[] utf8 = value.getBytes(StandardCharsets.UTF_8);
        int length = Math.min(utf8.length, 79);
        int start = catalog.position();
        while (length > 0 && length < utf8.length && (utf8[length] & 0xC0) == 0x80) length--;
        catalog.put(utf8, 0, length);
        ((Buffer) catalog).position(start + 80);
    }

    /**
     * Each native call takes the session id first.
     */
    private static native void nativeCatalog(long sessionId, byte[] payload);
    private static native void nativeEvent(long sessionId, long handle, long baseTime, long sequence, long timestamp,
    int sensorId, int accuracy, int rotation, float proximityDistance, float[] values);
    private static native void nativeState(long sessionId, long handle, long baseTime, long sequence,
            int activeMask, int failedMask, boolean suspended, boolean commit);

}
