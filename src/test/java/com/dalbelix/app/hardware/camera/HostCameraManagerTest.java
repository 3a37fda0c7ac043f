/*
 * Tests HostCameraManager against one Robolectric back camera whose characteristics are set in
 * setUp, with HiddenAppOps answering the app-op check. setUp opens each condition the served test
 * toggles and installs a fresh manager as the static instance. tearDown releases it and resets
 * that static state. Guest commands go through command as a stream id, a command number and int
 * arguments. Frames and failures are read back as NativeLayer calls after the manager's worker
 * looper is idled.
 */
package com.dalbelix.app.hardware.camera;

import static android.hardware.camera2.CameraCharacteristics.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.util.Range;
import android.util.Rational;
import android.util.Size;
import android.view.Surface;

import com.dalbelix.app.DisplayActivity;
import com.dalbelix.app.hardware.HiddenAppOps;
import com.dalbelix.app.hardware.NativeLayer;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import unnamed.FeatureFlags;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HiddenAppOps.class)
public class HostCameraManagerTest {
    private static final long HANDLE = 51L;
    private static final long STREAM = 7L;
    /**
     * Settings for command 5; preview overwrites the last element with its frame-rate cap.
     */
    private static final int[] SETTINGS = {1000, 0, 0, 0, 5000, 5000, 5000, 5000, 0, 30};
    /**
     * Open arguments for command 2: 640x480 at 30 fps fits the YUV size and fps ranges set below.
     * Fields 4 and 5 are zero here, while the still test puts 640x480 there.
     */
    private static final int[] OPEN = {0, 640, 480, 30, 0, 0, 0, 0};
    private final Application app = RuntimeEnvironment.getApplication();
    private HostCameraManager manager;
    private DisplayActivity activity;

    @Before
    public void setUp() {
        NativeLayer.reset();
        shadowOf(app).grantPermissions("");
        HiddenAppOps.mode = AppOpsManager.MODE_ALLOWED;
        FeatureFlags.activeFlags = 2;
        HostCameraManager.allowed = true;
        CameraCharacteristics chars = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics camera = shadowOf(chars);
        camera.set(LENS_FACING, LENS_FACING_BACK);
        camera.set(SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(ImageFormat.YUV_420_888, new Size(640, 480))
                .addOutputSize(ImageFormat.YUV_420_888, new Size(320, 240))
                .addOutputSize(0x21, new Size(640, 480)).build());
        camera.set(CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES, new Range[]{new Range<>(1, 30), new Range<>(30, 30)});
        camera.set(CONTROL_AF_AVAILABLE_MODES, new int[]{0, 1, 3, 4});
        camera.set(CONTROL_AE_AVAILABLE_MODES, new int[]{1});
        camera.set(SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 640, 480));
        camera.set(CONTROL_AE_COMPENSATION_RANGE, new Range<>(-6, 6));
        camera.set(CONTROL_AE_COMPENSATION_STEP, new Rational(1, 3));
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("0", chars);
        manager = new HostCameraManager(app, HANDLE);
        HostCameraManager.instance = manager;
        manager.registerListeners();
        activity = Robolectric.buildActivity(DisplayActivity.class).get();
        HostCameraManager.onActivityVisibility(activity, activity, true);
    }

    @After
    public void tearDown() {
        HostCameraManager.release();
        HostCameraManager.resumedActivities.clear();
        HostCameraManager.allowed = false;
        FeatureFlags.activeFlags = 0;
    }

    /**
     * Passes 1234 as the last argument, which comes back in the nativeJpeg call.
     */
    private static int command(long stream, int command, int... args) {
        return HostCameraManager.command(stream, command, args, 1234L);
    }

    /**
     * Opens, applies settings and starts the stream with commands 2, 5 and 3, each of which must
     * return 0. It then returns the surface of the session's YUV reader so frames can be posted
     * into it.
     */
    private Surface preview(int[] open, int fpsCap) {
        int[] settings = SETTINGS.clone();
        settings[9] = fpsCap;
        assertEquals(0, command(STREAM, 2, open));
        assertEquals(0, command(STREAM, 5, settings));
        assertEquals(0, command(STREAM, 3));
        return manager.activeSession.yuvReader.getSurface();
    }

    /**
     * Posting the locked canvas queues one image on the reader; idling the worker looper runs its
     * delivery to NativeLayer.
     */
    private void post(Surface surface) {
        surface.unlockCanvasAndPost(surface.lockCanvas(null));
        shadowOf(manager.workerThread.getLooper()).idle();
    }

    @Test
    public void previewFrameIsDeliveredToTheGuest() {
        int[] description = HostCameraManager.describe();
        // Only the first 18 values of the description are compared.
        assertArrayEquals(new int[]{1, 1, 0, 0, 0, 33, 1000, 1000, -6, 6, 1, 3, 2, 1, 640, 480, 1, 30},
                java.util.Arrays.copyOf(description, 18));
        post(preview(OPEN, 30));
        Object[] frame = NativeLayer.last("nativeYuv");
        assertArrayEquals(new Object[]{STREAM, 640, 480}, new Object[]{frame[1], frame[3], frame[4]});
        // The layout gives each chroma plane half the luma row stride and a quarter of its size,
        // as 4:2:0 sampling implies: 320 and 320*240 against 640 and 640*480.
        assertEquals((byte) CameraBuffers.luma(5, 0), ((byte[]) frame[5])[5]);
        assertArrayEquals(new int[]{640, 1, 0, 640 * 480, 320, 1, 0, 320 * 240, 320, 1, 0, 320 * 240}, (int[]) frame[6]);
    }

    @Test
    public void stillCaptureDeliversTheJpeg() {
        preview(new int[]{0, 640, 480, 30, 640, 480, 0, 0}, 30);
        // Command 6 with 90 and 95 asks for a still. The nativeJpeg call carries the 1234 tag and
        // the 640x480 still size this preview opened with.
        assertEquals(0, command(STREAM, 6, 90, 95));
        post(manager.activeSession.jpegReader.getSurface());
        Object[] still = NativeLayer.last("nativeJpeg");
        assertArrayEquals(new Object[]{STREAM, 1234L, 640, 480}, new Object[]{still[1], still[2], still[4], still[5]});
    }

    /**
     * Recomputes the state and checks the last nativeAllowed value, then expects an open to return
     * 0 when served and -13 when not. Command 4 is accepted either way, which lets the next open
     * on the same stream succeed.
     */
    private void assertServed(boolean served) {
        manager.updateNativeState();
        assertArrayEquals(new Object[]{"nativeAllowed", HANDLE, served}, NativeLayer.last("nativeAllowed"));
        assertEquals(served ? 0 : -13, command(STREAM, 2, OPEN));
        assertEquals(0, command(STREAM, 4));
    }

    @Test
    public void cameraIsServedOnlyWithFlagVisibleActivityPermissionAppOpAndUnlockedKeyguard() {
        KeyguardManager keyguard = app.getSystemService(KeyguardManager.class);
        // Each pair closes one condition and expects the camera refused, then reopens it and
        // expects it served; MODE_FOREGROUND counts as allowed.
        Runnable[][] gates = {
                {() -> FeatureFlags.activeFlags = 1, () -> FeatureFlags.activeFlags = 2},
                {() -> HostCameraManager.onActivityVisibility(activity, activity, false),
                        () -> HostCameraManager.onActivityVisibility(activity, activity, true)},
                {() -> shadowOf(app).denyPermissions(""), () -> shadowOf(app).grantPermissions("")},
                {() -> HiddenAppOps.mode = AppOpsManager.MODE_IGNORED, () -> HiddenAppOps.mode = AppOpsManager.MODE_FOREGROUND},
                {() -> shadowOf(keyguard).setKeyguardLocked(true), () -> shadowOf(keyguard).setKeyguardLocked(false)},
                {() -> HostCameraManager.allowed = false, () -> HostCameraManager.allowed = true}};
        for (Runnable[] gate : gates) {
            gate[0].run();
            assertServed(false);
            gate[1].run();
            assertServed(true);
        }
        // awaitClosed returns true and records a wait of 15000 for HANDLE, and the camera is
        // refused from then on. After release, commands get -13 and describe starts with 0.
        assertTrue(HostCameraManager.awaitClosed());
        assertArrayEquals(new Object[]{"nativeAwaitClosed", HANDLE, 15000}, NativeLayer.last("nativeAwaitClosed"));
        assertServed(false);
        HostCameraManager.release();
        assertEquals(-13, command(STREAM, 5, SETTINGS));
        assertEquals(0, HostCameraManager.describe()[0]);
    }

    @Test
    public void commandsOutOfOrderOrOutOfRangeAreRefusedWithTheirErrorCodes() {
        // Settings before an open, opens with a first value, size, rate or still size the camera
        // lacks, command 9, and settings on a stream never opened all get -22. A second stream
        // opening while STREAM is open gets -16, and none of these reports a nativeFailure.
        assertEquals(-22, command(STREAM, 5, SETTINGS));
        assertEquals(-22, command(STREAM, 2, 1, 640, 480, 30, 0, 0, 0, 0));
        assertEquals(-22, command(STREAM, 2, 0, 800, 600, 30, 0, 0, 0, 0));
        assertEquals(-22, command(STREAM, 2, 0, 640, 480, 60, 0, 0, 0, 0));
        assertEquals(-22, command(STREAM, 2, 0, 640, 480, 30, 320, 240, 0, 0));
        assertEquals(0, command(STREAM, 2, OPEN));
        assertEquals(-16, command(STREAM + 1, 2, OPEN));
        assertEquals(-22, command(STREAM + 1, 5, SETTINGS));
        assertEquals(-22, command(STREAM, 9, SETTINGS));
        assertNull(NativeLayer.last("nativeFailure"));
        int[][] refused = {{5, 500, 0, 0, 0, 0, 0, 0, 0, 0, 30}, {5, 1000, 0, 0, 1, 0, 0, 0, 0, 0, 30},
                {5, 1000, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {5, 1000, 7, 0, 0, 0, 0, 0, 0, 0, 30}, {3}, {6, 0, 90}};
        // Each refused call on the open stream returns -22 and reports -22 as a nativeFailure once
        // the worker runs. The refused calls are bad settings, a start without settings, or a
        // still with a zero first argument. Afterwards the stream needs a new open, so settings
        // fail until that open succeeds.
        for (int[] call : refused) {
            NativeLayer.reset();
            assertEquals(-22, command(STREAM, call[0], java.util.Arrays.copyOfRange(call, 1, call.length)));
            shadowOf(manager.workerThread.getLooper()).idle();
            assertArrayEquals(new Object[]{"nativeFailure", STREAM, -22}, NativeLayer.last("nativeFailure"));
            assertEquals(-22, command(STREAM, 5, SETTINGS));
            assertEquals(0, command(STREAM, 2, OPEN));
        }
        assertEquals(0, command(STREAM, 4));
        // Ending STREAM with command 4 lets the second stream open.
        assertEquals(0, command(STREAM + 1, 2, OPEN));
    }

    @Test
    public void previewFramesArePacedToTheFrameRateCap() {
        // A cap of 2 frames per second spaces frames 500 ms apart. Of the frames at 0, 100 and 600
        // ms, the one at 100 ms is dropped, so two reach the guest.
        Surface surface = preview(OPEN, 2);
        for (int step : new int[]{0, 100, 500}) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(step));
            post(surface);
        }
        assertEquals(2, NativeLayer.calls("nativeYuv").size());
    }
}
