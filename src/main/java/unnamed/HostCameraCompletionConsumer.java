package unnamed;

import com.dalbelix.app.hardware.camera.HostCameraManager;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;

public final class HostCameraCompletionConsumer implements BiConsumer {
    public final CompletableFuture future;
    public final long sessionId;
    public final int index;
    public final HostCameraManager manager;
    public final long timestamp;
    public final int[] ids;

    /**
     * Every argument is passed unchanged to the follow-up task; the ids array is shared, not
     * copied.
     */
    public HostCameraCompletionConsumer(HostCameraManager hostCameraManager, long j, int i, int[] iArr, long j2, CompletableFuture completableFuture) {
        this.manager = hostCameraManager;
        this.sessionId = j;
        this.index = i;
        this.ids = iArr;
        this.timestamp = j2;
        this.future = completableFuture;
    }

    // Whatever the outcome, the follow-up request runs on the manager's worker handler.
    @Override
    public final void accept(Object obj, Object obj2) {
        Throwable th = (Throwable) obj2;
        Map map = HostCameraManager.resumedActivities;
        HostCameraManager hostCameraManager = this.manager;
        // The completed value and any throwable are not inspected; success and failure post the
        // same task.
        hostCameraManager.workerHandler.post(new CameraRequestTask(hostCameraManager, this.sessionId, this.index, this.ids, this.timestamp, this.future, (byte) 0));
    }
}
