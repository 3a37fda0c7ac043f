package unnamed;

import java.io.FileInputStream;

public final class ProbeTask implements Runnable {
    // 0 checks the connection's state, any other value hands over the pending surface
    public final byte internal;
    public final GpuServiceConnection pendingSurface;

    public ProbeTask(final GpuServiceConnection connection, final byte mode) {
        this.internal = mode;
        this.pendingSurface = connection;
    }

    public final void run() {
        switch (this.internal) {
            case 0:
                if (!this.pendingSurface.closed.get()) {
                    try {
                        try (FileInputStream stream = new FileInputStream(this.pendingSurface.directory)) {
                            if (stream.read() != 0) {
                                throw new IllegalStateException(StringDecoder.decode(new byte[]{}, ""));
                            }
                        }

                        this.pendingSurface.flags = this.pendingSurface.remoteService.getStatus(this.pendingSurface.token);
                        if ((this.pendingSurface.flags & 1) == 0) {
                            this.pendingSurface.fail(new IllegalStateException(StringDecoder.decode(new byte[]{}, "")));
                            return;
                        }
                    } catch (Exception e) {
                        this.pendingSurface.fail(e);
                    }
                }
                break;
            default:
                PendingSurface pending = (PendingSurface)this.pendingSurface.pendingSurface.getAndSet((PendingSurface)null);

                try {
                    if (pending != null) {
                        try {
                            if (!this.pendingSurface.closed.get() && this.pendingSurface.failure.get() == null) {
                                if (!this.pendingSurface.remoteService.setSurface(this.pendingSurface.token, pending.sequence, pending.surface)
                                    && !this.pendingSurface.closed.get()
                                    && pending.sequence == this.pendingSurface.surfaceSequence.get()) {
                                    throw new IllegalStateException(StringDecoder.decode(new byte[]{}, ""));
                                }

                                this.pendingSurface.flags = this.pendingSurface.remoteService.getStatus(this.pendingSurface.token);
                            }
                        } catch (Exception e) {
                            this.pendingSurface.fail(e);
                        }
                    }
                } finally {
                    if (pending != null) {
                        pending.release();
                    }

                    this.pendingSurface.refreshScheduled.set(false);
                    if (this.pendingSurface.pendingSurface.get() != null) {
                        this.pendingSurface.flushPendingSurface();
                    }
                }
        }
    }
}
