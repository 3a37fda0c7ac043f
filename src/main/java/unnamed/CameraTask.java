/*
 * Runnable that acts on a HostCameraManager according to its kind byte: 0 closes the active
 * session and then schedules a follow-up on the worker handler, 1 starts the service unless the
 * manager is released, and any other value only closes the session.
 */
package unnamed;

import android.os.Handler;
import android.os.HandlerThread;

import com.dalbelix.app.hardware.camera.HostCameraManager;

import java.util.Objects;

public final class CameraTask implements Runnable {

  public final byte kind;
  public final HostCameraManager manager;

  public CameraTask(HostCameraManager manager, byte kind) {
    this.kind = kind;
    this.manager = manager;
  }

  @Override
  public final void run() {
    HostCameraManager manager = this.manager;
    switch (kind) {
      case 0: {
        try {
          CameraController session = manager.activeSession;
          if (session != null) {
            session.close();
          }
        } finally {
          HandlerThread handlerThread = manager.workerThread;
          Handler handler = manager.workerHandler;
          Objects.requireNonNull(handlerThread);
          // Being in finally, the post happens even if close throws, and the posted task runs 2200
          // ms later on the worker handler.
          handler.postDelayed(new DispatchRunnable2(handlerThread, (byte) 12), 2200L);
        }
        break;
      }
      case 1: {
        if (!manager.released) {
          HostCameraManager.startDalbelixService(manager.appContext);
        }
        break;
      }
      default: {
        CameraController session = manager.activeSession;
        if (session != null) {
          session.close();
        }
      }
    }
  }
}
