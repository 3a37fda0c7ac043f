/*
 * Creates daemon threads named by a decoded prefix followed by the kind number. Being daemon, they
 * do not keep the JVM from exiting.
 */
package unnamed;

import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory {
    public final byte kind;

    public NamedThreadFactory(byte kind) {
        this.kind = kind;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, StringDecoder.decode(new byte[]{}, "") + kind);
        thread.setDaemon(true);
        return thread;
    }
}
