/*
 * Tests HostAudioManager and HostPcmBackend against Robolectric's audio shadows, reading native
 * calls back from NativeLayer. setUp fills HostAudioManager's static fields by hand and registers
 * its recording callback. tearDown releases everything and clears the flags and the record source,
 * because that state is static and outlives a single test. Work posted to the main looper reaches
 * NativeLayer only once idle runs it, so the helpers idle before reading the last recorded call.
 */
package com.dalbelix.app.hardware.audio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecordingConfiguration;
import android.media.audiofx.AudioEffect;
import android.os.Looper;

import com.dalbelix.app.hardware.NativeLayer;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import unnamed.FeatureFlags;

@RunWith(RobolectricTestRunner.class)
public class HostAudioManagerTest {
    /**
     * Handle expected as the first argument of the recorded native calls the helpers check.
     */
    private static final long HANDLE = 41L;
    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager audio = app.getSystemService(AudioManager.class);

    @Before
    public void setUp() {
        NativeLayer.reset();
        HostAudioManager.nativeHandle = HANDLE;
        HostAudioManager.appContext = app;
        HostAudioManager.audioManager = audio;
        HostAudioManager.running = true;
        audio.registerAudioRecordingCallback(HostAudioManager.recordingCallback, HostAudioManager.mainHandler);
        HostAudioManager.callbackRegistered = true;
    }

    @After
    public void tearDown() {
        HostAudioManager.releaseAll();
        HostAudioManager.captureWanted = false;
        FeatureFlags.activeFlags = 0;
        ShadowAudioRecord.clearSource();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void guestPlaybackIsWrittenToTheAudioTrack() {
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        // The listener collects the bytes the AudioTrack shadow receives, so the played output can
        // be compared byte for byte with the input.
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> played.write(data, 0, data.length);
        ShadowAudioTrack.addAudioDataListener(listener);
        HostPcmBackend backend = HostPcmBackend.open(false, 0);
        ByteBuffer pcm = ByteBuffer.allocateDirect(1920);
        // Each byte holds the low eight bits of its index, so the 1920 bytes are not uniform and a
        // lost or reordered chunk would show.
        for (int i = 0; i < 1920; i++) pcm.put(i, (byte) i);
        assertEquals(1920, backend.transfer(pcm, 1920));
        assertNotNull(backend.position());
        backend.close();
        ShadowAudioTrack.removeAudioDataListener(listener);
        byte[] expected = new byte[1920];
        pcm.get(0, expected);
        assertArrayEquals(expected, played.toByteArray());
    }

    @Test
    public void microphoneCaptureIsReadFromTheAudioRecord() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInDirectBuffer(ByteBuffer buffer, int size, boolean blocking) {
                // The source fills each byte with seven times its index, so byte 3 reads 21.
                for (int i = 0; i < size; i++) buffer.put(i, (byte) (7 * i));
                return size;
            }
        });
        HostPcmBackend backend = HostPcmBackend.open(true, 2);
        ByteBuffer pcm = ByteBuffer.allocateDirect(960);
        assertEquals(960, backend.transfer(pcm, 960));
        assertEquals((byte) 21, pcm.get(3));
        // The capture session id reaches clientSessionId only after the posted update runs, and
        // closing the backend sets it back to 0 the same way.
        idle();
        assertEquals(backend.record.getAudioSessionId(), HostAudioManager.clientSessionId);
        backend.close();
        idle();
        assertEquals(0, HostAudioManager.clientSessionId);
    }

    /**
     * Applies a change, asks for a recompute and runs the posted work. It then checks that the
     * last nativeCaptureAllowed call went to HANDLE and returns its allowed flag.
     */
    private boolean captureAllowed(Runnable change) {
        change.run();
        HostAudioManager.updateCaptureAllowed();
        idle();
        Object[] call = NativeLayer.last("nativeCaptureAllowed");
        assertEquals(HANDLE, call[1]);
        return (Boolean) call[2];
    }

    @Test
    public void captureIsAllowedOnlyWithFlagWishPermissionAndAnOpenMicrophone() {
        // Starting from an allowed state, each step changes one condition. A muted microphone, a
        // recording configuration for session 77 with its silenced flag set, a denied permission,
        // a cleared flag or a withdrawn wish each turns capture off. Undoing the mute or reporting
        // session 77 as stopped turns it back on.
        FeatureFlags.activeFlags = 1;
        assertTrue(captureAllowed(() -> {
            shadowOf(app).grantPermissions("");
            HostAudioManager.setCaptureWanted(true);
        }));
        assertFalse(captureAllowed(() -> audio.setMicrophoneMute(true)));
        assertTrue(captureAllowed(() -> audio.setMicrophoneMute(false)));
        HostAudioManager.recordingSession(77, true);
        AudioFormat format = new AudioFormat.Builder().setSampleRate(48000).build();
        assertFalse(captureAllowed(() -> shadowOf(audio).setActiveRecordingConfigurations(Collections.singletonList(
                new AudioRecordingConfiguration(1, 77, 1, format, format, 1, "", 1, true, 1,
                        new AudioEffect.Descriptor[0], new AudioEffect.Descriptor[0])), true)));
        assertTrue(captureAllowed(() -> HostAudioManager.recordingSession(77, false)));
        assertFalse(captureAllowed(() -> shadowOf(app).denyPermissions("")));
        assertFalse(captureAllowed(() -> {
            shadowOf(app).grantPermissions("");
            FeatureFlags.activeFlags = 0;
        }));
        assertFalse(captureAllowed(() -> {
            FeatureFlags.activeFlags = 1;
            HostAudioManager.setCaptureWanted(false);
        }));
        // releaseAll sends a final false, and after that a new capture wish sends nothing.
        HostAudioManager.releaseAll();
        assertFalse((Boolean) NativeLayer.last("nativeCaptureAllowed")[2]);
        NativeLayer.reset();
        HostAudioManager.setCaptureWanted(true);
        idle();
        assertNull(NativeLayer.last("nativeCaptureAllowed"));
    }

    private Object[] focus(long handle, long time, boolean active) {
        HostAudioManager.playbackDemand(handle, time, active);
        idle();
        return NativeLayer.last("nativeFocus");
    }

    @Test
    public void playbackDemandTakesFocusAndFocusChangesMapToGuestStates() {
        // Demand at time 5 takes focus and reports state 1. Focus changes then map duck and
        // transient loss to 3, gain to 1 and loss to 4.
        assertArrayEquals(new Object[]{"nativeFocus", HANDLE, 5L, 1}, focus(HANDLE, 5L, true));
        AudioManager.OnAudioFocusChangeListener listener = shadowOf(audio).getLastAudioFocusRequest().listener;
        int[][] changes = {{AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK, 3}, {AudioManager.AUDIOFOCUS_GAIN, 1},
                {AudioManager.AUDIOFOCUS_LOSS_TRANSIENT, 3}, {AudioManager.AUDIOFOCUS_LOSS, 4}};
        for (int[] change : changes) {
            listener.onAudioFocusChange(change[0]);
            assertEquals(change[1], NativeLayer.last("nativeFocus")[3]);
        }
        // By this point an abandoned focus request has been recorded.
        assertNotNull(shadowOf(audio).getLastAbandonedAudioFocusRequest());
        // After the loss, a gain callback and new demand, even from another handle, send no focus
        // call.
        int sent = NativeLayer.calls("nativeFocus").size();
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        focus(HANDLE, 5L, true);
        focus(HANDLE + 1, 6L, true);
        assertEquals(sent, NativeLayer.calls("nativeFocus").size());
        // A refused focus request reports state 4 at once, and ending demand reports 0.
        shadowOf(audio).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        assertArrayEquals(new Object[]{"nativeFocus", HANDLE, 8L, 4}, focus(HANDLE, 8L, true));
        assertArrayEquals(new Object[]{"nativeFocus", HANDLE, 9L, 0}, focus(HANDLE, 9L, false));
    }
}
