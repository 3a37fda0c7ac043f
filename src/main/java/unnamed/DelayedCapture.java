/*
 * Runs only if the owner's pendingTimestamp still equals the timestamp this task was created with,
 * so a superseded request is dropped. Kind 0 submits the pending work; any other kind calls
 * fail(-110) while the owner is active.
 */
package unnamed;

public final class DelayedCapture implements Runnable {
    public final CameraController owner;
    public final long timestamp;
    public final byte kind;

    public DelayedCapture(CameraController owner, long timestamp, byte kind) {
        this.owner = owner;
        this.timestamp = timestamp;
        this.kind = kind;
    }

    @Override
    public final void run() {
        CameraController owner = this.owner;
        if (owner.pendingTimestamp != timestamp) {
            return;
        }
        switch (kind) {
            case 0:
                owner.submitPending();
                return;
            default:
                if (owner.isActive()) {
                    owner.fail(-110);
                }
        }
    }
}
