/*
 * Robolectric tests that drive DalbelixService with start intents, and a maintenance task, against
 * the GuestRuntimeManager of a GuestLaunch, then wait for the runtime status to change. Each test
 * creates a GuestLaunch, and the @After method closes it. stoppedGuest first halts the runtime, so
 * a test begins from a stopped, non-preparing state. Status changes happen on other threads, so
 * every check of them goes through GuestLaunch.await rather than a single read.
 */
package com.dalbelix.app.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.GuestLaunch.await;

import android.app.Application;
import android.content.Intent;
import android.net.ShadowLocalSocket;

import com.dalbelix.app.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowService;

import unnamed.FileCopyTask2;
import unnamed.GuestLaunch;
import unnamed.GuestRuntimeManager;
import unnamed.SharedStorage;
import unnamed.StringDecoder;
import unnamed.VmManager;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.dalbelix.app.runtime", "com.dalbelix.app.hardware"},
        shadows = {ShadowDisplayBridge.class, ShadowLocalSocket.class})
public class DalbelixServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private GuestLaunch guest;

    // Closes the guest the test launched; guest stays null if the GuestLaunch constructor threw
    // before the field was assigned.
    @After
    public void close() throws Exception {
        if (guest != null) guest.close();
    }

    // Returns only after the runtime reports runtime_stopped and is no longer preparing. A later
    // await for a new status therefore can't be satisfied by a state left over from launching the
    // guest.
    private GuestRuntimeManager stoppedGuest() throws Exception {
        guest = new GuestLaunch(app);
        GuestRuntimeManager runtime = guest.runtime;
        runtime.stopRuntime(null);
        await(() -> runtime.runtimeStatus == R.string.runtime_stopped && !runtime.preparing);
        return runtime;
    }

    @Test
    public void startIntentPreparesTheGuestUntilTheAssetCut() throws Exception {
        GuestRuntimeManager runtime = stoppedGuest();

        // Flags are 0 and the start id is 3.
        ServiceController<DalbelixService> controller = Robolectric.buildService(DalbelixService.class,
                new Intent(app, DalbelixService.class)).create().startCommand(0, 3);
        ShadowService service = shadowOf(controller.get());
        assertNotNull(service.getLastForegroundNotification());
        // A started service registers itself as a runtime listener, which is how it hears of the
        // failure awaited next.
        assertTrue(runtime.listeners.contains(controller.get()));

        // Preparation ends with preparation_failed and marks the pending launch failed. The
        // service then stops itself and leaves the foreground.
        await(() -> runtime.runtimeStatus == R.string.preparation_failed);
        assertTrue(runtime.pendingLaunch.failed);
        await(service::isStoppedBySelf);
        assertTrue(service.isForegroundStopped());
    }

    @Test
    public void stopIntentStopsTheGuestThenTheService() throws Exception {
        guest = new GuestLaunch(app);
        // The same start with an action set, and start id 5. The guest process must end, and the
        // service must call stopSelf with that same id 5.
        ServiceController<DalbelixService> controller = Robolectric.buildService(DalbelixService.class,
                new Intent(app, DalbelixService.class).setAction(StringDecoder.decode(new byte[]{}, "")))
                .create().startCommand(0, 5);
        GuestRuntimeManager runtime = guest.runtime;
        await(() -> runtime.runtimeStatus == R.string.runtime_stopped);
        assertFalse(guest.process.isAlive());
        await(() -> shadowOf(controller.get()).getStopSelfResultId() == 5);
    }

    @Test
    public void maintenanceTaskFailsAtTheAssetCutAndReleasesTheVm() throws Exception {
        GuestRuntimeManager runtime = stoppedGuest();
        String id = guest.profile.uniqueId;
        // The preparing flag, the new generation and the pending launch are set together under the
        // runtime's own monitor before the task is handed to the executor.
        synchronized (runtime) {
            runtime.preparing = true;
            // The fresh generation number is passed to both beginLaunch and the task, tying the
            // task to this launch.
            long generation = runtime.generation.incrementAndGet();
            runtime.beginLaunch(guest.profile, generation, R.string.preparation_repair_title, false);
            runtime.executor.execute(new FileCopyTask2(runtime, id, generation, false, guest.profile,
                    StringDecoder.decode(new byte[]{}, ""), VmManager.getInstance(app), null));
        }
        // The task is expected to fail with runtime_operation_failed, mark the pending launch
        // failed and clear preparing.
        await(() -> runtime.runtimeStatus == R.string.runtime_operation_failed);
        assertTrue(runtime.pendingLaunch.failed);
        assertFalse(runtime.preparing);
        // The lock for this profile id can be taken and closed again after the failure, matching
        // the test's claim that the VM is released.
        SharedStorage.acquireLock(id).close();
    }
}
