/*
 * Bridges a native engine and the Android clipboard: native code calls onRequest, which caps
 * pending work at 16 and posts completeRequest to the main looper. completeRequest checks that the
 * request is fresh, performs the operation and answers through nativeComplete. The answer carries
 * a result code, metadata, text bytes and the manager's current generation, change count and
 * listen start. Clipboard access is gated by refreshListening, which turns listening on only when
 * a feature flag, the static interactive and focused state, and an unlocked keyguard all hold. The
 * generation and change-count counters let stale requests be refused.
 */
package com.dalbelix.app.hardware.clipboard;

import android.app.KeyguardManager;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;
import android.os.SystemClock;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.FeatureFlags;
import unnamed.StringDecoder;
import unnamed.ClipChangeListener;
import unnamed.WindowInsetsApplier;
import unnamed.AudioErrorLogger;

/**
 * Owns all Android framework clipboard interaction. The native side only posts
 * request ids and byte refs; ClipData exists only inside completeRequest.
 */
public final class HostClipboardManager {
    static {
        StringDecoder.decode(new byte[]{}, "");
        StringDecoder.decode(new byte[]{}, "");
    }

    /**
     * completeRequest runs through this handler, so clipboard calls and the listening fields are
     * used on the main thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static final byte[] emptyBytes = new byte[0];
    /**
     * Incremented in onRequest on the calling thread and decremented when completeRequest starts
     * on the main thread, so it counts requests queued but not yet begun.
     */
    public static final AtomicInteger pendingRequests = new AtomicInteger();
    /**
     * completeRequest and updateState reach a manager only through this field; a request whose
     * engine handle differs gets -107.
     */
    public static HostClipboardManager instance;
    public static boolean interactive;
    public static boolean focused;
    public final long handle;
    public final ClipboardManager clipboard;
    public final KeyguardManager keyguard;
    public boolean listening;
    public boolean listenerRegistered;
    /**
     * Starts at 1 and grows on every stopListening call; a request for operations 2 to 4 carrying
     * any other value is refused with -116.
     */
    public long generation = 1;
    /**
     * Set each time listening starts; a write (operation 4) must carry a listen start between this
     * value and the completion time.
     */
    public long listenStartNanos;
    /**
     * Bumped when listening starts and whenever recordDescription sees a different clip; a write
     * must match it exactly, so a write based on an outdated read fails.
     */
    public long changeCount = 1;
    public boolean hasLastState;
    public boolean lastHasClip;
    /**
     * With hasLastState false, the first recordDescription call counts as a change whatever this
     * holds.
     */
    public long lastTimestamp = Long.MIN_VALUE;
    public final ClipChangeListener clipListener = new ClipChangeListener(this);

    public HostClipboardManager(Context context, long engineHandle) {
        // Both system services are looked up on the application context.
        context = context.getApplicationContext();
        handle = engineHandle;
        clipboard = context.getSystemService(ClipboardManager.class);
        keyguard = context.getSystemService(KeyguardManager.class);
    }

    /**
     * Off the main thread it calls WindowInsetsApplier.throwIllegalState and leaves both flags
     * unchanged; otherwise it re-evaluates listening for the current instance.
     */
    public static void updateState(boolean nextInteractive, boolean nextFocused) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            WindowInsetsApplier.throwIllegalState(StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        interactive = nextInteractive;
        focused = nextFocused;
        HostClipboardManager current = instance;
        if (current != null) {
            current.refreshListening();
        }
    }

    public static byte[] encodeUtf8(CharSequence text) {
        // Each char encodes to at least one byte, so more than 61440 chars can never fit; this
        // skips encoding them.
        if (text.length() > 60 * 1024) {
            return null;
        }
        try {
            ByteBuffer encoded = StandardCharsets.UTF_8.newEncoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT)
                .encode(CharBuffer.wrap(text));
            // Multibyte text can still overflow after encoding: for example, 30000 three-byte
            // characters produce 90000 bytes, which returns null.
            if (encoded.remaining() > 60 * 1024) {
                return null;
            }
            byte[] bytes = new byte[encoded.remaining()];
            encoded.get(bytes);
            return bytes;
        } catch (CharacterCodingException exception) {
            return null;
        }
    }

    public static String decodeUtf8(byte[] utf8) {
        // Null, oversized or invalid UTF-8 input, such as a truncated multibyte sequence, gives
        // null instead of replacement characters.
        if (utf8 == null || utf8.length > 60 * 1024) {
            return null;
        }
        try {
            return StandardCharsets.UTF_8.newDecoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT)
                .decode(ByteBuffer.wrap(utf8)).toString();
        } catch (CharacterCodingException exception) {
            return null;
        }
    }

    // Runs on the main thread for a request queued by onRequest.
    // Operations: 1 validates the request, 2 describes the clip, 3 reads its text, 4 writes or clears it.
    public static void completeRequest(
        long engineHandle,
        long requestId,
        int operation,
        long requestedGeneration,
        long requestedClipboardChangeCount,
        long requestedListenStartNanos,
        long requestedAtNanos,
        int flags,
        byte[] requestText
    ) {
        // Decremented first, so every queued request frees its slot, including ones refused below.
        pendingRequests.decrementAndGet();
        HostClipboardManager manager = instance;
        if (manager == null || manager.handle != engineHandle) {
            nativeComplete(
                engineHandle,
                requestId,
                0,
                0,
                0,
                operation,
                0,
                emptyBytes,
                -107
            );
            return;
        }

        int result;
        byte[] text = emptyBytes;
        int metadata = 0;
        ClipboardManager clipboard = manager.clipboard;
        try {
            // Refreshing first makes the checks below see the current focus and keyguard state; a
            // transition bumps generation, so older requests fail the staleness check.
            manager.refreshListening();
            long completedAt = SystemClock.elapsedRealtimeNanos();
            if (manager.listening) {
                // Recording the description here catches a clip change that the listener has not
                // reported yet, so changeCount is current before a write is compared against it.
                manager.recordDescription(clipboard.getPrimaryClipDescription());
            }
            if (!manager.listening) {
                result = -13;
            } else if (completedAt - requestedAtNanos > 700000000L) {
                result = -110;
            } else if (operation != 1
                && requestedGeneration != manager.generation
                || operation == 4
                && requestedClipboardChangeCount != manager.changeCount
                || operation == 4
                && (requestedListenStartNanos < manager.listenStartNanos
                || requestedListenStartNanos > completedAt)) {
                result = -116;
            } else if (operation == 4
                && completedAt - requestedListenStartNanos > 1000000000L) {
                result = -110;
            } else if (operation == 1) {
                result = 0;
                metadata = 16;
            } else if (operation == 4) {
                // Flag bit 2 means clear; below API 28 there is no clearPrimaryClip, so an empty
                // plain-text clip replaces the content instead.
                if ((flags & 2) != 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        clipboard.clearPrimaryClip();
                    } else {
                        clipboard.setPrimaryClip(ClipData.newPlainText("", ""));
                    }
                } else {
                    String decoded = decodeUtf8(requestText);
                    if (decoded == null) {
                        // Undecodable text raises IllegalArgumentException, which the
                        // RuntimeException handler turns into -5.
                        throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, ""));
                    }
                    ClipData clip = ClipData.newPlainText(StringDecoder.decode(new byte[]{}, ""), decoded);
                    // The description extras hold two booleans, one taken from flag bit 8 and one
                    // fixed true.
                    PersistableBundle extras = new PersistableBundle();
                    extras.putBoolean(
                        StringDecoder.decode(new byte[]{}, ""),
                        (flags & 8) != 0
                    );
                    extras.putBoolean(
                        StringDecoder.decode(new byte[]{}, ""),
                        true
                    );
                    clip.getDescription().setExtras(extras);
                    clipboard.setPrimaryClip(clip);
                }
                // Recording after the write makes the manager's own write bump changeCount, and
                // the reply carries the new value.
                manager.recordDescription(clipboard.getPrimaryClipDescription());
                result = 0;
                metadata = 16;
            } else if (operation == 2 || operation == 3) {
                ClipDescription description = clipboard.getPrimaryClipDescription();
                // With no description, the clipboard counts as empty (metadata 18) only if
                // listening still holds and hasPrimaryClip agrees; otherwise the answer is -11.
                if (description == null) {
                    manager.refreshListening();
                    if (!manager.listening || clipboard.hasPrimaryClip()) {
                        result = -11;
                    } else {
                        result = 0;
                        metadata = 18;
                    }
                } else if (description.hasMimeType(StringDecoder.decode(new byte[]{}, ""))
                    || description.hasMimeType(StringDecoder.decode(new byte[]{}, ""))) {
                    // Matching MIME types report origin 17, or 25 when the description extras
                    // carry the checked boolean as true.
                    int dataOrigin = 17;
                    BaseBundle extras = description.getExtras();
                    if (extras != null && extras.getBoolean(
                        StringDecoder.decode(new byte[]{}, ""),
                        false
                    )) {
                        dataOrigin = 25;
                    }
                    // Operation 3 reads the clip itself; operation 2 reports only the origin from
                    // the description.
                    if (operation == 3) {
                        ClipData clip = clipboard.getPrimaryClip();
                        if (clip == null) {
                            result = -11;
                            metadata = dataOrigin;
                        } else {
                            int clipOrigin = 17;
                            description = clip.getDescription();
                            manager.recordDescription(description);
                            BaseBundle clipExtras = description.getExtras();
                            if (clipExtras != null && clipExtras.getBoolean(
                                StringDecoder.decode(new byte[]{}, ""),
                                false
                            )) {
                                clipOrigin = 25;
                            }
                            byte[] encoded = null;
                            // Only the first item's text is read; missing, oversized or
                            // unencodable text still succeeds, but with metadata 20 and empty
                            // bytes.
                            if (clip.getItemCount() != 0) {
                                CharSequence content = clip.getItemAt(0).getText();
                                if (content != null) {
                                    encoded = encodeUtf8(content);
                                }
                            }
                            result = 0;
                            if (encoded != null) {
                                text = encoded;
                                metadata = clipOrigin;
                            } else {
                                metadata = 20;
                            }
                        }
                    } else {
                        result = 0;
                        metadata = dataOrigin;
                    }
                } else {
                    // A clip of any other MIME type is reported as metadata 20 without being read.
                    result = 0;
                    metadata = 20;
                }
            } else {
                result = -22;
            }
            // Checking again after the operation means data is not returned if listening stopped
            // while the operation ran; the result becomes -13 with empty text.
            manager.refreshListening();
            if (!manager.listening) {
                result = -13;
                text = emptyBytes;
                metadata = 0;
            }
        } catch (SecurityException exception) {
            Log.w(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
            result = -13;
            text = emptyBytes;
            metadata = 0;
        } catch (RuntimeException exception) {
            Log.w(StringDecoder.decode(new byte[]{}, ""),
                StringDecoder.decode(new byte[]{}, "") + exception.getClass().getSimpleName());
            result = -5;
            text = emptyBytes;
            metadata = 0;
        }
        // Returning the manager's current counters lets the native side send matching values in
        // its next request.
        nativeComplete(
            manager.handle,
            requestId,
            manager.generation,
            manager.changeCount,
            manager.listenStartNanos,
            operation,
            metadata,
            text,
            result
        );
    }

    // Called from native code; queues the request on the main thread unless too many are pending.
    private static void onRequest(
        long engineHandle,
        long requestId,
        long requestedGeneration,
        long requestedClipboardChangeCount,
        long requestedListenStartNanos,
        int operation,
        int flags,
        byte[] requestText
    ) {
        // The counter is increased before the check and put back on refusal: with 16 already
        // pending, the 17th request gets -16 without reaching the main thread.
        int active = pendingRequests.incrementAndGet();
        if (active > 16) {
            pendingRequests.decrementAndGet();
            nativeComplete(
                engineHandle,
                requestId,
                0,
                0,
                0,
                operation,
                0,
                emptyBytes,
                -16
            );
            return;
        }
        // Taken at enqueue time, so the 700 ms limit in completeRequest covers the wait in the
        // main queue.
        long requestedAtNanos = SystemClock.elapsedRealtimeNanos();
        mainHandler.post(() -> completeRequest(
            engineHandle,
            requestId,
            operation,
            requestedGeneration,
            requestedClipboardChangeCount,
            requestedListenStartNanos,
            requestedAtNanos,
            flags,
            requestText
        ));
    }

    /**
     * A null description counts as no clip with timestamp 0; changeCount rises only when presence
     * or timestamp differs from the previous call, so repeated identical descriptions leave it
     * unchanged.
     */
    public final void recordDescription(ClipDescription description) {
        boolean hasText = description != null;
        long timestamp = hasText ? description.getTimestamp() : 0;
        if (!hasLastState || lastHasClip != hasText || lastTimestamp != timestamp) {
            changeCount += 1;
        }
        hasLastState = true;
        lastHasClip = hasText;
        lastTimestamp = timestamp;
    }

    public final void stopListening() {
        listening = false;
        // Generation rises on every call, including the one that precedes starting to listen
        // again.
        generation += 1;
        if (listenerRegistered) {
            try {
                // A failed removal is logged, and the registered flag is still cleared.
                clipboard.removePrimaryClipChangedListener(clipListener);
            } catch (RuntimeException exception) {
                Log.w(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
            }
            listenerRegistered = false;
        }
    }

    public final void refreshListening() {
        ClipboardManager current = clipboard;
        boolean requested = false;
        try {
            // If the flag or keyguard query throws, the error is logged, and requested stays
            // false, so listening stops.
            requested = FeatureFlags.isEnabled(3)
                && current != null
                && keyguard != null
                && interactive
                && focused
                && !keyguard.isKeyguardLocked();
        } catch (RuntimeException exception) {
            AudioErrorLogger.log(handle, StringDecoder.decode(new byte[]{}, ""), exception);
        }
        // Returning early when nothing changed keeps generation and changeCount stable across
        // repeated refreshes.
        if (requested == listening) {
            return;
        }
        // Every transition goes through stopListening, so both starting and stopping advance the
        // generation.
        stopListening();
        if (requested) {
            listening = true;
            listenStartNanos = SystemClock.elapsedRealtimeNanos();
            changeCount += 1;
            try {
                current.addPrimaryClipChangedListener(clipListener);
                listenerRegistered = true;
            } catch (RuntimeException exception) {
                Log.w(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
            }
        }
        Log.i(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "") + listening);
    }

    private static native void nativeComplete(
        long handle,
        long requestId,
        long requestedGeneration,
        long requestedClipboardChangeCount,
        long requestedListenStartNanos,
        int operation,
        int metadata,
        byte[] text,
        int result
    );
}
