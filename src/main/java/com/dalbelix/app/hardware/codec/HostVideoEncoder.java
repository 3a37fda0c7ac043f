/*
 * Wraps one Android MediaCodec video encoder that takes raw I420 frames and hands encoded output
 * to native code. create walks the candidates from findEncoders until one configures, starts and
 * exposes a three-plane input image. After that, queue copies frames in through nativeCopyInput,
 * end queues the end-of-stream marker, pump drains output to nativeOutput, and close releases the
 * codec. The held input and output buffer indices (-1 when none is held) carry over between calls,
 * so a call that stops early can retry the same buffer. configBuffer carries codec configuration
 * taken from a format change until pump sends it ahead of any later output, and describe
 * separately reports camera resolutions that some encoder accepts.
 */
package com.dalbelix.app.hardware.codec;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.dalbelix.app.hardware.camera.HostCameraManager;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;

import unnamed.CodecRegistry;
import unnamed.StringDecoder;
import unnamed.CodecSortKey;
import unnamed.WindowInsetsApplier;

/**
 * MediaCodec video encoder fed with flexible YUV 4:2:0 input images.
 * <p>
 * Every suitable encoder is tried in ranked order; a platform exception means that candidate
 * cannot take the request and the next one is tried. Encoded output is handed to native code.
 */
public final class HostVideoEncoder implements AutoCloseable {
    /**
     * Result of describe, shared across instances; it is only set when at least one resolution was
     * found, and callers always get a clone so the cached array cannot be changed through them.
     */
    public static volatile int[] cachedDescription;
    /**
     * Pending codec configuration, a direct buffer flipped for reading; pump sends it before any
     * further output and clears it only after nativeOutput returns 0.
     */
    public ByteBuffer configBuffer;
    /**
     * Set once the configuration has reached native code; from then on, codec-config output
     * buffers from the codec are released without being forwarded.
     */
    public boolean configSent;
    public MediaCodec codec;
    /**
     * Presentation time in microseconds of the last queued frame, reused as the timestamp of the
     * end-of-stream buffer.
     */
    public long lastPresentationTime;
    public boolean endOfStream;
    /**
     * Three groups of four ints, one per plane in Y, U, V order: row stride, pixel stride, start
     * offset of the crop origin, and buffer limit.
     */
    public final int[] planeLayout = new int[12];
    /**
     * Reused for every dequeueOutputBuffer call; when an output is held for retry, its flags,
     * offset and size stay here until it is released.
     */
    public final MediaCodec.BufferInfo outputInfo = new MediaCodec.BufferInfo();
    /**
     * Index of a dequeued but not yet queued input buffer, or -1; create leaves one held, so the
     * first queue call needs no dequeue.
     */
    public int inputBufferIndex = -1;
    /**
     * Index of an output buffer that native code has not yet accepted, or -1.
     */
    public int outputBufferIndex = -1;
    public final long nativeHandle;
    public final int width;
    public final int height;

    static {
        StringDecoder.decode(new byte[]{}, "");
        StringDecoder.decode(new byte[]{}, "");
    }

    public HostVideoEncoder(long nativeHandle, int width, int height) {
        this.nativeHandle = nativeHandle;
        this.width = width;
        this.height = height;
    }

    /**
     * Collects every non-alias encoder that accepts flexible YUV 4:2:0 input, offers baseline or
     * constrained baseline, supports VBR and handles the given size at the given rate. The result
     * is ranked for create and describe.
     */
    public static ArrayList<MediaCodecInfo> findEncoders(int width, int height, int fps) {
        var list = new ArrayList<MediaCodecInfo>();
        for (var codec : CodecRegistry.CODEC_INFOS) {
            if (!codec.isEncoder()) continue;
            // Aliases are skipped on API 29 and later, where isAlias exists, so that the same
            // codec is not listed twice under two names.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && codec.isAlias()) continue;
            try {
                // getCapabilitiesForType throws IllegalArgumentException when the codec does not
                // handle the type; the catch below then skips that codec.
                var capabilities = codec.getCapabilitiesForType(StringDecoder.decode(new byte[]{}, ""));
                var flexibleInput = false;
                for (var format : capabilities.colorFormats) {
                    if (format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible) {
                        flexibleInput = true;
                    }
                }
                var supportsProfile = false;
                for (var profileLevel : capabilities.profileLevels) {
                    // Baseline or constrained baseline profile.
                    if (profileLevel.profile == MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline
                            || profileLevel.profile == MediaCodecInfo.CodecProfileLevel.AVCProfileConstrainedBaseline) {
                        supportsProfile = true;
                    }
                }
                // All four conditions must hold; for example, an encoder with flexible input and
                // baseline support that cannot reach 60 fps at 1920x1080 is dropped for that
                // request.
                if (flexibleInput && supportsProfile && capabilities.getEncoderCapabilities().isBitrateModeSupported(MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR)
                        && capabilities.getVideoCapabilities().areSizeAndRateSupported(width, height, fps)) {
                    list.add(codec);
                }
            } catch (final IllegalArgumentException ignored) {
            }
        }
        // Rank the candidates by two sort keys; the first is attempted first.
        list.sort(Comparator.comparing(new CodecSortKey((byte) 3))
                .thenComparing(new CodecSortKey((byte) 4)));
        // List.sort is stable, so candidates that tie on both keys keep their CodecRegistry order.
        return list;
    }

    /**
     * Configures and starts the first candidate encoder that accepts the requested format.
     *
     * @param params eight values: {@code [width, height, frame rate, requested bitrate, ...]}
     * @return {@code null} when the parameters are invalid or every candidate encoder rejects the
     * format.
     */
    public static HostVideoEncoder create(long nativeHandle, int[] params) {
        // Only params[0] through params[6] are read below, but exactly eight entries are required.
        if (params == null || params.length != 8) {
            return null;
        }
        // One wrapper is reused for every candidate; a failed attempt calls close, which clears
        // codec and both buffer indices before the next candidate is tried.
        var encoder = new HostVideoEncoder(nativeHandle, params[0], params[1]);
        for (var codecInfo : findEncoders(params[0], params[1], params[2])) {
            try {
                encoder.codec = MediaCodec.createByCodecName(codecInfo.getName());
                var format = MediaFormat.createVideoFormat(
                        StringDecoder.decode(new byte[]{}, ""), params[0], params[1]);
                var capabilities = codecInfo.getCapabilitiesForType(StringDecoder.decode(new byte[]{}, ""));
                format.setInteger(StringDecoder.decode(new byte[]{}, ""),
                        MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
                // Prefer baseline when offered, otherwise constrained baseline.
                var mediaProfile = MediaCodecInfo.CodecProfileLevel.AVCProfileConstrainedBaseline;
                for (var profileLevel : capabilities.profileLevels) {
                    if (profileLevel.profile == MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline) {
                        mediaProfile = profileLevel.profile;
                    }
                }
                // The profile entry is written only on API 30 and later; on older releases the
                // codec picks its own profile.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    format.setInteger(StringDecoder.decode(new byte[]{}, ""), mediaProfile);
                }
                format.setInteger(StringDecoder.decode(new byte[]{}, ""), 1);
                // The requested bitrate is clamped to the encoder's own legal range.
                format.setInteger(StringDecoder.decode(new byte[]{}, ""), capabilities.getVideoCapabilities().getBitrateRange().clamp(params[3]));
                format.setInteger(StringDecoder.decode(new byte[]{}, ""), params[2]);
                // params[4], params[5] and params[6] are passed through unchanged as integer
                // format entries.
                format.setInteger(StringDecoder.decode(new byte[]{}, ""), params[4]);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    format.setInteger(StringDecoder.decode(new byte[]{}, ""), 0);
                }
                format.setInteger(StringDecoder.decode(new byte[]{}, ""), params[5]);
                format.setInteger(StringDecoder.decode(new byte[]{}, ""), params[6]);
                format.setInteger(StringDecoder.decode(new byte[]{}, ""), 3);
                format.setInteger(StringDecoder.decode(new byte[]{}, ""), 0);
                encoder.codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                encoder.codec.start();
                // Waits up to 100000 microseconds for an input buffer; the index is kept so that
                // the first queue call can use it.
                encoder.inputBufferIndex = encoder.codec.dequeueInputBuffer(100000);
                if (encoder.inputBufferIndex < 0) {
                    throw new IllegalStateException(StringDecoder.decode(new byte[]{}, ""));
                }
                // Reject the candidate now unless it exposes a three-plane input image.
                try (var image = encoder.codec.getInputImage(encoder.inputBufferIndex)) {
                    // queue needs exactly three planes to fill Y, U and V separately; rejecting
                    // the codec here lets the loop move on to another candidate.
                    if (image == null || image.getPlanes().length != 3) {
                        throw new IllegalStateException(StringDecoder.decode(new byte[]{}, ""));
                    }
                }
                Log.i(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "")
                        + codecInfo.getName() + StringDecoder.decode(new byte[]{}, "") + params[0]
                        + StringDecoder.decode(new byte[]{}, "") + params[1]);
                return encoder;
            } catch (final IOException | RuntimeException exception) {
                Log.w(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "")
                        + codecInfo.getName(), exception);
                encoder.close();
            }
        }
        // Reached when findEncoders returns nothing or every candidate failed.
        return null;
    }

    /**
     * @return {@code [count, 0, width, height, 1, rate, width, height, 1, rate, ...]} for up to 32
     * camera resolutions that at least one encoder accepts. A non-empty result is cached.
     */
    public static int[] describe() {
        // The volatile field is read once, so the null check and the clone use the same array.
        var cached = cachedDescription;
        if (cached != null) {
            return cached.clone();
        }
        var camera = HostCameraManager.describe();
        var resolutions = new LinkedHashMap<String, int[]>();
        // At most the first two camera streams are scanned, each occupying 268 ints of the camera
        // description.
        var streamCount = Math.min(camera[0], 2);
        for (var stream = 0; stream < streamCount; stream++) {
            var base = stream * 268;
            // For each stream, the mode count sits at offset 12 and four-int mode entries start at
            // offset 14, capped at 32 modes per stream.
            var modes = Math.min(camera[base + 12], 32);
            for (var mode = 0; mode < modes; mode++) {
                // For example, mode 2 of stream 1 starts at 268 + 14 + 2 * 4 = 290, giving width
                // at 290, height at 291 and rate at 293.
                var fmt = base + 14 + mode * 4;
                var width = camera[fmt];
                var height = camera[fmt + 1];
                var rate = camera[fmt + 3];
                // Degenerate sizes and rates are dropped before findEncoders is asked, and so is
                // any mode that no encoder can take.
                if (width < 2 || height < 2 || rate < 1 || findEncoders(width, height, rate).isEmpty()) {
                    continue;
                }
                var key = width + StringDecoder.decode(new byte[]{}, "") + height;
                // Keep the highest frame rate per resolution.
                var previous = resolutions.get(key);
                // LinkedHashMap keeps first-seen order, and put on an existing key does not move
                // it, so a faster rate found later replaces the entry in place.
                if (previous == null || previous[3] < rate) {
                    resolutions.put(key, new int[] {
                            width, height, 1, rate
                    });
                }
            }
        }
        // Two header ints then 32 four-int slots; the third resolution, for instance, goes to
        // indices 10 through 13, and out[0] counts the filled slots.
        var out = new int[2 + 32 * 4];
        for (var resolution : resolutions.values()) {
            if (out[0] == 32) {
                break;
            }
            System.arraycopy(resolution, 0, out,
                    2 + out[0] * 4, 4);
            out[0]++;
        }
        if (out[0] > 0) {
            // An empty result is not cached, so a later call scans the cameras again.
            cachedDescription = out.clone();
        }
        return out;
    }

    /**
     * Joins two byte buffers from the output format into one direct buffer for pump to send. For
     * example, 25 and 8 remaining bytes give a 33-byte configBuffer.
     */
    public final void storeConfig(MediaFormat format) {
        var firstConfig = format.getByteBuffer(StringDecoder.decode(new byte[]{}, ""));
        var secondConfig = format.getByteBuffer(StringDecoder.decode(new byte[]{}, ""));
        var length = (firstConfig == null ? 0 : firstConfig.remaining()) + (secondConfig == null ? 0 : secondConfig.remaining());
        // A total of zero or more than 65536 bytes goes to
        // WindowInsetsApplier.throwIllegalArgument; if that call returns, configBuffer keeps its
        // old value.
        if (length == 0 || length > 65536) {
            WindowInsetsApplier.throwIllegalArgument(StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        configBuffer = ByteBuffer.allocateDirect(length);
        if (firstConfig != null) {
            // duplicate() copies the bytes without moving the position of the buffer held by the
            // format.
            configBuffer.put(firstConfig.duplicate());
        }
        if (secondConfig != null) {
            configBuffer.put(secondConfig.duplicate());
        }
        // flip sets the limit to the bytes written and the position to zero, so pump sends exactly
        // length bytes.
        configBuffer.flip();
    }

    /**
     * Stops and releases the encoder; a failed release is logged.
     */
    @Override
    public void close() {
        // Fields are cleared before the codec is stopped, so a second close, or any other method
        // called after it, finds codec null and does nothing.
        var toClose = codec;
        codec = null;
        outputBufferIndex = -1;
        inputBufferIndex = -1;
        if (toClose != null) {
            try {
                // A stop failure is ignored so that release still runs.
                toClose.stop();
            } catch (final RuntimeException ignored) {
            }
            try {
                toClose.release();
            } catch (final RuntimeException exception) {
                Log.w(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), exception);
            }
        }
        configBuffer = null;
    }

    /**
     * Queues the end-of-stream marker once.
     */
    public int end() {
        // Returns -22 once closed, 0 if the marker is already queued, -11 when no input buffer is
        // free and -5 when the codec throws.
        var encoder = codec;
        if (encoder == null) {
            return -22;
        }
        if (endOfStream) {
            return 0;
        }
        try {
            // An input buffer held since create, or since a queue call that returned early, is
            // used for the marker.
            var inputIndex = inputBufferIndex;
            if (inputIndex < 0) {
                inputIndex = encoder.dequeueInputBuffer(0);
                inputBufferIndex = inputIndex;
            }
            if (inputIndex < 0) {
                // No input buffer free yet; the caller may retry.
                return -11;
            }
            // A zero-length buffer carries only the end-of-stream flag, timed at the last frame's
            // presentation time.
            encoder.queueInputBuffer(inputIndex, 0, 0, lastPresentationTime,
                    MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            inputBufferIndex = -1;
            // Once this is set, queue and requestSyncFrame return -22.
            endOfStream = true;
            return 0;
        } catch (final RuntimeException exception) {
            Log.w(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), exception);
            return -5;
        }
    }

    /**
     * Passes up to eight available encoder outputs to native code, sending the stored codec
     * configuration first.
     */
    public int pump() {
        // Each of up to eight passes sends pending configuration, then handles one dequeue result;
        // it returns 0 as soon as the codec reports no output ready.
        var encoder = codec;
        if (encoder == null) {
            return -22;
        }
        for (var pass = 0; pass < 8; pass++) {
            try {
                var config = configBuffer;
                if (config != null) {
                    var result = nativeOutput(nativeHandle, config, 0, config.remaining(),
                            0, 2);
                    // On failure configBuffer is kept, so the next call sends the configuration
                    // again before dequeuing anything.
                    if (result != 0) {
                        return result;
                    }
                    configBuffer = null;
                    configSent = true;
                }
                var outputIndex = outputBufferIndex;
                if (outputIndex < 0) {
                    // A zero timeout never blocks; outputInfo is filled only when a real buffer
                    // index comes back.
                    outputIndex = encoder.dequeueOutputBuffer(outputInfo, 0);
                    outputBufferIndex = outputIndex;
                }
                if (outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    outputBufferIndex = -1;
                    return 0;
                }
                if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    outputBufferIndex = -1;
                    // The new configuration is stored and sent at the top of the next pass.
                    storeConfig(encoder.getOutputFormat());
                    continue;
                }
                // Any other negative status is dropped and the loop dequeues again.
                if (outputIndex < 0) {
                    outputBufferIndex = -1;
                    continue;
                }
                var output = encoder.getOutputBuffer(outputIndex);
                if (output == null) {
                    return -5;
                }
                var last = outputInfo;
                // Codec-config buffers are skipped once the configuration has already been sent.
                if ((last.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0
                        || !configSent) {
                    // Codec flags become native bits: key frame is 1, codec config is 2, end of
                    // stream is 4, so a key frame that ends the stream gives 5.
                    var nativeFlags = 0;
                    if ((last.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0) {
                        nativeFlags |= 1;
                    }
                    if ((last.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        nativeFlags |= 2;
                    }
                    if ((last.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        nativeFlags |= 4;
                    }
                    // Microseconds become nanoseconds; for example 33366 becomes 33366000.
                    var result = nativeOutput(nativeHandle, output, last.offset, last.size,
                            last.presentationTimeUs * 1000L, nativeFlags);
                    // The buffer stays held so that the next call retries it.
                    if (result != 0) {
                        return result;
                    }
                }
                // Reached after native code accepts the buffer or after a codec-config buffer is
                // skipped.
                encoder.releaseOutputBuffer(outputBufferIndex, false);
                outputBufferIndex = -1;
            } catch (final RuntimeException exception) {
                Log.w(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), exception);
                return -5;
            }
        }
        return 0;
    }

    /**
     * Copies one I420 frame into the encoder's input image and queues it; returns {@code -11}
     * without blocking when no input buffer is free.
     */
    public int queue(ByteBuffer i420, long timeNs) {
        var encoder = codec;
        // A negative timestamp, a null frame, a closed codec or a queued end of stream are all
        // rejected before any buffer is touched.
        if (encoder == null || endOfStream || i420 == null || timeNs < 0) {
            return -22;
        }
        try {
            var inputIndex = inputBufferIndex;
            if (inputIndex < 0) {
                inputIndex = encoder.dequeueInputBuffer(0);
                inputBufferIndex = inputIndex;
            }
            if (inputIndex < 0) {
                return -11;
            }
            var input = encoder.getInputBuffer(inputIndex);
            if (input == null) {
                return -5;
            }
            // The whole input buffer capacity is queued as the frame length, whatever the image
            // layout uses.
            var length = input.capacity();
            try (var image = encoder.getInputImage(inputBufferIndex)) {
                if (image == null) {
                    return -5;
                }

                var crop = image.getCropRect();
                var planes = image.getPlanes();
                // Requires three planes, the exact frame size and an even crop origin.
                if (planes.length != 3 || crop.width() != width || crop.height() != height
                        || (crop.left & 1) != 0 || (crop.top & 1) != 0) {
                    return -22;
                }
                for (var index = 0; index < 3; index++) {
                    var source = planes[index].getBuffer();
                    var chroma = index > 0;
                    var base = index * 4;
                    planeLayout[base] = planes[index].getRowStride();
                    planeLayout[base + 1] = planes[index].getPixelStride();
                    // Chroma planes use half the crop origin; with crop top 8, left 4, row stride
                    // 384, pixel stride 2 and position 0, the U start is 4 * 384 + 2 * 2 = 1540.
                    planeLayout[base + 2] = source.position() + crop.top / (chroma ? 2 : 1)
                            * planes[index].getRowStride() + crop.left / (chroma ? 2 : 1)
                            * planes[index].getPixelStride();
                    planeLayout[base + 3] = source.limit();
                }
                if (!nativeCopyInput(i420, width, height, planes[0].getBuffer(),
                        planes[1].getBuffer(), planes[2].getBuffer(), planeLayout)) {
                    // The dequeued input buffer is kept for the next frame.
                    return -22;
                }
            }
            // Nanoseconds become microseconds for MediaCodec; for example 33366666 becomes 33366.
            lastPresentationTime = timeNs / 1000;
            encoder.queueInputBuffer(inputBufferIndex, 0, length,
                    lastPresentationTime, 0);
            // The buffer now belongs to the codec, so the next queue or end must dequeue a fresh
            // one.
            inputBufferIndex = -1;
            return 0;
        } catch (final RuntimeException exception) {
            Log.w(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), exception);
            return -5;
        }
    }

    /**
     * Asks the encoder for a sync frame.
     */
    public int requestSyncFrame() {
        // Returns -22 once closed or after end has queued the end-of-stream marker.
        var encoder = codec;
        if (encoder == null
                || endOfStream) {
            return -22;
        }
        try {
            // The request goes to the running codec as a one-entry Bundle through setParameters;
            // any codec exception is logged and gives -5.
            var parameters = new Bundle();
            parameters.putInt(StringDecoder.decode(new byte[]{}, ""), 0);
            encoder.setParameters(parameters);
            return 0;
        } catch (final RuntimeException exception) {
            Log.w(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), exception);
            return -5;
        }
    }

    /**
     * Copies the I420 frame into the three plane buffers using the strides, start offsets and
     * limits in planeLayout; false makes queue return -22.
     */
    private static native boolean nativeCopyInput(ByteBuffer i420, int width, int height,
            ByteBuffer y, ByteBuffer u, ByteBuffer v, int[] planeLayout);

    /**
     * Receives each encoded or configuration buffer with a nanosecond timestamp and native flag
     * bits; any nonzero result makes pump return it and keep the buffer for a retry.
     */
    private static native int nativeOutput(long nativeHandle, ByteBuffer output, int offset, int size,
            long presentationTimeNs, int nativeFlags);
}
