/*
 * Checks HostPowerManager.reboot against a GuestRuntimeManager with a live guest process, judging
 * by the runtime generation and pendingLaunch it leaves. setUp registers profile "vm1" and marks
 * it as the current runtime. It starts the guest process and copies the runtime generation into
 * HostPowerManager, together with the matching token, the guest id and a cleared pending flag.
 */
package com.dalbelix.app.hardware.power;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.DeviceProfile;
import unnamed.GuestRuntimeManager;
import unnamed.VmManager;
import unnamed.VmManagers;

@RunWith(RobolectricTestRunner.class)
public class HostPowerManagerTest {
    private static final long TOKEN = 81L;
    private GuestRuntimeManager runtime;
    private long launch;
    private Process guest;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        VmManager vms = VmManagers.install(app);
        ((Map<String, DeviceProfile>) vms.vms).put("vm1", new DeviceProfile("vm1", "Guest"));
        runtime = GuestRuntimeManager.getInstance(app);
        runtime.currentRuntime = new DeviceProfile("vm1", "Guest");
        // cat waits on its standard input, so the guest process stays alive until tearDown
        // destroys it.
        runtime.guestProcess = guest = new ProcessBuilder("cat").start();
        launch = runtime.generation.get();
        HostPowerManager.context = app;
        HostPowerManager.rebootToken = TOKEN;
        HostPowerManager.guestId = "vm1";
        HostPowerManager.generation = launch;
        HostPowerManager.rebootPending = false;
    }

    @After
    public void tearDown() throws Exception {
        // Drains the executor before destroying the process and clearing the singletons, so
        // restart work queued by reboot finishes first.
        runtime.executor.shutdown();
        runtime.executor.awaitTermination(20, java.util.concurrent.TimeUnit.SECONDS);
        guest.destroy();
        GuestRuntimeManager.instance = null;
        VmManager.instance = null;
        HostPowerManager.context = null;
    }

    @Test
    public void guestRebootRestartsTheRunningGuest() {
        // A reboot with the right token raises the runtime generation by one and queues "vm1" as
        // the next launch.
        HostPowerManager.reboot(TOKEN);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(launch + 1, runtime.generation.get());
        assertEquals("vm1", runtime.pendingLaunch.uniqueId);
    }

    @Test
    public void rebootNeedsTheLaunchTokenOnceAndTheSameLaunch() {
        // A wrong token leaves nothing pending. With the right token but a stale generation, the
        // first call only sets rebootPending, and a second call clears it without restarting, so
        // the generation stays at launch.
        HostPowerManager.reboot(TOKEN + 1);
        assertFalse(HostPowerManager.rebootPending);
        HostPowerManager.generation = launch - 1;
        HostPowerManager.reboot(TOKEN);
        assertTrue(HostPowerManager.rebootPending);
        HostPowerManager.reboot(TOKEN);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(HostPowerManager.rebootPending);
        assertEquals(launch, runtime.generation.get());
    }
}
