// Stand-in for the guest-side agent: serves GuestControl's frames on a Unix-domain socket, answers requests and pushes messages.
package com.dalbelix.app.apps;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import android.net.ShadowLocalSocket;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.StringDecoder;

public final class GuestAgent implements Closeable {
    public static final String OP = StringDecoder.decode(new byte[]{}, "");
    public static final String OP_STATUS = StringDecoder.decode(new byte[]{}, "");
    public static final String OP_OPEN = StringDecoder.decode(new byte[]{}, "");
    public static final String LABEL = StringDecoder.decode(new byte[]{}, "");
    public static final String RESULT = StringDecoder.decode(new byte[]{}, "");

    public final Path path;
    public final ServerSocketChannel server;
    public final List<JSONObject> requests = new CopyOnWriteArrayList<>();
    public final Set<String> apps = new CopyOnWriteArraySet<>();
    public volatile boolean desktopShown;
    public volatile SocketChannel client;
    private final Thread thread;

    public GuestAgent(Path path) throws IOException {
        this.path = path;
        Files.deleteIfExists(path);
        server = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
        server.bind(UnixDomainSocketAddress.of(path));
        thread = new Thread(this::serve, "guest-agent");
        thread.setDaemon(true);
        thread.start();
    }

    private void serve() {
        while (server.isOpen()) {
            try (SocketChannel accepted = server.accept()) {
                client = accepted;
                DataInputStream in = new DataInputStream(ShadowLocalSocket.input(accepted));
                while (true) {
                    int length = in.readInt();
                    int type = in.readUnsignedByte();
                    long id = in.readLong();
                    byte[] body = new byte[length];
                    in.readFully(body);
                    if (type == GuestControl.REQUEST) answer(id, new String(body, StandardCharsets.UTF_8));
                }
            } catch (IOException | RuntimeException ended) {
                client = null;
            }
        }
    }

    private void answer(long id, String body) throws IOException {
        try {
            JSONObject request = new JSONObject(body);
            requests.add(request);
            String op = request.optString(OP);
            if (op.equals(OP_STATUS)) {
                send(GuestControl.REPLY, id, new JSONObject().put(RESULT, desktopShown).toString());
            } else if (op.equals(OP_OPEN) && apps.contains(request.optString(LABEL))) {
                send(GuestControl.REPLY, id, new JSONObject().put(RESULT, true).toString());
            } else {
                send(GuestControl.ERROR, id, "unknown request " + body);
            }
        } catch (JSONException malformed) {
            send(GuestControl.ERROR, id, "malformed request");
        }
    }

    /** Pushes a message to the app, as the guest does when its state changes. */
    public void push(JSONObject message) throws IOException {
        send(GuestControl.EVENT, 0, message.toString());
    }

    /** Reports whether the guest is active and whether a display client is connected. */
    public void state(boolean active, boolean displayClient) throws IOException {
        send(GuestControl.STATE, 0, new byte[]{(byte) ((active ? 1 : 0) | (displayClient ? 2 : 0))});
    }

    private void send(int type, long id, String body) throws IOException {
        send(type, id, body.getBytes(StandardCharsets.UTF_8));
    }

    private synchronized void send(int type, long id, byte[] body) throws IOException {
        SocketChannel target = client;
        if (target == null) throw new IOException("no app connected");
        ByteBuffer frame = ByteBuffer.allocate(13 + body.length).putInt(body.length).put((byte) type).putLong(id).put(body);
        frame.flip();
        while (frame.hasRemaining()) target.write(frame);
    }

    @Override
    public void close() throws IOException {
        server.close();
        SocketChannel target = client;
        if (target != null) target.close();
        thread.interrupt();
        Files.deleteIfExists(path);
    }
}
