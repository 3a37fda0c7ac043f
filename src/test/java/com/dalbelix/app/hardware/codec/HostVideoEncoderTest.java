/*
 * Checks HostVideoEncoder's queue, pump, end, requestSyncFrame and close against Robolectric's
 * MediaCodec, reading what reaches the guest from NativeLayer's nativeOutput records. setUp builds
 * the encoder for handle 3 at 320x240 and places a configured, started AVC encoder in its codec
 * field, since create returns null here.
 */
package com.dalbelix.app.hardware.codec;

import static org.junit.Assert.*;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.dalbelix.app.hardware.NativeLayer;

import java.nio.ByteBuffer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HostVideoEncoderTest {
    private HostVideoEncoder encoder;

    @Before
    public void setUp() throws Exception {
        NativeLayer.reset();
        encoder = new HostVideoEncoder(3L, 320, 240);
        encoder.codec = MediaCodec.createByCodecName("encoder");
        encoder.codec.configure(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 320, 240), null, null,
                MediaCodec.CONFIGURE_FLAG_ENCODE);
        encoder.codec.start();
    }

    @Test
    public void encodedFrameIsHandedToTheGuestAsFarAsRobolectricsCodecGoes() {
        assertNull(HostVideoEncoder.create(3L, new int[]{320, 240, 30, 1_000_000, 1, 0, 0, 0}));
        // A 320x240 4:2:0 frame is 115200 bytes, and queue answers it with -5. The input buffer it
        // dequeued is then filled and queued by hand, and the index is reset to -1 because that
        // buffer has already been queued.
        assertEquals(-5, encoder.queue(ByteBuffer.allocateDirect(320 * 240 * 3 / 2), 1000L));
        encoder.codec.getInputBuffer(encoder.inputBufferIndex).put(new byte[]{1, 2, 3});
        encoder.codec.queueInputBuffer(encoder.inputBufferIndex, 0, 3, 1L, 0);
        encoder.inputBufferIndex = -1;
        assertEquals(-5, encoder.pump());
        assertEquals(0, encoder.pump());
        // The payload arrives stamped 1000, the time given to queue, not the 1 queued on the
        // codec.
        assertArrayEquals(new Object[]{"nativeOutput", 3L, new byte[]{1, 2, 3}, 1000L, 0}, NativeLayer.last("nativeOutput"));
    }

    @Test
    public void endOfStreamIsHandedOnOnceAndLaterCallsAreRefused() {
        assertEquals(0, encoder.requestSyncFrame());
        // end returns 0 even when called twice. The single end-of-stream output has no bytes, time
        // 0 and flag 4, MediaCodec's end-of-stream flag. After end, queue and requestSyncFrame are
        // refused with -22, and after close pump and end are refused too.
        assertEquals(0, encoder.end());
        assertEquals(0, encoder.end());
        assertEquals(-5, encoder.pump());
        assertEquals(0, encoder.pump());
        assertArrayEquals(new Object[]{"nativeOutput", 3L, new byte[0], 0L, 4}, NativeLayer.last("nativeOutput"));
        assertEquals(-22, encoder.queue(ByteBuffer.allocateDirect(8), 1L));
        assertEquals(-22, encoder.requestSyncFrame());
        encoder.close();
        assertEquals(-22, encoder.pump());
        assertEquals(-22, encoder.end());
    }
}
