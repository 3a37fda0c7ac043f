/*
 * Packs the arguments of one camera request into a Runnable so it can be queued and run later. run
 * passes them unchanged to HostCameraManager.handleCommand, including the future meant to receive
 * the outcome. Both switch branches make the same call, so taskType does not change what runs.
 */
package unnamed;

import com.dalbelix.app.hardware.camera.HostCameraManager;

import java.util.concurrent.CompletableFuture;

public final class CameraRequestTask implements Runnable {
	public final byte taskType;
    public final HostCameraManager cameraManager;
    public final long sessionId;
    public final int cameraId;
    public final int[] resolution;
    public final long timeoutMs;
    public final CompletableFuture resultFuture;

    public CameraRequestTask(HostCameraManager cameraManager, long sessionId, int cameraId, int[] resolution, long timeoutMs, CompletableFuture resultFuture, byte taskType) {
        this.taskType = taskType;
        this.cameraManager = cameraManager;
        this.sessionId = sessionId;
        this.cameraId = cameraId;
        this.resolution = resolution;
        this.timeoutMs = timeoutMs;
        this.resultFuture = resultFuture;
    }

	@Override
	public void run() {
		switch (taskType) {
            case 0: {
                cameraManager.handleCommand(sessionId, cameraId, resolution, timeoutMs, resultFuture);
				return;
			}
            default: {
                cameraManager.handleCommand(sessionId, cameraId, resolution, timeoutMs, resultFuture);
				return;
			}
		}
	}
}
