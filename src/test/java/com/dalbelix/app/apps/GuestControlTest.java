/*
 * Checks how GuestControl's static state follows a guest run by GuestLaunch; each test launches
 * the guest, waits for it to connect and closes it afterwards. Agent state must reach
 * GuestControl's flags. Requests must fail with IOException both when the agent refuses them and
 * after the agent has gone.
 */
package com.dalbelix.app.apps;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static unnamed.GuestLaunch.await;

import android.net.ShadowLocalSocket;

import com.dalbelix.app.runtime.ShadowDisplayBridge;

import java.io.IOException;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import unnamed.GuestLaunch;
import unnamed.StringDecoder;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.dalbelix.app.runtime", "com.dalbelix.app.hardware"},
        shadows = {ShadowDisplayBridge.class, ShadowLocalSocket.class})
public class GuestControlTest {
    private GuestLaunch guest;

    @Before
    public void launch() throws Exception {
        guest = new GuestLaunch(RuntimeEnvironment.getApplication());
        guest.awaitConnected();
    }

    @After
    public void stop() throws Exception {
        guest.close();
    }

    @Test
    public void guestStateReachesTheApp() throws Exception {
        guest.agent.state(true, true);
        await(() -> GuestControl.active && GuestControl.hasConnectedClient);
    }

    @Test
    public void refusedRequestAndLostAgentFailTheCaller() throws Exception {
        try {
            GuestControl.request(new JSONObject().put(StringDecoder.decode(new byte[]{}, ""), "no such app"), -1, 2000);
            fail();
        } catch (IOException refused) {
            assertTrue(refused.getMessage().startsWith("unknown request"));
        }
        guest.agent.close();
        // Waiting for the disconnect first makes the second request meet the not-connected case
        // instead of racing the close.
        await(() -> !GuestControl.connected);
        try {
            GuestControl.request(new JSONObject(), -1, 2000);
            fail();
        } catch (IOException notConnected) {
            // An empty pending collection shows that neither failed request left an entry behind.
            assertTrue(GuestControl.pending.isEmpty());
        }
    }
}
