/*
 * Captures one launch's context and, when accept receives a Throwable, queues a FailureTask with
 * that context on the owner's executor instead of handling it on the calling thread.
 */
package unnamed;

import java.io.File;
import java.util.function.Consumer;

// Hands a reported failure over to the owner's executor.
public final class FailureConsumer implements Consumer {
	public final GuestRuntimeManager owner;
	public final File file;
	public final DeviceProfile profile;
	public final long launchId;
	public final ProcessRecord launch;

	public FailureConsumer(GuestRuntimeManager owner, File file, DeviceProfile profile, long launchId, ProcessRecord launch) {
		this.owner = owner;
		this.file = file;
		this.profile = profile;
		this.launchId = launchId;
		this.launch = launch;
	}

	@Override
	public final void accept(Object failure) {
		// Consumer is raw, so any argument that is not a Throwable fails here with
		// ClassCastException.
		Throwable e = (Throwable) failure;
		GuestRuntimeManager owner = this.owner;
		owner.executor.execute(new FailureTask(owner, file, profile, launchId, launch, e));
	}
}
