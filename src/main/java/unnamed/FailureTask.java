/*
 * Packs the details of one failed launch into a Runnable that calls
 * GuestRuntimeManager.handleGraphicsFailure. run reads the launch token from the ProcessRecord
 * when it runs, not when the task is built.
 */
package unnamed;

import java.io.File;

public final class FailureTask implements Runnable {
    public final GuestRuntimeManager owner;
    public final File file;
    public final DeviceProfile profile;
    public final long launchId;
    public final ProcessRecord launch;
    public final Throwable cause;

    public FailureTask(GuestRuntimeManager owner, File file, DeviceProfile profile, long launchId, ProcessRecord launch,
            Throwable cause) {
        this.owner = owner;
        this.file = file;
        this.profile = profile;
        this.launchId = launchId;
        this.launch = launch;
        this.cause = cause;
    }

    @Override
    public final void run() {
        owner.handleGraphicsFailure(file, profile, launchId, launch.launchToken, cause);
    }
}
