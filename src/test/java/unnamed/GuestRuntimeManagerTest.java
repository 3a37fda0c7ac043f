/*
 * Starts a guest through GuestLaunch with the display bridge and local sockets shadowed, and waits
 * for the runtime log to report the start. It then stops the runtime and checks that the process
 * exited with 0, that the runtime dropped its launch and process, that the bridge handle is back
 * to 0, and that the log recorded stdin closing.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.GuestLaunch.await;

import android.net.ShadowLocalSocket;

import com.dalbelix.app.R;
import com.dalbelix.app.runtime.ShadowDisplayBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.dalbelix.app.runtime", "com.dalbelix.app.hardware"},
        shadows = {ShadowDisplayBridge.class, ShadowLocalSocket.class})
public class GuestRuntimeManagerTest {

    @Test
    public void guestProcessIsStartedLoggedAndStopped() throws Exception {
        try (GuestLaunch guest = new GuestLaunch(RuntimeEnvironment.getApplication())) {
            GuestRuntimeManager runtime = guest.runtime;
            await(() -> runtime.logBuffer.toString().contains("guest started in " + guest.runtimeDir));
            assertTrue(runtime.isGuestRunning());
            assertTrue(runtime.isRuntimeActive(guest.profile.uniqueId));

            // Stopping is asynchronous, so the stopped status is awaited before the process and
            // fields are checked.
            runtime.stopRuntime(null);
            await(() -> runtime.runtimeStatus == R.string.runtime_stopped);
            assertFalse(guest.process.isAlive());
            assertEquals(0, guest.process.exitValue());
            assertNull(runtime.activeLaunch);
            assertNull(runtime.guestProcess);
            assertEquals(0, ShadowDisplayBridge.handle);
            // The stdin-closed line can still arrive after the status change, so it is awaited on
            // its own.
            await(() -> runtime.logBuffer.toString().contains("guest stdin closed"));
        }
    }
}
