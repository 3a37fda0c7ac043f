// Stand-in for LocalSocket's native side: a filesystem-namespace socket carried over a real Unix-domain channel.
package android.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(LocalSocket.class)
public final class ShadowLocalSocket {
    private volatile SocketChannel channel;
    private boolean closed;

    @Implementation
    protected synchronized void connect(LocalSocketAddress endpoint) throws IOException {
        if (closed) throw new IOException("socket closed");
        if (channel != null) throw new IOException("already connected");
        // Only filesystem-namespace addresses connect in this stub; Android's LocalSocket also
        // connects abstract and reserved names, which here throw IOException instead.
        if (endpoint.getNamespace() != LocalSocketAddress.Namespace.FILESYSTEM) {
            throw new IOException("only filesystem sockets are carried here");
        }
        channel = SocketChannel.open(UnixDomainSocketAddress.of(endpoint.getName()));
    }

    @Implementation
    protected InputStream getInputStream() throws IOException {
        return input(connected());
    }

    public static InputStream input(SocketChannel open) {
        return new InputStream() {
            @Override
            public int read() throws IOException {
                byte[] one = new byte[1];
                return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
            }

            @Override
            public int read(byte[] buffer, int offset, int length) throws IOException {
                if (length == 0) return 0;
                return open.read(ByteBuffer.wrap(buffer, offset, length));
            }
        };
    }

    @Implementation
    protected OutputStream getOutputStream() throws IOException {
        SocketChannel open = connected();
        return new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] buffer, int offset, int length) throws IOException {
                ByteBuffer data = ByteBuffer.wrap(buffer, offset, length);
                while (data.hasRemaining()) open.write(data);
            }
        };
    }

    @Implementation
    protected synchronized void close() throws IOException {
        closed = true;
        if (channel != null) channel.close();
    }

    private synchronized SocketChannel connected() throws IOException {
        if (channel == null || closed) throw new IOException("socket not connected");
        return channel;
    }
}
