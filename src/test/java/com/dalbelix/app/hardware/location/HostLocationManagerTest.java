/*
 * Exercises HostLocationManager through demand and updateState and through Robolectric's simulated
 * locations, satellite status and NMEA messages. Each packet recorded by NativeLayer.nativePublish
 * is decoded as a 16-byte little-endian header, with the type at offset 0 and the payload length
 * at 4, followed by typed fields. setUp grants permission, enables location, sets feature flags
 * and the session handle, starts the service and registers the activity's locationTracker as
 * callback; tearDown calls stopAll and clears the statics. Type 1 packets report status, and types
 * 2, 3 and 4 carry locations, satellites and NMEA.
 */
package com.dalbelix.app.hardware.location;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.dalbelix.app.DisplayActivity;
import com.dalbelix.app.hardware.HardwareManager;
import com.dalbelix.app.hardware.HiddenAppOps;
import com.dalbelix.app.hardware.NativeLayer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;

import unnamed.FeatureFlags;
import unnamed.PermissionRequester;
import unnamed.StartServiceRunnable;
import unnamed.VmManager;
import unnamed.VmManagers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HiddenAppOps.class)
public class HostLocationManagerTest {
    private static final long HANDLE = 91L;
    private ShadowLocationManager locations;
    private PermissionRequester requester;

    @Before
    public void setUp() throws Exception {
        NativeLayer.reset();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("");
        FeatureFlags.activeFlags = 4;
        locations = shadowOf(app.getSystemService(LocationManager.class));
        locations.setLocationEnabled(true);
        locations.setProviderEnabled("", true);
        HardwareManager.sessionHandle = HANDLE;
        new StartServiceRunnable((byte) 1, HANDLE, app).run();
        VmManagers.install(app);
        requester = Robolectric.buildActivity(DisplayActivity.class).create().get().locationTracker;
        HostLocationManager.setCallback(requester, true);
    }

    @After
    public void tearDown() {
        HostLocationManager.stopAll();
        HardwareManager.sessionHandle = 0;
        FeatureFlags.activeFlags = 0;
        VmManager.instance = null;
    }

    /**
     * Runs the main looper first so posted publishes are recorded. A 96-byte packet must carry 80
     * at offset 4.
     */
    private ByteBuffer published(int type) {
        shadowOf(Looper.getMainLooper()).idle();
        Object[] call = NativeLayer.last("nativePublish");
        assertEquals(HANDLE, call[1]);
        ByteBuffer packet = ByteBuffer.wrap((byte[]) call[2]).order(ByteOrder.LITTLE_ENDIAN);
        assertArrayEquals(new int[]{type, packet.capacity() - 16}, ints(packet, 0, 4));
        return packet;
    }

    /**
     * Uses absolute reads, so the buffer position is untouched and offsets can come in any order.
     */
    private static int[] ints(ByteBuffer packet, int... offsets) {
        int[] values = new int[offsets.length];
        for (int i = 0; i < offsets.length; i++) values[i] = packet.getInt(offsets[i]);
        return values;
    }

    @Test
    public void locationFixIsPackedAndHandedToTheGuest() {
        // A demand is answered with a type 1 packet carrying 15 at offset 16, 0 at 24 and the
        // served mask 3 at 28.
        HostLocationManager.demand(HANDLE, 3, 1000);
        assertArrayEquals(new int[]{15, 0, 3}, ints(published(1), 16, 24, 28));
        Location fix = new Location("");
        fix.setLatitude(48.5);
        fix.setLongitude(-2.25);
        fix.setAccuracy(4f);
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() + 1000);
        locations.simulateLocation(fix);
        // Latitude and longitude are doubles at 16 and 24, accuracy is a float at 48, and offset
        // 88 holds 2.
        ByteBuffer packet = published(2);
        assertArrayEquals(new double[]{48.5, -2.25, 4}, new double[]{packet.getDouble(16), packet.getDouble(24),
                packet.getFloat(48)}, 0);
        assertEquals(2, packet.getInt(88));
    }

    @Test
    public void satellitesAndNmeaArePackedAndHandedToTheGuest() {
        HostLocationManager.demand(HANDLE, 15, 1000);
        // Consumes the status packet from the demand first, so the next read sees the satellite
        // packet.
        published(1);
        locations.simulateGnssStatus(new GnssStatus.Builder()
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 12, 33f, 45f, 180f, true, false, true, false, 0f, false, 0f)
                .build());
        // For one satellite, the count sits at 16, svid 12 at 24, the constellation at 28, 5 at
        // 32, and the C/N0 of 33 as a float at 40.
        ByteBuffer satellites = published(3);
        assertArrayEquals(new int[]{1, 12, GnssStatus.CONSTELLATION_GPS, 5}, ints(satellites, 16, 24, 28, 32));
        assertEquals(33f, satellites.getFloat(40), 0);
        // An NMEA packet carries the message time as a long at 16 and the sentence bytes from 24,
        // eight of them for "$GPGGA,1".
        locations.simulateNmeaMessage("$GPGGA,1", 77L);
        ByteBuffer nmea = published(4);
        assertEquals(77L, nmea.getLong(16));
        assertEquals("$GPGGA,1", new String(nmea.array(), 24, 8));
    }

    /**
     * Returns the interval of the most recent request the shadow recorded.
     */
    private long interval() {
        return locations.getLocationRequests("").get(locations.getLocationRequests("").size() - 1).getIntervalMillis();
    }

    @Test
    public void demandIsMaskedItsIntervalClampedAndTheStatusTellsWhatIsServed() {
        // A demand for another handle is ignored, and allowedMask stays 0.
        HostLocationManager.demand(HANDLE + 1, 15, 1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, HostLocationManager.allowedMask);
        // A mask of 0xF3 is served as 3. Intervals are clamped, so 10 ms becomes 100 and 600 000
        // ms becomes 60 000.
        HostLocationManager.demand(HANDLE, 0xF3, 10);
        assertEquals(3, published(1).getInt(28));
        assertEquals(100, interval());
        HostLocationManager.demand(HANDLE, 1, 600_000);
        assertEquals(1, published(1).getInt(28));
        assertEquals(60_000, interval());

        // Turning location off reports -19 with nothing served, and an ignored app op reports -13.
        // updateState has to be called after each change for a new status packet to appear.
        locations.setLocationEnabled(false);
        HostLocationManager.updateState();
        assertArrayEquals(new int[]{-19, 0}, ints(published(1), 24, 28));
        locations.setLocationEnabled(true);
        // The mode is restored before the packet is read, since published() only reads what
        // updateState already posted.
        HiddenAppOps.mode = AppOpsManager.MODE_IGNORED;
        HostLocationManager.updateState();
        HiddenAppOps.mode = AppOpsManager.MODE_ALLOWED;
        assertArrayEquals(new int[]{-13, 0}, ints(published(1), 24, 28));
    }
}
