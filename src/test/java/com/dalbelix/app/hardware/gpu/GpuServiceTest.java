/*
 * Runs GpuServiceConnection.connect against a real GpuService binder, with ShadowGpuNative
 * shadowing the native renderer. The connect call is awaited while the main looper is pumped, and
 * a status byte is then written. The connection's flags must show bit 1 once started and bits 2
 * and 4 once a Surface is given. close must then zero the native handle, and the executor and
 * singletons are cleared by hand at the end.
 */
package com.dalbelix.app.hardware.gpu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.system.ShadowOs;
import android.view.Surface;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import unnamed.DeviceProfile;
import unnamed.DisplayConfig;
import unnamed.FailureConsumer;
import unnamed.GpuServiceConnection;
import unnamed.GuestRuntimeManager;
import unnamed.ProcessRecord;
import unnamed.VmManager;
import unnamed.VmManagers;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.dalbelix.app.runtime", "com.dalbelix.app.hardware"},
        shadows = {ShadowGpuNative.class, ShadowOs.class})
public class GpuServiceTest {

    @Test
    public void serviceBindsStartsTheRendererAndTakesASurface() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, GpuService.class);
        // Robolectric hands this binder, taken from a created GpuService, to any bindService call
        // for that component.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GpuService.class),
                Robolectric.buildService(GpuService.class, intent).create().get().onBind(intent));
        VmManagers.install(app);
        // Clearing the singleton makes getInstance build a runtime for this app.
        GuestRuntimeManager.instance = null;
        GuestRuntimeManager runtime = GuestRuntimeManager.getInstance(app);
        DeviceProfile profile = new DeviceProfile("", "Guest");
        ProcessRecord launch = new DisplayConfig(0, 0, 720, 1280, 320, 60).createRenderParams(app, 1, false);
        File runtimeDir = new File(app.getFilesDir(), "vm");
        FailureConsumer onFailure = new FailureConsumer(runtime, runtimeDir, profile, 1, launch);

        // connect runs on a pool thread while this thread idles the main looper, so main-thread
        // work that connect waits on can run. The 500 rounds of 10 ms allow about 5 seconds, and
        // get then waits one more second before failing.
        CompletableFuture<GpuServiceConnection> connecting = CompletableFuture.supplyAsync(() -> {
            try {
                return GpuServiceConnection.connect(app, runtimeDir, launch, onFailure);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        for (int i = 0; i < 500 && !connecting.isDone(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        GpuServiceConnection connection = connecting.get(1, TimeUnit.SECONDS);
        // One zero byte is written to the file at runtimeDir after connecting.
        try (FileOutputStream status = new FileOutputStream(runtimeDir)) {
            status.write(0);
        }
        // The native handle equals the launch token, and bit 1 of flags is set once connected.
        assertEquals(launch.launchToken, ShadowGpuNative.handle);
        assertEquals(1, connection.flags & 1);

        Surface surface = new Surface(new SurfaceTexture(0));
        connection.setSurface(surface);
        // Waits up to about 3 seconds for bit 2. Mask 6 then requires bits 2 and 4 together, with
        // no failure recorded.
        for (int i = 0; i < 300 && (connection.flags & 2) == 0; i++) Thread.sleep(10);
        assertNotNull(ShadowGpuNative.window);
        assertEquals(6, connection.flags & 6);
        assertNull(connection.failure.get());

        // close must clear the native handle. The executor and singletons are torn down here
        // because the class has no @After method.
        connection.close();
        assertEquals(0, ShadowGpuNative.handle);
        runtime.executor.shutdownNow();
        GuestRuntimeManager.instance = null;
        VmManager.instance = null;
    }
}
