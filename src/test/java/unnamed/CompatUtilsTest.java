/*
 * Checks that the port from allocatePort on the installed VmManagers passes
 * CompatUtils.isValidPort. It must also bind at once on the loopback address; the bind throws if
 * the port is already in use.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CompatUtilsTest {

    @Test
    public void vmPortIsAFreePortOnLoopback() throws Exception {
        int port = VmManagers.install(RuntimeEnvironment.getApplication()).allocatePort();

        assertTrue(CompatUtils.isValidPort(port));
        try (ServerSocket free = new ServerSocket()) {
            free.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        }
    }
}
