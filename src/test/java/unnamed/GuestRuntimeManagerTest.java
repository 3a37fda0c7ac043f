package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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
            for (int i = 0; i < 500 && !runtime.logBuffer.toString().contains("guest started"); i++) Thread.sleep(10);
            assertTrue(runtime.logBuffer.toString().contains("guest started in " + guest.runtimeDir));
            assertTrue(runtime.isGuestRunning());
            assertTrue(runtime.isRuntimeActive(guest.profile.uniqueId));

            runtime.stopRuntime(null);
            for (int i = 0; i < 800 && runtime.runtimeStatus != R.string.runtime_stopped; i++) Thread.sleep(10);

            assertEquals(R.string.runtime_stopped, runtime.runtimeStatus);
            assertFalse(guest.process.isAlive());
            assertEquals(0, guest.process.exitValue());
            assertNull(runtime.activeLaunch);
            assertNull(runtime.guestProcess);
            assertEquals(0, ShadowDisplayBridge.handle);
            for (int i = 0; i < 500 && !runtime.logBuffer.toString().contains("guest stdin closed"); i++) Thread.sleep(10);
            assertTrue(runtime.logBuffer.toString().contains("guest stdin closed"));
        }
    }
}
