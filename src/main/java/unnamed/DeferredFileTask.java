/*
 * Runnable that, when run, passes the captured file, device profile and start/end times to the
 * owner's graphics-failure handler with a new exception.
 */
package unnamed;

import java.io.File;

public final class DeferredFileTask implements Runnable {

    public final GuestRuntimeManager owner;
    public final File file;
    public final DeviceProfile profile;
    public final long startTime;
    public final long endTime;

    public DeferredFileTask(GuestRuntimeManager owner, File file, DeviceProfile profile, long startTime, long endTime) {
        this.owner = owner;
        this.file = file;
        this.profile = profile;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public final void run() {
        // A new exception is created on each run, with its message produced by StringDecoder.
        owner.handleGraphicsFailure(file, profile, startTime, endTime, new IllegalStateException(StringDecoder.decode(new byte[]{}, "")));
    }

}
