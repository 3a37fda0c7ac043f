/*
 * Drives DisplayActivity against a simulated guest. Before each test, a GuestLaunch is started and
 * connected, then the activity is built with a plain intent and given window focus; after each
 * test the guest is closed. ShadowDisplayBridge records what the activity forwards. The tests
 * cover the loading overlay, touch and back input, messages pushed by the guest agent, and the
 * stop button shutting the guest down.
 */
package com.dalbelix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.GuestLaunch.await;

import android.app.Application;
import android.content.Intent;
import android.net.ShadowLocalSocket;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.dalbelix.app.runtime.ShadowDisplayBridge;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import unnamed.GuestLaunch;
import unnamed.StringDecoder;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.dalbelix.app.runtime", "com.dalbelix.app.hardware"},
        shadows = {ShadowDisplayBridge.class, ShadowLocalSocket.class})
public class DisplayActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private GuestLaunch guest;
    private ActivityController<DisplayActivity> controller;
    private DisplayActivity activity;

    @Before
    public void open() throws Exception {
        guest = new GuestLaunch(app);
        // Waiting here means the guest connection is complete before the activity is created.
        guest.awaitConnected();
        controller = Robolectric.buildActivity(DisplayActivity.class, new Intent(app, DisplayActivity.class)).setup();
        controller.windowFocusChanged(true);
        activity = controller.get();
    }

    @After
    public void close() throws Exception {
        guest.close();
    }

    private void surfaceReady() {
        SurfaceHolder holder = activity.surfaceView.getHolder();
        // surfaceCreated is delivered by hand to every callback registered on Robolectric's fake
        // surface holder.
        for (SurfaceHolder.Callback callback : shadowOf(activity.surfaceView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    @Test
    public void loadingOverlayGivesWayToTheDisplayAndInputReachesTheGuest() throws Exception {
        View overlay = activity.findViewById(R.id.loading_overlay);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // The agent reports the desktop as shown before the surface arrives; with both in place,
        // the overlay must turn GONE, and the displayed guest id must match the launch token.
        guest.agent.desktopShown = true;
        surfaceReady();
        await(() -> overlay.getVisibility() == View.GONE);
        assertEquals(guest.launch.launchToken, activity.displayedGuestId);
        assertTrue(ShadowDisplayBridge.active);

        View display = activity.surfaceView;
        long now = SystemClock.uptimeMillis();
        // A touch at half the view width on the top edge must reach the guest at half the launch
        // width: down becomes "touch 0" and up "touch 1". For a 1280-wide launch, the first input
        // reads "touch 0 640 0".
        display.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, display.getWidth() / 2f, 0, 0));
        display.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, display.getWidth() / 2f, 0, 0));
        assertEquals("touch 0 " + guest.launch.width / 2 + " 0", ShadowDisplayBridge.input.get(0));
        assertEquals("touch 1 " + guest.launch.width / 2 + " 0", ShadowDisplayBridge.input.get(1));

        // Back is forwarded to the guest as the third recorded input.
        activity.onBackPressed();
        assertEquals("back", ShadowDisplayBridge.input.get(2));

        // A message pushed by the agent must lead to a "home" input, which is awaited because it
        // arrives asynchronously.
        guest.agent.push(new JSONObject().put(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "")));
        await(() -> ShadowDisplayBridge.input.contains("home"));
    }

    @Test
    public void stopButtonStopsTheGuestAndReturnsToMain() throws Exception {
        // The click must be handled, start MainActivity and finish this activity. Then the guest
        // process must exit, the runtime must report stopped, and the bridge handle must drop to
        // 0.
        assertTrue(activity.findViewById(R.id.loading_stop).performClick());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        await(() -> !guest.process.isAlive() && guest.runtime.runtimeStatus == R.string.runtime_stopped);
        assertEquals(0, ShadowDisplayBridge.handle);
    }
}
