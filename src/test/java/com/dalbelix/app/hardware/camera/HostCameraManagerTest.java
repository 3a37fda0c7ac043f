package com.dalbelix.app.hardware.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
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

import java.time.Duration;

import com.dalbelix.app.DisplayActivity;
import com.dalbelix.app.hardware.HiddenAppOps;
import com.dalbelix.app.hardware.NativeLayer;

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
    private static final int[] SETTINGS = {1000, 0, 0, 0, 5000, 5000, 5000, 5000, 0, 30};
    private Application app;
    private HostCameraManager manager;
    private DisplayActivity activity;

    @Before
    public void setUp() {
        NativeLayer.reset();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("");
        HiddenAppOps.mode = AppOpsManager.MODE_ALLOWED;
        FeatureFlags.activeFlags = 2;
        HostCameraManager.allowed = true;
        CameraCharacteristics chars = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics camera = shadowOf(chars);
        camera.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        camera.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        camera.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(ImageFormat.YUV_420_888, new Size(640, 480))
                .addOutputSize(ImageFormat.YUV_420_888, new Size(320, 240))
                .addOutputSize(0x21, new Size(640, 480)).build());
        camera.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES,
                new Range[]{new Range<>(1, 30), new Range<>(30, 30)});
        camera.set(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES, new int[]{0, 1, 3, 4});
        camera.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES, new int[]{1});
        camera.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 640, 480));
        camera.set(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE, new Range<>(-6, 6));
        camera.set(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP, new Rational(1, 3));
        camera.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AF, 1);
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

    private static void post(Surface surface) {
        surface.unlockCanvasAndPost(surface.lockCanvas(null));
    }

    @Test
    public void previewFrameIsDeliveredToTheGuest() throws Exception {
        assertArrayEquals(new Object[]{"nativeAllowed", HANDLE, true}, NativeLayer.last("nativeAllowed"));
        int[] description = HostCameraManager.describe();
        assertEquals(1, description[0]);
        assertEquals(1, description[1]);
        assertEquals(2, description[2 + 10]);
        assertEquals(640, description[2 + 12]);
        assertEquals(480, description[2 + 13]);

        assertEquals(0, HostCameraManager.command(STREAM, 2, new int[]{0, 640, 480, 30, 0, 0, 0, 0}, 0));
        assertEquals(0, HostCameraManager.command(STREAM, 5, SETTINGS, 0));
        assertEquals(0, HostCameraManager.command(STREAM, 3, new int[0], 0));
        post(manager.activeSession.yuvReader.getSurface());

        Object[] frame = NativeLayer.await("nativeYuv", 1, 3000);
        assertNotNull(frame);
        assertEquals(STREAM, frame[1]);
        assertEquals(640, frame[3]);
        assertEquals(480, frame[4]);
        assertEquals((byte) CameraBuffers.luma(5, 0), ((byte[]) frame[5])[5]);
        assertArrayEquals(new int[]{640, 1, 0, 640 * 480, 320, 1, 0, 320 * 240, 320, 1, 0, 320 * 240},
                (int[]) frame[6]);
    }

    @Test
    public void stillCaptureDeliversTheJpeg() throws Exception {
        assertEquals(0, HostCameraManager.command(STREAM, 2, new int[]{0, 640, 480, 30, 640, 480, 0, 0}, 0));
        assertEquals(0, HostCameraManager.command(STREAM, 5, SETTINGS, 0));
        assertEquals(0, HostCameraManager.command(STREAM, 3, new int[0], 0));
        assertEquals(0, HostCameraManager.command(STREAM, 6, new int[]{90, 95}, 1234L));
        post(manager.activeSession.jpegReader.getSurface());

        Object[] still = NativeLayer.await("nativeJpeg", 1, 3000);
        assertNotNull(still);
        assertEquals(STREAM, still[1]);
        assertEquals(1234L, still[2]);
        byte[] jpeg = (byte[]) still[6];
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
    }

    private void assertServed(boolean served) {
        manager.updateNativeState();
        assertArrayEquals(new Object[]{"nativeAllowed", HANDLE, served}, NativeLayer.last("nativeAllowed"));
        int opened = HostCameraManager.command(STREAM, 2, new int[]{0, 320, 240, 30, 0, 0, 0, 0}, 0);
        assertEquals(served ? 0 : -13, opened);
        if (served) assertEquals(0, HostCameraManager.command(STREAM, 4, new int[0], 0));
    }

    @Test
    public void cameraIsServedOnlyWithFlagVisibleActivityPermissionAppOpAndUnlockedKeyguard() {
        KeyguardManager keyguard = app.getSystemService(KeyguardManager.class);
        Runnable[][] gates = {
                {() -> FeatureFlags.activeFlags = 1, () -> FeatureFlags.activeFlags = 2},
                {() -> HostCameraManager.onActivityVisibility(activity, activity, false),
                        () -> HostCameraManager.onActivityVisibility(activity, activity, true)},
                {() -> shadowOf(app).denyPermissions(""), () -> shadowOf(app).grantPermissions("")},
                {() -> HiddenAppOps.mode = AppOpsManager.MODE_IGNORED, () -> HiddenAppOps.mode = AppOpsManager.MODE_FOREGROUND},
                {() -> shadowOf(keyguard).setKeyguardLocked(true), () -> shadowOf(keyguard).setKeyguardLocked(false)},
                {() -> HostCameraManager.allowed = false, () -> HostCameraManager.allowed = true},
        };
        for (Runnable[] gate : gates) {
            gate[0].run();
            assertServed(false);
            gate[1].run();
            assertServed(true);
        }
        assertTrue(HostCameraManager.awaitClosed());
        assertArrayEquals(new Object[]{"nativeAwaitClosed", HANDLE, 15000}, NativeLayer.last("nativeAwaitClosed"));
        assertServed(false);
        HostCameraManager.release();
        assertEquals(-13, HostCameraManager.command(STREAM, 5, SETTINGS, 0));
        assertEquals(0, HostCameraManager.command(STREAM, 4, new int[0], 0));
        assertEquals(0, HostCameraManager.describe()[0]);
    }

    @Test
    public void commandsOutOfOrderOrOutOfRangeAreRefusedWithTheirErrorCodes() {
        int[] open = {0, 640, 480, 30, 0, 0, 0, 0};
        assertEquals(-22, HostCameraManager.command(STREAM, 5, SETTINGS, 0));
        assertEquals(-22, HostCameraManager.command(STREAM, 2, new int[]{1, 640, 480, 30, 0, 0, 0, 0}, 0));
        assertEquals(-22, HostCameraManager.command(STREAM, 2, new int[]{0, 800, 600, 30, 0, 0, 0, 0}, 0));
        assertEquals(-22, HostCameraManager.command(STREAM, 2, new int[]{0, 640, 480, 60, 0, 0, 0, 0}, 0));
        assertEquals(-22, HostCameraManager.command(STREAM, 2, new int[]{0, 640, 480, 30, 320, 240, 0, 0}, 0));
        assertEquals(0, HostCameraManager.command(STREAM, 2, open, 0));
        assertEquals(-16, HostCameraManager.command(STREAM + 1, 2, open, 0));
        assertEquals(-22, HostCameraManager.command(STREAM + 1, 5, SETTINGS, 0));
        assertEquals(-22, HostCameraManager.command(STREAM, 9, SETTINGS, 0));
        assertNull(NativeLayer.last("nativeFailure"));

        int[] zoomed = SETTINGS.clone();
        zoomed[0] = 500;
        int[] flash = SETTINGS.clone();
        flash[3] = 1;
        int[] uncapped = SETTINGS.clone();
        uncapped[9] = 0;
        int[][] refused = {{5}, {5}, {5}, {3}, {6}};
        int[][] args = {zoomed, flash, uncapped, new int[0], {0, 90}};
        for (int i = 0; i < refused.length; i++) {
            NativeLayer.reset();
            assertEquals(-22, HostCameraManager.command(STREAM, refused[i][0], args[i], 1L));
            shadowOf(manager.workerThread.getLooper()).idle();
            assertArrayEquals(new Object[]{"nativeFailure", STREAM, -22}, NativeLayer.last("nativeFailure"));
            assertEquals(-22, HostCameraManager.command(STREAM, 5, SETTINGS, 0));
            assertEquals(0, HostCameraManager.command(STREAM, 2, open, 0));
        }
        assertEquals(0, HostCameraManager.command(STREAM, 4, new int[0], 0));
        assertEquals(0, HostCameraManager.command(STREAM + 1, 2, open, 0));
        assertEquals(0, HostCameraManager.command(STREAM + 1, 5, SETTINGS, 0));
    }

    @Test
    public void previewFramesArePacedToTheFrameRateCap() throws Exception {
        assertEquals(0, HostCameraManager.command(STREAM, 2, new int[]{0, 640, 480, 30, 0, 0, 0, 0}, 0));
        int[] capped = SETTINGS.clone();
        capped[9] = 2;
        assertEquals(0, HostCameraManager.command(STREAM, 5, capped, 0));
        assertEquals(0, HostCameraManager.command(STREAM, 3, new int[0], 0));
        Surface surface = manager.activeSession.yuvReader.getSurface();
        post(surface);
        assertNotNull(NativeLayer.await("nativeYuv", 1, 3000));
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        post(surface);
        shadowOf(manager.workerThread.getLooper()).idle();
        assertEquals(1, NativeLayer.calls("nativeYuv").size());
        ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        post(surface);
        shadowOf(manager.workerThread.getLooper()).idle();
        assertEquals(2, NativeLayer.calls("nativeYuv").size());
    }
}
