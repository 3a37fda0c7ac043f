/*
 * Runs one of two jobs against a GpuServiceConnection, picked by mode. The check job reads the
 * first byte of the connection's directory file and then refreshes flags from the remote service.
 * The hand-over job passes the pending surface to the remote service and then refreshes flags.
 * Failures inside either job are reported through connection.fail rather than thrown.
 */
package unnamed;

import java.io.FileInputStream;

public final class ProbeTask implements Runnable {
    // 0 checks the connection's state, any other value hands over the pending surface
    public final byte mode;
    public final GpuServiceConnection connection;

    public ProbeTask(final GpuServiceConnection connection, final byte mode) {
        this.mode = mode;
        this.connection = connection;
    }

    public final void run() {
        switch (this.mode) {
            case 0:
                if (!this.connection.closed.get()) {
                    try {
                        try (FileInputStream stream = new FileInputStream(this.connection.directory)) {
                            // An empty file reads -1, which also fails this check, so the file
                            // must start with a zero byte.
                            if (stream.read() != 0) {
                                throw new IllegalStateException(StringDecoder.decode(new byte[]{}, ""));
                            }
                        }

                        this.connection.flags = this.connection.remoteService.getStatus(this.connection.token);
                        // A status with bit 0 clear fails the connection.
                        if ((this.connection.flags & 1) == 0) {
                            this.connection.fail(new IllegalStateException(StringDecoder.decode(new byte[]{}, "")));
                            return;
                        }
                    } catch (Exception e) {
                        this.connection.fail(e);
                    }
                }
                break;
            default:
                // getAndSet takes the pending surface and clears it in one step, so each queued
                // surface is handed over by only one run.
                PendingSurface pending = (PendingSurface)this.connection.pendingSurface.getAndSet((PendingSurface)null);

                try {
                    if (pending != null) {
                        try {
                            if (!this.connection.closed.get() && this.connection.failure.get() == null) {
                                // A refused surface fails the connection only while the connection
                                // is open and the surface's sequence is still the newest; a
                                // refusal for a superseded surface is ignored.
                                if (!this.connection.remoteService.setSurface(this.connection.token, pending.sequence, pending.surface)
                                    && !this.connection.closed.get()
                                    && pending.sequence == this.connection.surfaceSequence.get()) {
                                    throw new IllegalStateException(StringDecoder.decode(new byte[]{}, ""));
                                }

                                this.connection.flags = this.connection.remoteService.getStatus(this.connection.token);
                            }
                        } catch (Exception e) {
                            this.connection.fail(e);
                        }
                    }
                } finally {
                    if (pending != null) {
                        // The surface is released whether or not the hand-over succeeded.
                        pending.release();
                    }

                    this.connection.refreshScheduled.set(false);
                    // The flag is cleared before this recheck, so a surface queued while this run
                    // was working is passed on to flushPendingSurface rather than left waiting.
                    if (this.connection.pendingSurface.get() != null) {
                        this.connection.flushPendingSurface();
                    }
                }
        }
    }
}
