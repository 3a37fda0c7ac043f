/*
 * Drives HostClipboardManager through its private static onRequest entry point under Robolectric,
 * then checks the nativeComplete records that NativeLayer keeps and the host ClipboardManager.
 * setUp resets NativeLayer and sets the feature flags and the session handle. It then runs
 * StartServiceRunnable and calls updateState, and only after that reads the static instance;
 * tearDown clears those statics again. The request helper feeds each call from the previous
 * completion record and runs queued main-looper work after an optional clock advance. The
 * HiddenMimeTypes shadow lets a clip described by the empty MIME type match itself.
 */
package com.dalbelix.app.hardware.clipboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.os.Looper;

import com.dalbelix.app.hardware.HardwareManager;
import com.dalbelix.app.hardware.NativeLayer;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import unnamed.FeatureFlags;
import unnamed.StartServiceRunnable;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostClipboardManagerTest.HiddenMimeTypes.class)
public class HostClipboardManagerTest {
    /** MIME matching that also matches the hidden MIME type "" with itself, as the platform never does. */
    @Implements(ClipDescription.class)
    public static class HiddenMimeTypes {
        /**
         * Robolectric injects the ClipDescription being shadowed, so the loop below reads that
         * object's own MIME types.
         */
        @RealObject
        private ClipDescription description;

        @ForType(ClipDescription.class)
        interface Platform {
            @Direct
            boolean hasMimeType(String mimeType);
        }

        @Implementation
        protected boolean hasMimeType(String mimeType) {
            // The isEmpty test sits in the loop condition, so a non-empty query never loops and
            // goes straight to the platform. A description holding {""} queried with "" returns
            // true at index 0.
            for (int i = 0; mimeType.isEmpty() && i < description.getMimeTypeCount(); i++) {
                if (description.getMimeType(i).isEmpty()) return true;
            }
            return reflector(Platform.class, description).hasMimeType(mimeType);
        }
    }

    /**
     * Serves as the session handle and as the handle every default request carries; a request
     * carrying HANDLE + 1 is answered with -107.
     */
    private static final long HANDLE = 61L;
    private final Application app = RuntimeEnvironment.getApplication();
    private final ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
    private HostClipboardManager manager;

    @Before
    public void setUp() {
        NativeLayer.reset();
        FeatureFlags.activeFlags = 8;
        HardwareManager.sessionHandle = HANDLE;
        new StartServiceRunnable((byte) 0, HANDLE, app).run();
        HostClipboardManager.updateState(true, true);
        manager = HostClipboardManager.instance;
    }

    @After
    public void tearDown() {
        HardwareManager.sessionHandle = 0;
        HostClipboardManager.instance = null;
        FeatureFlags.activeFlags = 0;
    }

    /**
     * Copies elements 4 and 5 of the last completion record (0 when nothing has completed yet)
     * into the new request and passes 9 as the second argument. It then advances the clock by
     * delayMs before idling the main looper, so work posted by onRequest sees that delay. It
     * returns the newest completion, whose slots 7, 8 and 9 the callers check.
     */
    private Object[] request(long handle, long generation, int operation, int flags, byte[] text, long delayMs) {
        Object[] last = NativeLayer.last("nativeComplete");
        ReflectionHelpers.callStaticMethod(HostClipboardManager.class, "onRequest",
                ClassParameter.from(long.class, handle), ClassParameter.from(long.class, 9L),
                ClassParameter.from(long.class, generation), ClassParameter.from(long.class, last == null ? 0L : last[4]),
                ClassParameter.from(long.class, last == null ? 0L : last[5]), ClassParameter.from(int.class, operation),
                ClassParameter.from(int.class, flags),
                ClassParameter.from(byte[].class, text));
        ShadowSystemClock.advanceBy(Duration.ofMillis(delayMs));
        shadowOf(Looper.getMainLooper()).idle();
        return NativeLayer.last("nativeComplete");
    }

    /**
     * Default request: current generation, UTF-8 text, no delay.
     */
    private Object[] request(int operation, int flags, String text) {
        return request(HANDLE, manager.generation, operation, flags, text.getBytes(StandardCharsets.UTF_8), 0);
    }

    @Test
    public void guestTextReachesTheHostClipboardAndHostTextReachesTheGuest() {
        // Operation 1 is answered with 16 in slot 7 before any text moves.
        assertEquals(16, request(1, 0, "")[7]);
        Object[] written = request(4, 0, "from guest \u00e9");
        assertArrayEquals(new Object[]{16, 0}, new Object[]{written[7], written[9]});
        assertEquals("from guest \u00e9", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // This description carries the empty MIME type, which only the HiddenMimeTypes shadow
        // matches against itself. The read then answers 17, while the text/plain clip in the next
        // method is answered 20.
        clipboard.setPrimaryClip(new ClipData(new ClipDescription("", new String[]{""}), new ClipData.Item("from host")));
        Object[] read = request(3, 0, "");
        assertArrayEquals(new Object[]{17, 0}, new Object[]{read[7], read[9]});
        assertArrayEquals("from host".getBytes(StandardCharsets.UTF_8), (byte[]) read[8]);
    }

    @Test
    public void requestsAreAnsweredWithErrorCodesWhenStaleLateUnknownOrNotListening() {
        clipboard.setPrimaryClip(ClipData.newPlainText("", "plain"));
        assertEquals(16, request(1, 0, "")[7]);
        assertEquals(20, request(3, 0, "")[7]);
        // Operation 4 with flags 2 and no text completes with 0 and leaves the host clipboard
        // without a primary clip.
        assertEquals(0, request(4, 2, "")[9]);
        assertFalse(clipboard.hasPrimaryClip());
        assertEquals(18, request(2, 0, "")[7]);
        assertEquals(-22, request(7, 0, "")[9]);
        // Each request changes one field from the default. Another handle gives -107, a generation
        // one behind gives -116, and a lone 0xC3 byte, an incomplete UTF-8 sequence, gives -5.
        assertEquals(-107, request(HANDLE + 1, manager.generation, 3, 0, new byte[0], 0)[9]);
        assertEquals(-116, request(HANDLE, manager.generation - 1, 3, 0, new byte[0], 0)[9]);
        assertEquals(-5, request(HANDLE, manager.generation, 4, 0, new byte[]{(byte) 0xC3}, 0)[9]);

        // When 800 ms pass before the looper runs, the read completes with -110. A write sent
        // after a further 300 ms gets -110 as well.
        assertEquals(-110, request(HANDLE, manager.generation, 3, 0, new byte[0], 800)[9]);
        ShadowSystemClock.advanceBy(Duration.ofMillis(300));
        assertEquals(-110, request(4, 0, "late")[9]);

        // With pendingRequests at 16 a read is refused with -16. The counter is put back to 0 so
        // the later requests fail only for their own cause.
        HostClipboardManager.pendingRequests.set(16);
        assertEquals(-16, request(3, 0, "")[9]);
        HostClipboardManager.pendingRequests.set(0);

        // A locked keyguard, updateState(true, false) and cleared feature flags each give -13
        // alone, because each is undone before the next one is set.
        shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        assertEquals(-13, request(3, 0, "")[9]);
        shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(false);
        HostClipboardManager.updateState(true, false);
        assertEquals(-13, request(3, 0, "")[9]);
        HostClipboardManager.updateState(true, true);
        FeatureFlags.activeFlags = 0;
        assertEquals(-13, request(3, 0, "")[9]);
    }
}
