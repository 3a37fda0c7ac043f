/*
 * Keeps a framed request and reply channel to a guest over a filesystem-namespace local socket,
 * served by one background daemon thread per session. start replaces any earlier session and
 * starts the thread. Its run loop connects, retrying every 100 ms, then reads frames and hands
 * each one to dispatch. dispatch completes the futures that request registered in the shared
 * pending map, posts events to listeners on the main thread, or updates the static status flags.
 * Both stop and the run loop's cleanup fail every waiting request, so no caller blocks forever
 * once the connection ends.
 */
package com.dalbelix.app.apps;

import android.content.Context;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BootEventListener;
import unnamed.GuestRuntimeManager;
import unnamed.StringDecoder;

public final class GuestControl implements Runnable {
    public static final int REQUEST = 1;
    public static final int REPLY = 2;
    public static final int ERROR = 3;
    public static final int EVENT = 4;
    public static final int STATE = 5;
    /**
     * Upper bound on an incoming payload, 16 MiB. A negative or larger length read from the wire
     * ends the connection instead of allocating the buffer.
     */
    public static final int MAX_FRAME = 16 * 1024 * 1024;
    public static volatile boolean connected;
    /**
     * active and hasConnectedClient come from bits 0 and 1 of the single byte in a STATE frame.
     */
    public static volatile boolean active;
    public static volatile boolean hasConnectedClient;
    /**
     * The current instance; callbacks compare against it so work from a stopped or replaced
     * session is ignored.
     */
    public static volatile GuestControl session;
    public static final CopyOnWriteArrayList<BootEventListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Maps a request id to the future its caller waits on. request adds the entry, and dispatch or
     * failPending removes it.
     */
    public static final ConcurrentHashMap<Long, CompletableFuture<JSONObject>> pending = new ConcurrentHashMap<>();
    /**
     * Ids start at 1 because request uses incrementAndGet.
     */
    public static final AtomicLong nextId = new AtomicLong();
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public final Context context;
    public final File socketFile;
    public final long launchId;
    public final Thread thread;
    /**
     * Serializes frame writes so frames never interleave and a descriptor set by
     * setFileDescriptorsForSend travels with the frame it belongs to.
     */
    public final Object writeLock = new Object();
    public volatile LocalSocket socket;
    public volatile boolean stopped;

    public GuestControl(Context context, File socketFile, long launchId) {
        this.context = context;
        this.socketFile = socketFile;
        this.launchId = launchId;
        this.thread = new Thread(this, StringDecoder.decode(new byte[]{}, ""));
        this.thread.setDaemon(true);
    }

    public static void start(Context context, File runtimeDir, long launchId) {
        // The previous session is stopped first, so its thread is told to end and its waiting
        // requests fail before the new session is published.
        stop();
        GuestControl started = new GuestControl(context.getApplicationContext(),
                new File(runtimeDir, StringDecoder.decode(new byte[]{}, "")), launchId);
        // session is set before the thread starts, because run closes its socket and exits when
        // session is not this instance.
        session = started;
        started.thread.start();
    }

    public static void stop() {
        GuestControl current = session;
        // Clearing session first makes the old thread's finally block skip resetting shared flags,
        // and its queued events are dropped.
        session = null;
        connected = false;
        active = false;
        hasConnectedClient = false;
        if (current != null) {
            current.stopped = true;
            current.thread.interrupt();
            // Closing the socket unblocks a thread waiting in readInt so it can see stopped.
            closeQuietly(current.socket);
        }
        failPending();
    }

    /**
     * Sends message as a REQUEST frame, optionally passing fd as ancillary data, then blocks for
     * the matching reply. A timeoutMs of zero or less waits without limit; a TimeoutException
     * propagates. Throws IOException when there is no connected socket.
     */
    public static JSONObject request(JSONObject message, int fd, int timeoutMs) throws Exception {
        GuestControl current = session;
        LocalSocket target = current == null ? null : current.socket;
        if (target == null || !connected) throw new IOException(StringDecoder.decode(new byte[]{}, ""));
        long id = nextId.incrementAndGet();
        CompletableFuture<JSONObject> reply = new CompletableFuture<>();
        // Registered before writing so a reply that arrives quickly still finds its future.
        pending.put(id, reply);
        try {
            byte[] body = message.toString().getBytes(StandardCharsets.UTF_8);
            // The header is a 4-byte length, a 1-byte type and an 8-byte id, 13 bytes in all; a
            // 20-byte body gives a 33-byte frame. ByteBuffer is big-endian by default, which
            // matches how DataInputStream reads the header in run.
            byte[] frame = ByteBuffer.allocate(13 + body.length).putInt(body.length).put((byte) REQUEST).putLong(id)
                    .put(body).array();
            // fromFd duplicates the descriptor, so closing attached below leaves the caller's fd
            // open.
            ParcelFileDescriptor attached = fd >= 0 ? ParcelFileDescriptor.fromFd(fd) : null;
            try {
                synchronized (current.writeLock) {
                    if (attached != null) target.setFileDescriptorsForSend(new FileDescriptor[]{attached.getFileDescriptor()});
                    try {
                        target.getOutputStream().write(frame);
                    } finally {
                        // Cleared after the write so the descriptor is not attached to a later
                        // frame.
                        if (attached != null) target.setFileDescriptorsForSend(null);
                    }
                }
            } finally {
                if (attached != null) attached.close();
            }
            return timeoutMs > 0 ? reply.get(timeoutMs, TimeUnit.MILLISECONDS) : reply.get();
        } catch (ExecutionException failed) {
            // Unwraps the cause so callers see the IOException built from an ERROR frame directly.
            throw failed.getCause() instanceof Exception ? (Exception) failed.getCause() : failed;
        } finally {
            // Removed on every exit, including a timeout, so a late reply finds no entry and is
            // dropped.
            pending.remove(id);
        }
    }

    public static void failPending() {
        for (Long id : pending.keySet()) {
            // remove returns null when dispatch already took the entry, so each future is
            // completed at most once.
            CompletableFuture<JSONObject> reply = pending.remove(id);
            if (reply != null) reply.completeExceptionally(new IOException(StringDecoder.decode(new byte[]{}, "")));
        }
    }

    public static void closeQuietly(LocalSocket target) {
        if (target == null) return;
        try {
            target.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Types other than 2 to 5 are ignored, including REQUEST.
     */
    public final void dispatch(int type, long id, byte[] payload) throws JSONException {
        switch (type) {
            case REPLY: {
                // A reply whose id is unknown or already timed out is dropped.
                CompletableFuture<JSONObject> reply = pending.remove(id);
                if (reply != null) reply.complete(new JSONObject(new String(payload, StandardCharsets.UTF_8)));
                return;
            }
            case ERROR: {
                CompletableFuture<JSONObject> reply = pending.remove(id);
                if (reply != null) reply.completeExceptionally(new IOException(new String(payload, StandardCharsets.UTF_8)));
                return;
            }
            case EVENT: {
                JSONObject message = new JSONObject(new String(payload, StandardCharsets.UTF_8));
                // Events run on the main thread. The session check drops events from a session
                // that was stopped or replaced before the post ran.
                mainHandler.post(() -> {
                    if (session != this) return;
                    for (BootEventListener listener : listeners) listener.onGuestMessage(message);
                });
                return;
            }
            case STATE:
                // Only a 1-byte payload is accepted. For example 0x03 sets both flags, and 0x02
                // clears active and sets hasConnectedClient.
                if (payload.length != 1) return;
                active = (payload[0] & 1) != 0;
                hasConnectedClient = (payload[0] & 2) != 0;
                GuestRuntimeManager.getInstance(context).scheduleTick();
                return;
            default:
        }
    }

    @Override
    public final void run() {
        GuestRuntimeManager runtime = GuestRuntimeManager.getInstance(context);
        while (!stopped) {
            // A fresh socket is made for each attempt, and a failed one is closed before the 100
            // ms wait.
            LocalSocket candidate = new LocalSocket();
            try {
                candidate.connect(new LocalSocketAddress(socketFile.getPath(), LocalSocketAddress.Namespace.FILESYSTEM));
            } catch (IOException notListening) {
                closeQuietly(candidate);
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException interrupted) {
                    // An interrupt from stop during the wait ends the thread.
                    return;
                }
                continue;
            }
            socket = candidate;
            // Checked again after publishing the socket because stop may have run during connect
            // while socket was still null, so it could not close this one.
            if (stopped || session != this) {
                closeQuietly(candidate);
                return;
            }
            connected = true;
            runtime.postRuntimeInfo(launchId);
            runtime.scheduleTick();
            try {
                DataInputStream input = new DataInputStream(new BufferedInputStream(candidate.getInputStream()));
                while (!stopped) {
                    // When the peer closes, readInt throws EOFException, which is an IOException
                    // and ends the loop through the catch below.
                    int length = input.readInt();
                    int type = input.readUnsignedByte();
                    long id = input.readLong();
                    if (length < 0 || length > MAX_FRAME) throw new IOException(StringDecoder.decode(new byte[]{}, ""));
                    byte[] payload = new byte[length];
                    input.readFully(payload);
                    dispatch(type, id, payload);
                }
            } catch (IOException | JSONException e) {
                // Logged only when the failure was not caused by stop.
                if (!stopped) Log.w(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), e);
            } finally {
                closeQuietly(candidate);
                socket = null;
                // Only the current session resets the shared flags and fails pending requests, so
                // a stale thread cannot clear a newer session's state.
                if (session == this) {
                    connected = false;
                    active = false;
                    hasConnectedClient = false;
                    failPending();
                    runtime.scheduleTick();
                }
            }
        }
    }
}
