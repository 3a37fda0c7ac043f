package unnamed;

import java.io.File;
import java.util.function.Consumer;

// Hands a reported failure over to the owner's executor.
public final class FailureConsumer implements Consumer {
	public final GuestRuntimeManager owner;
	public final File file;
	public final DeviceProfile callback;
	public final long timestamp;
	public final ProcessRecord listener;

	public FailureConsumer(GuestRuntimeManager owner, File file, DeviceProfile callback, long timestamp, ProcessRecord listener) {
		this.owner = owner;
		this.file = file;
		this.callback = callback;
		this.timestamp = timestamp;
		this.listener = listener;
	}

	@Override
	public final void accept(Object obj) {
		Throwable e = (Throwable) obj;
		GuestRuntimeManager owner = this.owner;
		owner.executor.execute(new FailureTask(owner, file, callback, timestamp, listener, e));
	}
}
