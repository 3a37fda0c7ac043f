/*
 * Runs when a camera-related CompletableFuture completes, with either a result or an error, and
 * schedules the next camera request. It holds the manager, session id, index, id array, timestamp
 * and future given at construction, and passes all of them, unchanged, to a new CameraRequestTask.
 */
package unnamed;

import com.dalbelix.app.hardware.camera.HostCameraManager;

import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;

public final class HostCameraCompletionConsumer implements BiConsumer {
    public final CompletableFuture future;
    public final long sessionId;
    public final int index;
    public final HostCameraManager manager;
    public final long timestamp;
    public final int[] ids;

    public HostCameraCompletionConsumer(HostCameraManager manager, long sessionId, int index, int[] ids, long timestamp, CompletableFuture future) {
        this.manager = manager;
        this.sessionId = sessionId;
        this.index = index;
        this.ids = ids;
        this.timestamp = timestamp;
        this.future = future;
    }

    // Whatever the outcome, the follow-up request runs on the manager's worker handler.
    @Override
    public final void accept(Object result, Object error) {
        Throwable th = (Throwable) error;
        HostCameraManager hostCameraManager = this.manager;
        // The same future and id array go to the new task, so that task works on the state this
        // callback captured.
        hostCameraManager.workerHandler.post(new CameraRequestTask(hostCameraManager, this.sessionId, this.index, this.ids, this.timestamp, this.future, (byte) 0));
    }
}
