/*
 * Wraps one Android PCM stream at 48 kHz, 16-bit: mono AudioRecord capture or stereo AudioTrack
 * playback. open builds and starts exactly one of record or track and returns null on failure.
 * transfer moves data without blocking, and position reports a frame clock. close stops and
 * releases the stream. Capture sessions are reported to HostAudioManager as active after recording
 * starts and as inactive on close.
 */
package com.dalbelix.app.hardware.audio;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTimestamp;
import android.media.AudioTrack;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import unnamed.StringDecoder;

// Owns one Android PCM session in either playback (AudioTrack) or capture (AudioRecord) mode.
public final class HostPcmBackend {
    public final AudioTimestamp timestamp = new AudioTimestamp();
    /**
     * Reused on every position call: [0] frame position, [1] time in nanoseconds, [2] 1 for a
     * framework timestamp or 0 for the head-position fallback, [3] playback underrun count.
     */
    public final long[] positionBuffer = new long[4];
    public android.media.AudioTrack track;
    public AudioRecord record;
    public long lastPlaybackHead;
    /**
     * Adds 2^32 for each wrap of the 32-bit head. For example, last head 0xFFFFFF00 followed by
     * raw 16 raises the offset to 2^32, giving a position of 2^32 + 16.
     */
    public long headWrapOffset;

    /**
     * The capture session is reported inactive before stopping, and stop or pause failures are
     * ignored so that release still runs.
     */
    public void close() {
        if (record != null) {
            HostAudioManager.recordingSession(record.getAudioSessionId(), false);
            try {
                record.stop();
            } catch (RuntimeException ignored) {
            }
            record.release();
            record = null;
        }

        if (track != null) {
            try {
                track.pause();
                track.flush();
            } catch (RuntimeException ignored) {
            }
            track.release();
            track = null;
        }
    }

    /**
     * Tries the capture timestamp, then the playback timestamp, then the playback head. Returns
     * null when there is no track and no capture timestamp, or on any RuntimeException. The same
     * array is returned each time, so callers must copy it before calling again.
     */
    public long[] position() {
        long[] position = positionBuffer;

        try {
            // Preset to 1, so both timestamp paths report 1; only the head fallback writes 0.
            position[2] = 1;
            // Negative underrun results are clamped to 0.
            position[3] = track != null ? Math.max(0, track.getUnderrunCount()) : 0L;

            AudioRecord capture = record;
            if (capture != null && capture.getTimestamp(timestamp, AudioTimestamp.TIMEBASE_MONOTONIC) == AudioRecord.SUCCESS) {
                position[0] = timestamp.framePosition;
                position[1] = timestamp.nanoTime;
                return position;
            }

            AudioTrack playback = track;
            if (playback != null && playback.getTimestamp(timestamp)) {
                position[0] = timestamp.framePosition;
                position[1] = timestamp.nanoTime;
                return position;
            }

            if (track == null) {
                return null;
            }

            // The playback head is an unsigned 32-bit counter; track wrap-arounds.
            long rawHead = Integer.toUnsignedLong(track.getPlaybackHeadPosition());
            if (rawHead < lastPlaybackHead) {
                headWrapOffset += 1L << 32;
            }
            lastPlaybackHead = rawHead;
            position[0] = headWrapOffset + rawHead;
            position[1] = System.nanoTime();
            position[2] = 0;
            return position;
        } catch (RuntimeException ignored) {
        }

        return null;
    }

    /**
     * The same count is used as the buffer limit and as the size argument to read or write.
     * Capture takes priority over playback. The result is the framework's count or negative error,
     * or ERROR_INVALID_OPERATION when neither stream exists or a RuntimeException occurs.
     */
    public int transfer(ByteBuffer buffer, int frameCount) {
        try {
            ((Buffer) buffer).clear();
            ((Buffer) buffer).limit(frameCount);
            if (record != null) {
                return record.read(buffer, frameCount, AudioRecord.READ_NON_BLOCKING);
            }
            if (track != null) {
                return track.write(buffer, frameCount, android.media.AudioTrack.WRITE_NON_BLOCKING);
            }
        } catch (RuntimeException e) {
            android.util.Log.w(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), e);
        }

        return AudioTrack.ERROR_INVALID_OPERATION;
    }

    public static HostPcmBackend open(boolean capture, int audioSource) {
        HostPcmBackend backend = new HostPcmBackend();
        int channelMask = capture ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_OUT_STEREO;

        try {
            AudioFormat format = new AudioFormat.Builder()
                    .setSampleRate(48000)
                    .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                    .setChannelMask(channelMask)
                    .build();

            if (capture) {
                int minimum = AudioRecord.getMinBufferSize(48000, channelMask, AudioFormat.ENCODING_PCM_16BIT);
                // 96000 bytes is one second of 48 kHz 16-bit mono (48000 × 2); larger or
                // non-positive minimums give null.
                if (minimum <= 0 || minimum > 96000) {
                    return null;
                }

                // Values 1 to 3 select specific sources; anything else, including 0 or negatives,
                // falls back to MIC.
                int source = switch (audioSource) {
                    case 1 -> android.media.MediaRecorder.AudioSource.CAMCORDER;
                    case 2 -> android.media.MediaRecorder.AudioSource.VOICE_RECOGNITION;
                    case 3 -> android.media.MediaRecorder.AudioSource.VOICE_COMMUNICATION;
                    default -> android.media.MediaRecorder.AudioSource.MIC;
                };

                backend.record = new AudioRecord.Builder()
                        .setAudioSource(source)
                        .setAudioFormat(format)
                        .setBufferSizeInBytes(Math.max(minimum, 5760))
                        .build();
                // These state checks throw so that failure takes the catch path, which logs and
                // closes.
                if (backend.record.getState() != AudioRecord.STATE_INITIALIZED) {
                    throw new IllegalStateException(StringDecoder.decode(new byte[]{}, ""));
                }
                backend.record.startRecording();
                if (backend.record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                    throw new IllegalStateException(StringDecoder.decode(new byte[]{}, ""));
                }
                // Reported only after recording is confirmed to be running.
                HostAudioManager.recordingSession(backend.record.getAudioSessionId(), true);
            } else {
                int minimum = AudioTrack.getMinBufferSize(48000, channelMask, AudioFormat.ENCODING_PCM_16BIT);
                // 192000 bytes is one second of 48 kHz 16-bit stereo (48000 × 2 × 2).
                if (minimum <= 0 || minimum > 192000) {
                    return null;
                }

                AudioAttributes attributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build();
                backend.track = new AudioTrack.Builder()
                        .setAudioAttributes(attributes)
                        .setAudioFormat(format)
                        .setTransferMode(AudioTrack.MODE_STREAM)
                        .setBufferSizeInBytes(Math.max(minimum, 7680))
                        .setPerformanceMode(AudioTrack.PERFORMANCE_MODE_LOW_LATENCY)
                        .build();
                if (backend.track.getState() != AudioTrack.STATE_INITIALIZED) {
                    throw new IllegalStateException(StringDecoder.decode(new byte[]{}, ""));
                }
                backend.track.play();
            }

            return backend;
        } catch (SecurityException e) {
            android.util.Log.w(StringDecoder.decode(new byte[]{}, ""), new StringBuilder(StringDecoder.decode(new byte[]{}, "")).append(capture).toString(), e);
        } catch (RuntimeException e) {
            android.util.Log.w(StringDecoder.decode(new byte[]{}, ""), new StringBuilder(StringDecoder.decode(new byte[]{}, "")).append(capture).toString(), e);
        }
        // Releases whatever was already built before the failure.
        backend.close();
        return null;
    }
}
