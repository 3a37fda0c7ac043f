package com.dalbelix.app.hardware.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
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
    private static final long HANDLE = 41L;
    private Application app;
    private AudioManager audio;

    @Before
    public void setUp() {
        NativeLayer.reset();
        app = RuntimeEnvironment.getApplication();
        audio = app.getSystemService(AudioManager.class);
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
        HostAudioManager.clientSessionId = 0;
        FeatureFlags.activeFlags = 0;
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void guestPlaybackIsWrittenToTheAudioTrack() {
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> played.write(data, 0, data.length);
        ShadowAudioTrack.addAudioDataListener(listener);
        try {
            HostPcmBackend backend = HostPcmBackend.open(false, 0);
            assertNotNull(backend);
            ByteBuffer pcm = ByteBuffer.allocateDirect(1920);
            for (int i = 0; i < 1920; i++) pcm.put(i, (byte) i);
            assertEquals(1920, backend.transfer(pcm, 1920));
            assertNotNull(backend.position());
            backend.close();
            byte[] expected = new byte[1920];
            pcm.get(0, expected);
            assertArrayEquals(expected, played.toByteArray());
        } finally {
            ShadowAudioTrack.removeAudioDataListener(listener);
        }
    }

    @Test
    public void microphoneCaptureIsReadFromTheAudioRecord() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInDirectBuffer(ByteBuffer buffer, int size, boolean blocking) {
                for (int i = 0; i < size; i++) buffer.put(i, (byte) (7 * i));
                return size;
            }
        });
        HostPcmBackend backend = HostPcmBackend.open(true, 2);
        assertNotNull(backend);
        ByteBuffer pcm = ByteBuffer.allocateDirect(960);
        assertEquals(960, backend.transfer(pcm, 960));
        assertEquals((byte) 21, pcm.get(3));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(backend.record.getAudioSessionId(), HostAudioManager.clientSessionId);
        backend.close();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, HostAudioManager.clientSessionId);
    }

    private boolean lastCaptureAllowed() {
        shadowOf(Looper.getMainLooper()).idle();
        Object[] call = NativeLayer.last("nativeCaptureAllowed");
        assertEquals(HANDLE, call[1]);
        return (Boolean) call[2];
    }

    @Test
    public void captureIsAllowedOnlyWhileFlagWishPermissionAndUnmutedUnsilencedMicrophoneAllHold() {
        FeatureFlags.activeFlags = 1;
        shadowOf(app).grantPermissions("");
        HostAudioManager.setCaptureWanted(true);
        assertTrue(lastCaptureAllowed());

        audio.setMicrophoneMute(true);
        HostAudioManager.updateCaptureAllowed();
        assertFalse(lastCaptureAllowed());
        audio.setMicrophoneMute(false);

        HostAudioManager.recordingSession(77, true);
        assertTrue(lastCaptureAllowed());
        AudioFormat format = new AudioFormat.Builder().setSampleRate(48000).build();
        shadowOf(audio).setActiveRecordingConfigurations(Collections.singletonList(new AudioRecordingConfiguration(
                1, 77, 1, format, format, 1, app.getPackageName(), 1, true, 1,
                new AudioEffect.Descriptor[0], new AudioEffect.Descriptor[0])), true);
        assertFalse(lastCaptureAllowed());
        HostAudioManager.recordingSession(77, false);
        assertTrue(lastCaptureAllowed());

        shadowOf(app).denyPermissions("");
        HostAudioManager.updateCaptureAllowed();
        assertFalse(lastCaptureAllowed());
        shadowOf(app).grantPermissions("");
        FeatureFlags.activeFlags = 0;
        HostAudioManager.updateCaptureAllowed();
        assertFalse(lastCaptureAllowed());
        FeatureFlags.activeFlags = 1;
        HostAudioManager.setCaptureWanted(false);
        assertFalse(lastCaptureAllowed());

        HostAudioManager.releaseAll();
        NativeLayer.reset();
        HostAudioManager.setCaptureWanted(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(NativeLayer.last("nativeCaptureAllowed"));
    }

    @Test
    public void playbackDemandTakesFocusAndFocusChangesMapToGuestStates() {
        HostAudioManager.playbackDemand(HANDLE, 5L, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new Object[]{"nativeFocus", HANDLE, 5L, 1}, NativeLayer.last("nativeFocus"));
        AudioManager.OnAudioFocusChangeListener listener = shadowOf(audio).getLastAudioFocusRequest().listener;

        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(3, NativeLayer.last("nativeFocus")[3]);
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(1, NativeLayer.last("nativeFocus")[3]);
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertEquals(4, NativeLayer.last("nativeFocus")[3]);
        assertNull(HostAudioManager.focusRequest);
        assertNotNull(shadowOf(audio).getLastAbandonedAudioFocusRequest());

        int sent = NativeLayer.calls("nativeFocus").size();
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        HostAudioManager.playbackDemand(HANDLE, 5L, true);
        HostAudioManager.playbackDemand(HANDLE + 1, 6L, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(sent, NativeLayer.calls("nativeFocus").size());

        shadowOf(audio).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        HostAudioManager.playbackDemand(HANDLE, 8L, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new Object[]{"nativeFocus", HANDLE, 8L, 4}, NativeLayer.last("nativeFocus"));
        HostAudioManager.playbackDemand(HANDLE, 9L, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new Object[]{"nativeFocus", HANDLE, 9L, 0}, NativeLayer.last("nativeFocus"));
    }
}
