package com.dalbelix.app.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.net.ShadowLocalSocket;
import android.os.Looper;

import com.dalbelix.app.runtime.ShadowDisplayBridge;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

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

import static org.robolectric.Shadows.shadowOf;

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
    public void requestIsAnsweredByTheAgent() throws Exception {
        guest.agent.desktopShown = true;
        JSONObject reply = GuestControl.request(new JSONObject().put(StringDecoder.decode(new byte[]{}, ""),
                StringDecoder.decode(new byte[]{}, "")), -1, 2000);
        assertTrue(reply.optBoolean(StringDecoder.decode(new byte[]{}, "")));
        assertEquals(1, guest.agent.requests.size());
        assertTrue(GuestControl.pending.isEmpty());
    }

    @Test
    public void pushedMessagesAndStateReachTheApp() throws Exception {
        List<JSONObject> received = new ArrayList<>();
        BootEventListenerProbe listener = new BootEventListenerProbe(received);
        GuestControl.listeners.add(listener);
        try {
            guest.agent.state(true, true);
            guest.agent.push(new JSONObject().put("n", 7));
            for (int i = 0; i < 300 && received.isEmpty(); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(1, received.size());
            assertEquals(7, received.get(0).getInt("n"));
            assertTrue(GuestControl.active);
            assertTrue(GuestControl.hasConnectedClient);
        } finally {
            GuestControl.listeners.remove(listener);
        }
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
        for (int i = 0; i < 300 && GuestControl.connected; i++) Thread.sleep(10);
        assertFalse(GuestControl.connected);
        try {
            GuestControl.request(new JSONObject(), -1, 2000);
            fail();
        } catch (IOException notConnected) {
            assertTrue(GuestControl.pending.isEmpty());
        }
    }

    static final class BootEventListenerProbe implements unnamed.BootEventListener {
        final List<JSONObject> received;

        BootEventListenerProbe(List<JSONObject> received) {
            this.received = received;
        }

        @Override
        public void onGuestMessage(JSONObject message) {
            received.add(message);
        }
    }
}
