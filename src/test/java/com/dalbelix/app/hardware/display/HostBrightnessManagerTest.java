/*
 * Checks that HostBrightnessManager sets a guest level on the DisplayActivity window only when the
 * token, the level and the guest on screen all match. setUp seeds pendingBrightness for guest
 * "vm1" with TOKEN and binds the session. brightness() calls accept, runs the main looper so the
 * posted change takes effect, then reads the window's screenBrightness.
 */
package com.dalbelix.app.hardware.display;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalbelix.app.DisplayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.NamedTimestamp;

@RunWith(RobolectricTestRunner.class)
public class HostBrightnessManagerTest {
    private static final long TOKEN = 71L;
    private DisplayActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(DisplayActivity.class).get();
        HostBrightnessManager.pendingBrightness = new NamedTimestamp("vm1", TOKEN, -1);
        HostBrightnessManager.updateSession(activity, "vm1", true, true);
    }

    @After
    public void tearDown() {
        HostBrightnessManager.pendingBrightness = null;
        HostBrightnessManager.currentSession = null;
    }

    private float brightness(long token, int value) {
        HostBrightnessManager.accept(token, value);
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getWindow().getAttributes().screenBrightness;
    }

    @Test
    public void guestBrightnessIsSetOnTheDisplayWindow() {
        // Levels map as value / 255, so 128 gives exactly 128/255 and 255 gives 1.
        assertEquals(128 / 255f, brightness(TOKEN, 128), 0f);
    }

    @Test
    public void brightnessNeedsTheLaunchTokenAValidLevelAndTheSameGuestOnScreen() {
        float original = activity.getWindow().getAttributes().screenBrightness;
        // A wrong token and levels outside 0..255 are refused at once with false.
        assertFalse(HostBrightnessManager.accept(TOKEN + 1, 10));
        assertFalse(HostBrightnessManager.accept(TOKEN, 256));
        assertFalse(HostBrightnessManager.accept(TOKEN, -1));
        assertEquals(1f, brightness(TOKEN, 255), 0f);
        // Clearing the last flag restores the window's own value. Setting it again reapplies the
        // last accepted level of 1.
        HostBrightnessManager.updateSession(activity, "vm1", true, false);
        assertEquals(original, activity.getWindow().getAttributes().screenBrightness, 0f);
        HostBrightnessManager.updateSession(activity, "vm1", true, true);
        assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0f);
        // When the pending guest is changed to "vm2" while "vm1" is on screen, the window returns
        // to its original value instead of 40/255.
        HostBrightnessManager.pendingBrightness = new NamedTimestamp("vm2", TOKEN, -1);
        assertEquals(original, brightness(TOKEN, 40), 0f);
    }
}
