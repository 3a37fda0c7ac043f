/*
 * Checks HostSensorManager's catalog, configuration, event forwarding and replay using sensors
 * registered on Robolectric's ShadowSensorManager. It reads the results from NativeLayer's
 * nativeCatalog, nativeState and nativeEvent records. setUp registers one accelerometer and two
 * proximity sensors, sets feature flags, displayActive and the session handle, then starts the
 * manager, which publishes the catalog. configure sends a payload and idles the manager's own
 * looper thread, so the payload is handled before any assertion runs.
 */
package com.dalbelix.app.hardware.sensors;

import static java.util.Arrays.copyOfRange;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.dalbelix.app.hardware.HardwareManager;
import com.dalbelix.app.hardware.NativeLayer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

import unnamed.FeatureFlags;

@RunWith(RobolectricTestRunner.class)
public class HostSensorManagerTest {
    private static final long SESSION = 101L;
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowSensorManager sensors = shadowOf(app.getSystemService(SensorManager.class));
    private Sensor accelerometer;
    private Sensor proximity;

    /**
     * Sets resolution, power and flags through the Sensor's private fields, and gives every sensor
     * resolution 0.5 and power 0.1.
     */
    private Sensor add(int type, float range, int flags) {
        Sensor sensor = ShadowSensor.newInstance(type);
        shadowOf(sensor).setMaximumRange(range);
        ReflectionHelpers.setField(sensor, "mResolution", 0.5f);
        ReflectionHelpers.setField(sensor, "mPower", 0.1f);
        ReflectionHelpers.setField(sensor, "mFlags", flags);
        sensors.addSensor(sensor);
        return sensor;
    }

    @Before
    public void setUp() throws Exception {
        NativeLayer.reset();
        accelerometer = add(Sensor.TYPE_ACCELEROMETER, 40f, 0);
        // The first proximity sensor (range 3, flags 2) is not kept. Events are sent from the
        // second one (range 8, flags 3).
        add(Sensor.TYPE_PROXIMITY, 3f, 2);
        proximity = add(Sensor.TYPE_PROXIMITY, 8f, 3);
        FeatureFlags.activeFlags = 16;
        HostSensorManager.displayActive = true;
        HardwareManager.sessionHandle = SESSION;
        HostSensorManager.start(app, SESSION);
    }

    @After
    public void tearDown() {
        HostSensorManager.stop();
        HardwareManager.sessionHandle = 0;
        HostSensorManager.displayActive = false;
        FeatureFlags.activeFlags = 0;
    }

    /**
     * The 232 bytes hold a 16-byte header of two longs, 0 and 500, followed by 9 entries of 24
     * bytes: index, enabled bit, 20 000 000 and 0. Bit i of enabledMask enables entry i, so 1 << 5
     * | 1 << 2 turns on entries 2 and 5.
     */
    private static void configure(long handle, int enabledMask) {
        ByteBuffer payload = ByteBuffer.allocate(232).order(ByteOrder.LITTLE_ENDIAN).putLong(0).putLong(500L);
        for (int i = 0; i < 9; i++) {
            payload.putInt(i).putInt((enabledMask >> i) & 1).putLong(20_000_000L).putLong(0);
        }
        HostSensorManager.configure(SESSION, handle, payload.array());
        shadowOf(HostSensorManager.instance.thread.getLooper()).idle();
    }

    @Test
    public void sensorEventIsPackedAndHandedToTheGuest() {
        configure(5L, 1);
        sensors.sendSensorEventToListeners(SensorEventBuilder
                .newBuilder(accelerometer, new float[]{0.5f, 9.8f, -1f}).setTimestamp(1000L).build(), accelerometer);
        Object[] event = NativeLayer.last("nativeEvent");
        // Slots 1 to 6 of the record carry the session, the configured handle 5, the 500 from the
        // header, 1, the event timestamp and the sensor type. The values sit in slot 10.
        assertArrayEquals(new Object[]{SESSION, 5L, 500L, 1L, 1000L, Sensor.TYPE_ACCELEROMETER},
                copyOfRange(event, 1, 7));
        assertArrayEquals(new float[]{0.5f, 9.8f, -1f}, (float[]) event[10], 0f);
    }

    @Test
    public void catalogAndStreamsFollowTheSensorTables() {
        ByteBuffer catalog = ByteBuffer.wrap((byte[]) NativeLayer.last("nativeCatalog")[2]).order(ByteOrder.LITTLE_ENDIAN);
        // The 1808 bytes are an 8-byte header (3 and 2) followed by 9 slots of 200 bytes, so slot
        // 0 starts at 8 and slot 1 at 208. The proximity slot holds 1f in both float fields, even
        // though the sensors have ranges 3 and 8.
        assertEquals(1808, catalog.capacity());
        assertArrayEquals(new int[]{3, 2, Sensor.TYPE_ACCELEROMETER, 1, Float.floatToIntBits(40f), Sensor.TYPE_PROXIMITY,
                2, Float.floatToIntBits(1f), Float.floatToIntBits(1f)}, new int[]{catalog.getInt(0), catalog.getInt(4),
                catalog.getInt(8), catalog.getInt(12), catalog.getInt(16), catalog.getInt(208), catalog.getInt(212),
                catalog.getInt(216), catalog.getInt(220)});

        configure(5L, 1 << 5 | 1 << 2);
        Object[] state = NativeLayer.last("nativeState");
        // Entries 5 and 2 come back in separate slots 5 and 6 of the state record, with false in
        // slot 7.
        assertArrayEquals(new Object[]{1 << 5, 1 << 2, false}, copyOfRange(state, 5, 8));
        sensors.sendSensorEventToListeners(SensorEventBuilder
                .newBuilder(proximity, new float[]{0f}).setTimestamp(2000L).build(), proximity);
        // The proximity event's raw 0 is forwarded as 5 in slot 9.
        assertEquals(5f, NativeLayer.last("nativeEvent")[9]);
        // Reconfiguring with handle 6 replays the last proximity event under the new handle, with
        // 2 in slot 4 and its original timestamp 2000.
        configure(6L, 1 << 5);
        Object[] replayed = NativeLayer.last("nativeEvent");
        assertArrayEquals(new Object[]{6L, 500L, 2L, 2000L, Sensor.TYPE_PROXIMITY},
                copyOfRange(replayed, 2, 7));

        // With the display inactive, the state record reports 0, 0 and true, and no listener stays
        // registered even though entry 5 was requested.
        HostSensorManager.displayActive = false;
        configure(7L, 1 << 5);
        assertArrayEquals(new Object[]{0, 0, true}, copyOfRange(NativeLayer.last("nativeState"), 5, 8));
        assertEquals(0, sensors.getListeners().size());
    }
}
