/*
 * Runnable that calls stopSelfResult on the captured service with the start id given at
 * construction, so the service stops only if that id is still its most recent start.
 */
package unnamed;

import com.dalbelix.app.runtime.DalbelixService;

public final class StartTask implements Runnable {
    public final DalbelixService service;
    public final int startId;

    public StartTask(DalbelixService service, int startId, byte kind) {
        this.service = service;
        this.startId = startId;
    }

    @Override
    public final void run() {
        service.stopSelfResult(startId);
    }
}
